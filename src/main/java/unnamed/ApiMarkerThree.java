package unnamed;

/**
 * Has no members; it only implements LegacyResultCallbacks.
 */
public final class ApiMarkerThree
    implements LegacyResultCallbacks
{

    public ApiMarkerThree()
    {
    }
}
