/*
 * A Binder interface whose single method receives a Parcelable response from the remote side.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;

public interface FusedLocationCallback
    extends IInterface
{

    public abstract void onResult(Parcelable response)
        throws RemoteException;
}
