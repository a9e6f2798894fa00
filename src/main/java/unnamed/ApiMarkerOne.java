package unnamed;

/**
 * Has no members; it only implements LegacyGamesCallbacks.
 */
public final class ApiMarkerOne
    implements LegacyGamesCallbacks
{

    public ApiMarkerOne()
    {
    }
}
