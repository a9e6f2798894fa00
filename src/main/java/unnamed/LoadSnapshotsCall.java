/*
 * A snapshot call whose execute passes a name, a boolean and an int limit to the service's
 * openSnapshot, with itself as the callback. SnapshotOpener.openSnapshot builds it with limit -1.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class LoadSnapshotsCall extends SnapshotMetadataCall
{

    @Override
    protected final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).openSnapshot(this, name, enabled, limit);
    }

    private final String name;
    private final boolean enabled;
    private final int limit;

    LoadSnapshotsCall(SnapshotOpener snapshotopener, GoogleApiClient googleapiclient, String s, boolean flag, int i)
    {
        super(googleapiclient);
        name = s;
        enabled = flag;
        limit = i;
    }
}
