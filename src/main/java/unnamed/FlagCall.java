/*
 * A call that sends one boolean to the service's applyFlag, with itself as the callback.
 * VoidResultCall builds it with a null client.
 */
package unnamed;

import android.os.RemoteException;

final class FlagCall extends VoidResultCall
{

    @Override
    protected final void execute(ServiceApi.Client client)
        throws RemoteException
    {
        ((IGamesService) client).applyFlag(this, flag);
    }

    private final boolean flag;

    FlagCall(boolean flag1)
    {
        flag = flag1;
    }

}
