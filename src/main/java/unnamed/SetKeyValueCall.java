/*
 * A call that sends a key and an int value to the service's setKeyValue with a null callback. When
 * ClientOperations builds it, the name given to NamedCall is the same string as the key.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class SetKeyValueCall extends NamedCall
{

    @Override
    public final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).setKeyValue(null, key, value);
    }

    private final String key;
    private final int value;

    SetKeyValueCall(ClientOperations clientoperations, String s, GoogleApiClient googleapiclient, String s1, int i)
    {
        super(s, googleapiclient);
        key = s1;
        value = i;
    }
}
