/*
 * The failure result for SnapshotMetadataCall. getSnapshot, getConflictId and
 * getConflictingSnapshot all return null, so callers need to check the status from b() before
 * using them.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;

final class EmptySnapshotResult
    implements SnapshotsApi.OpenSnapshotResult
{

    @Override
    public final Snapshot getSnapshot()
    {
        return null;
    }

    @Override
    public final String getConflictId()
    {
        return null;
    }

    @Override
    public final Snapshot getConflictingSnapshot()
    {
        return null;
    }

    @Override
    public final Status b()
    {
        return status;
    }

    private final Status status;

    EmptySnapshotResult(SnapshotMetadataCall snapshotmetadatacall, Status status1)
    {
        status = status1;
    }
}
