/*
 * A snapshot call that forwards a name, description, metadata change and contents to the service's
 * resolveSnapshotConflict, passing itself as the callback. If the call fails, its
 * SnapshotMetadataCall base yields an EmptySnapshotResult.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.SnapshotContents;

final class CommitSnapshotCall extends SnapshotMetadataCall
{

    @Override
    protected final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).resolveSnapshotConflict(this, name, description, metadataChange, contents);
    }

    private final String name;
    private final String description;
    private final SnapshotMetadataChange metadataChange;
    private final SnapshotContents contents;

    /**
     * The SnapshotOpener argument is not stored; only the four values kept for execute are.
     */
    CommitSnapshotCall(SnapshotOpener snapshotopener, GoogleApiClient googleapiclient, String s, String s1, SnapshotMetadataChange snapshotmetadatachange, SnapshotContents snapshotcontents)
    {
        super(googleapiclient);
        name = s;
        description = s1;
        metadataChange = snapshotmetadatachange;
        contents = snapshotcontents;
    }
}
