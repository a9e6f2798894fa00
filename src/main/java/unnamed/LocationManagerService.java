/*
 * The calls the location client makes on the remote location manager: last location by package
 * name, update and geofence requests passed as Parcelables, and switching mock mode. Each can
 * throw RemoteException.
 */
package unnamed;

import android.location.Location;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;

public interface LocationManagerService
    extends IInterface
{

    public abstract Location getLastLocation(String s)
        throws RemoteException;

    public abstract void requestLocationUpdates(Parcelable request)
        throws RemoteException;

    public abstract void updateGeofences(Parcelable request)
        throws RemoteException;

    public abstract void setMockMode(boolean flag)
        throws RemoteException;
}
