/*
 * The failure result for ResultBase calls, keeping only the given status. Its release does
 * nothing, and each getPlayers call wraps a new DataHolder.b(14) in a PlayerBuffer.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

final class DataResult
    implements AchievementsLoad.LoadPlayersResult
{

    @Override
    public final void release()
    {
    }

    @Override
    public final Status b()
    {
        return status;
    }

    @Override
    public final PlayerBuffer getPlayers()
    {
        return new PlayerBuffer(DataHolder.b(14));
    }

    private final Status status;

    DataResult(ResultBase resultbase, Status status1)
    {
        status = status1;
    }
}
