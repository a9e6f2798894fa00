/*
 * A snapshot call whose execute sends a snapshot and a metadata change to the service's
 * commitSnapshot, with itself as the callback. If it fails, SnapshotResultCall yields a
 * SnapshotStatusResult. SnapshotOpener's three-argument commitSnapshot creates it.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshot;

final class OpenSnapshotCall extends SnapshotResultCall
{

    @Override
    protected final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).commitSnapshot(this, snapshot, metadataChange);
    }

    private final Snapshot snapshot;
    private final SnapshotMetadataChange metadataChange;

    OpenSnapshotCall(SnapshotOpener snapshotopener, GoogleApiClient googleapiclient, Snapshot snapshot1, SnapshotMetadataChange snapshotmetadatachange)
    {
        super(googleapiclient);
        snapshot = snapshot1;
        metadataChange = snapshotmetadatachange;
    }
}
