/*
 * A base for Binder proxies that holds the remote Binder and the interface descriptor. Callers get
 * a request parcel with the token already written, add their arguments, and pass it to one of
 * three send methods. Each send method recycles the request parcel.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase
    implements IInterface
{

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    protected final Parcel newRequestParcel()
    {
        // Parcels come from a pool, so each one obtained must be recycled; the send methods own
        // the request from the point it is passed to them.
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactForVoid(int i, Parcel parcel)
        throws RemoteException
    {
        Parcel parcel1 = Parcel.obtain();
        try
        {
            remote.transact(i, parcel, parcel1, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            parcel1.readException();
        }
        finally
        {
            parcel.recycle();
            parcel1.recycle();
        }
    }

    protected final Parcel transactForReply(int i, Parcel parcel)
        throws RemoteException
    {
        Parcel parcel1 = Parcel.obtain();
        try
        {
            remote.transact(i, parcel, parcel1, 0);
            parcel1.readException();
        }
        catch (RuntimeException runtimeexception)
        {
            // On a runtime failure the reply is recycled before rethrowing, because the caller
            // never receives it.
            parcel1.recycle();
            throw runtimeexception;
        }
        finally
        {
            parcel.recycle();
        }
        // On success the caller owns the reply and must recycle it.
        return parcel1;
    }

    protected final void transactOneWay(int i, Parcel parcel)
        throws RemoteException
    {
        try
        {
            // Flag 1 is FLAG_ONEWAY: transact returns without waiting, so no reply parcel is used.
            remote.transact(i, parcel, null, 1);
        }
        finally
        {
            parcel.recycle();
        }
    }

    private final IBinder remote;
    private final String descriptor;

    protected ProxyBase(IBinder ibinder, String s)
    {
        remote = ibinder;
        descriptor = s;
    }
}
