package unnamed;

/**
 * Has no members; it only implements ListCallbacks.
 */
public final class ApiMarkerTwo
    implements ListCallbacks
{

    public ApiMarkerTwo()
    {
    }
}
