/*
 * The client-side proxy for the remote location manager. Each method writes the interface token
 * and its arguments, then sends a fixed transaction code through ProxyBase. Only getLastLocation
 * reads a reply; the others only check the reply for a remote exception.
 */
package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public final class LocationManagerProxy extends ProxyBase
    implements LocationManagerService
{

    LocationManagerProxy(IBinder ibinder)
    {
        // This descriptor is written as the interface token at the start of every request.
        super(ibinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final Location getLastLocation(String s)
        throws RemoteException
    {
        Parcel parcel = newRequestParcel();
        parcel.writeString(s);
        // transactForReply has already recycled the request; the reply it returns is this method's
        // to recycle once the Location is read.
        Parcel reply = transactForReply(21, parcel);
        Location location = ParcelHelper.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }

    @Override
    public final void requestLocationUpdates(Parcelable request)
        throws RemoteException
    {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        transactForVoid(59, parcel);
    }

    @Override
    public final void updateGeofences(Parcelable request)
        throws RemoteException
    {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        transactForVoid(75, parcel);
    }

    @Override
    public final void setMockMode(boolean flag)
        throws RemoteException
    {
        Parcel parcel = newRequestParcel();
        // ParcelHelper writes the flag so the service can read it after the token.
        ParcelHelper.writeBoolean(parcel, flag);
        transactForVoid(12, parcel);
    }
}
