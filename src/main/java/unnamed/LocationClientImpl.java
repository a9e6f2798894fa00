/*
 * A location client that routes its location calls through a ListenerRegistry built over the base
 * class's service provider. requestLocationUpdates and disconnect both synchronize on the
 * registry, so these two do not interleave. On disconnect, listeners are removed and mock mode
 * reset while still connected, and then the base client disconnects.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

public final class LocationClientImpl extends BaseLocationClient
{

    public LocationClientImpl(Context context, Looper looper, GoogleApiClient.b callbacks, GoogleApiClient.c failedListener, String s, ClientSettings settings)
    {
        super(context, looper, callbacks, failedListener, s, settings);
        // serviceProvider comes from the base class and has to be set by the super constructor
        // before this line.
        listenerRegistry = new ListenerRegistry(context, serviceProvider);
    }

    @Override
    public final void disconnect()
    {
        synchronized (listenerRegistry)
        {
            // Cleanup needs a live connection, so it is skipped when the client is already
            // disconnected.
            if (isConnected())
            {
                try
                {
                    // Listeners are removed before mock mode is reset. Any exception from either
                    // step is logged, and super.disconnect still runs.
                    listenerRegistry.removeAllListeners();
                    listenerRegistry.resetMockMode();
                }
                catch (Exception exception)
                {
                    Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", exception);
                }
            }
            super.disconnect();
        }
    }

    public final void removeLocationUpdates(ListenerRelay.Key<LocationUpdateListener> key, FusedLocationCallback callback)
        throws RemoteException
    {
        // Unlike requestLocationUpdates, this does not lock the registry; ListenerRegistry locks
        // its listener map itself.
        listenerRegistry.removeLocationUpdates(key, callback);
    }

    public final void requestLocationUpdates(LocationRequest locationrequest, ListenerRelay<LocationUpdateListener> relay, FusedLocationCallback callback)
        throws RemoteException
    {
        synchronized (listenerRegistry)
        {
            listenerRegistry.requestLocationUpdates(locationrequest, relay, callback);
        }
    }

    public final Location getLastLocation()
        throws RemoteException
    {
        return listenerRegistry.getLastLocation();
    }

    private final ListenerRegistry listenerRegistry;
}
