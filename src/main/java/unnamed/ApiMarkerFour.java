package unnamed;

/**
 * Has no members; it only implements SecondaryGamesApi.
 */
public final class ApiMarkerFour
    implements SecondaryGamesApi
{

    public ApiMarkerFour()
    {
    }
}
