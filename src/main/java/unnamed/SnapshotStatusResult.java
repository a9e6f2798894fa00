/*
 * A commit result that carries only a status, returned by b(); the call it belongs to is not kept.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class SnapshotStatusResult
    implements SnapshotsApi.CommitResult
{

    @Override
    public final Status b()
    {
        return status;
    }

    private final Status status;

    SnapshotStatusResult(SnapshotResultCall snapshotresultcall, Status status1)
    {
        status = status1;
    }
}
