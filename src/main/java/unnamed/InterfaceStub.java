/*
 * A Binder base that registers itself under a descriptor and routes incoming transactions. Codes
 * above the user range go to Binder's own handling; other codes have their interface token
 * checked. Anything still unhandled falls to dispatchTransact, which subclasses override.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder
    implements IInterface
{

    protected InterfaceStub(String s)
    {
        // attachInterface lets queryLocalInterface return this object for the same descriptor, so
        // callers in the same process skip parceling.
        attachInterface(this, s);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    protected boolean dispatchTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        return false;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        boolean flag;
        // Codes above the user range go to the framework's own handling
        if (i > 0xffffff)
            flag = super.onTransact(i, parcel, parcel1, j);
        else
        {
            // Throws SecurityException if the caller wrote a different interface token, so
            // dispatchTransact never sees such a parcel.
            parcel.enforceInterface(getInterfaceDescriptor());
            flag = false;
        }
        if (flag)
            return true;
        else
            return dispatchTransact(i, parcel, parcel1, j);
    }

}
