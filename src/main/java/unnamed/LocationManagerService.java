package unnamed;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzbf;
import com.google.android.gms.internal.location.zzo;

/**
 * Each method maps to one transaction code in LocationManagerProxy.
 */
public interface LocationManagerService
    extends IInterface
{

    public abstract Location getLastLocation(String s)
        throws RemoteException;

    public abstract void requestLocationUpdates(zzbf request)
        throws RemoteException;

    public abstract void updateGeofences(zzo request)
        throws RemoteException;

    public abstract void setMockMode(boolean flag)
        throws RemoteException;
}
