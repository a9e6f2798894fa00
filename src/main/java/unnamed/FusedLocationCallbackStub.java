/*
 * The receiving side of the fused location callback. InterfaceStub first checks the descriptor;
 * dispatchTransact then turns transaction code 1 into an onResult call with a zzad read from the
 * parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzad;

public abstract class FusedLocationCallbackStub extends InterfaceStub
    implements FusedLocationCallback
{

    public FusedLocationCallbackStub()
    {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean dispatchTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        switch (i)
        {
        default:
            // Unknown codes return false, so the Binder reports them as unhandled.
            return false;

        case 1:
            onResult(ParcelHelper.readParcelable(parcel, zzad.CREATOR));
            break;
        }
        return true;
    }
}
