/*
 * The snapshot API front end. Each public method builds a call object from its arguments, hands it
 * to the client's b method and returns what b returns. resolveConflict copies the snapshot's own
 * metadata into a metadata change and commits it, with the snapshot's contents, under the given
 * string. openSnapshot is loadSnapshots with a limit of -1.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

public final class SnapshotOpener
    implements SnapshotsApi
{

    public SnapshotOpener()
    {
    }

    @Override
    public final AchievementsLoadDummy<SnapshotsApi.CommitResult> commitSnapshot(GoogleApiClient googleapiclient, Snapshot snapshot, SnapshotMetadataChange snapshotmetadatachange)
    {
        // OpenSnapshotCall sends the snapshot and the change to the service's commitSnapshot.
        return googleapiclient.b(new OpenSnapshotCall(this, googleapiclient, snapshot, snapshotmetadatachange));
    }

    @Override
    public final AchievementsLoadDummy<SnapshotsApi.OpenSnapshotResult> resolveConflict(GoogleApiClient googleapiclient, String s, Snapshot snapshot)
    {
        // The change is built from the snapshot's current metadata, so it carries the same values
        // back.
        SnapshotMetadata snapshotmetadata = snapshot.b();
        SnapshotMetadataChange snapshotmetadatachange = (new SnapshotMetadataChange.SnapshotMetadataChangeBuilder()).applyMetadata(snapshotmetadata).build();
        // Goes to the five-argument overload below, with the string from snapshotmetadata.d() as
        // the description; that overload ends in the service's resolveSnapshotConflict.
        return commitSnapshot(googleapiclient, s, snapshotmetadata.d(), snapshotmetadatachange, snapshot.c());
    }

    public final AchievementsLoadDummy<SnapshotsApi.OpenSnapshotResult> commitSnapshot(GoogleApiClient googleapiclient, String s, String s1, SnapshotMetadataChange snapshotmetadatachange, SnapshotContents snapshotcontents)
    {
        return googleapiclient.b(new CommitSnapshotCall(this, googleapiclient, s, s1, snapshotmetadatachange, snapshotcontents));
    }

    @Override
    public final AchievementsLoadDummy<SnapshotsApi.OpenSnapshotResult> openSnapshot(GoogleApiClient googleapiclient, String s, boolean flag)
    {
        // -1 is passed as the int limit.
        return loadSnapshots(googleapiclient, s, flag, -1);
    }

    public final AchievementsLoadDummy<SnapshotsApi.OpenSnapshotResult> loadSnapshots(GoogleApiClient googleapiclient, String s, boolean flag, int i)
    {
        return googleapiclient.b(new LoadSnapshotsCall(this, googleapiclient, s, flag, i));
    }
}
