/*
 * Subclasses receive the bound service already wrapped, because onServiceConnected is final and
 * turns the binder, via the billing stub's asInterface, into a ServiceProxy passed to
 * onServiceBound.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceBindingCallback implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        onServiceBound(className, new ServiceProxy(BillingService.BillingServiceStub.asInterface(service), className){});
    }

    public abstract void onServiceBound(ComponentName filter, ServiceProxy proxy);
}
