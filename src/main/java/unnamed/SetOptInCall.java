/*
 * A call that sends an opt-in flag to the service's setOptIn, with itself as the callback. On
 * failure, ResultBase returns a DataResult holding the status.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class SetOptInCall extends ResultBase
{

    @Override
    public final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).setOptIn(this, enabled);
    }

    private final boolean enabled;

    SetOptInCall(ClientOperations clientoperations, GoogleApiClient googleapiclient, boolean flag)
    {
        super(googleapiclient);
        enabled = flag;
    }
}
