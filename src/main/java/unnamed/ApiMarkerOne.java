package unnamed;

/**
 * Has no members; it only implements OptionalGamesApi.
 */
public final class ApiMarkerOne
    implements OptionalGamesApi
{

    public ApiMarkerOne()
    {
    }
}
