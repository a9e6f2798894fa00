/*
 * Deprecated interface for opening, resolving and committing snapshots. Each method returns a
 * PendingCall typed by a nested result interface.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshot;

@Deprecated
public abstract interface SnapshotsApi
{
  public abstract PendingCall<OpenSnapshotResult> openSnapshot(GoogleApiClient paramGoogleApiClient, String paramString, boolean paramBoolean);

  public abstract PendingCall<OpenSnapshotResult> resolveConflict(GoogleApiClient paramGoogleApiClient, String paramString, Snapshot paramSnapshot);

  public abstract PendingCall<CommitResult> commitSnapshot(GoogleApiClient paramGoogleApiClient, Snapshot paramSnapshot, SnapshotMetadataChange paramSnapshotMetadataChange);

  /**
   * Result of opening or resolving: it gives the snapshot plus a conflict id and a conflicting
   * snapshot.
   */
  @Deprecated
  public static abstract interface OpenSnapshotResult extends CallResult
  {
    public abstract String getConflictId();

    public abstract Snapshot getConflictingSnapshot();

    public abstract Snapshot getSnapshot();
  }

  /**
   * Unlike the other results, this one also extends ReleasableResource.
   */
  @Deprecated
  public static abstract interface ConflictResolveResult extends ReleasableResource, CallResult
  {
  }

  @Deprecated
  public static abstract interface CommitResult extends CallResult
  {
  }
}
