package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzad;

/**
 * The callback through which the location service reports a response.
 */
public interface FusedLocationCallback
    extends IInterface
{

    public abstract void onResult(zzad response)
        throws RemoteException;
}
