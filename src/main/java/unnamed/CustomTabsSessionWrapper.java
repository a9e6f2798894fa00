package unnamed;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public final class CustomTabsSessionWrapper
{
    private final y service;
    private final x stub;
    private final Object lock = new Object();
    private final ComponentName componentName;


    /**
     * Keeps the service, the callback stub and the component it came from together for one
     * session.
     */
    CustomTabsSessionWrapper( final y service, final x stub, ComponentName componentName )
    {
        this.service = service;
        this.stub = stub;
        this.componentName = componentName;
    }

    /**
     * Passes a likely future navigation to the given URL on to the connected service.
     *
     * @return the service's answer, or false if the remote call failed.
     */
    @SuppressWarnings( "SameReturnValue" )
    public boolean mayLaunchUrl(
                    final Uri url, final Bundle extras,
                    final List< Bundle > otherLikelyBundles )
    {
        try
        {
            return this.service.a( this.stub, url, extras, otherLikelyBundles );
        }
        catch ( final RemoteException e )
        {
            return false;
        }
    }

    IBinder getBinder()
    {
        // Exposes the stub's binder, so the session can be told apart by its callback.
        return this.stub.asBinder();
    }

    ComponentName getComponentName()
    {
        return this.componentName;
    }
}
