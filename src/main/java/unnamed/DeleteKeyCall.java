/*
 * A call that asks the games service to delete the stored key. It passes null as the callback, and
 * NamedCall supplies the failure result.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class DeleteKeyCall extends NamedCall
{

    @Override
    public final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).deleteKey(null, key);
    }

    private final String key;

    DeleteKeyCall(ClientOperations clientoperations, String s, GoogleApiClient googleapiclient, String s1)
    {
        super(s, googleapiclient);
        key = s1;
    }
}
