package unnamed;

/**
 * Has no members; it only implements LegacyStatusCallbacks.
 */
public final class ApiMarkerFour
    implements LegacyStatusCallbacks
{

    public ApiMarkerFour()
    {
    }
}
