package unnamed;

/**
 * Has no members; it only implements LegacyListCallbacks.
 */
public final class ApiMarkerTwo
    implements LegacyListCallbacks
{

    public ApiMarkerTwo()
    {
    }
}
