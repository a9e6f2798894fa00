package unnamed;

/**
 * Has no members; it only implements AuxiliaryGamesApi.
 */
public final class ApiMarkerThree
    implements AuxiliaryGamesApi
{

    public ApiMarkerThree()
    {
    }
}
