/*
 * The failure result for NamedCall. b() returns the given status, and the call it came from is
 * kept alongside it.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class NamedCallResult
    implements AchievementsLoad.UpdateAchievementResult
{

    @Override
    public final Status b()
    {
        return status;
    }

    private final Status status;
    private final NamedCall call;

    NamedCallResult(NamedCall namedcall, Status status1)
    {
        call = namedcall;
        status = status1;
    }
}
