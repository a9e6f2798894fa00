/*
 * Tracks location listeners registered with the remote location manager, which it reaches through
 * a ServiceProvider. Update listeners are cached per relay key, so repeated requests reuse one
 * Binder object. Removal and removeAllListeners send the registered Binders back to the service in
 * requests built by zzbf.a or zzo. Each map is guarded by its own lock, and mockMode mirrors the
 * last mode set here.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzbd;
import com.google.android.gms.internal.location.zzbf;
import com.google.android.gms.internal.location.zzo;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ListenerRegistry
{

    private final ServiceProvider<LocationManagerService> serviceProvider;
    private final Context context;
    /**
     * Keys come from the relay; each value is the Binder listener handed to the service for that
     * key.
     */
    private final Map<ListenerRelay.Key<LocationUpdateListener>, LocationListenerWrapper> locationListeners;
    /**
     * This map and locationCallbacks are only read and cleared here, in removeAllListeners.
     */
    private final Map<ListenerRelay.Key<Object>, GeofenceCallbackHolder> geofenceCallbacks;
    private final Map<ListenerRelay.Key<LocationResultCallback>, LocationListenerAdapter> locationCallbacks;
    private ContentProviderClient contentProviderClient;
    /**
     * The mock mode last set through setMockMode; it starts false.
     */
    private boolean mockMode;

    public ListenerRegistry(Context context, ServiceProvider<LocationManagerService> provider)
    {
        contentProviderClient = null;
        mockMode = false;
        locationListeners = new HashMap<>();
        geofenceCallbacks = new HashMap<>();
        locationCallbacks = new HashMap<>();
        this.context = context;
        serviceProvider = provider;
    }

    /**
     * Returns the cached wrapper for the relay's key, creating one on first use; the put also runs
     * when a wrapper was found, leaving the same mapping. Example: two requests with the same key
     * get one wrapper, so the service sees the same listener Binder both times.
     */
    private final LocationListenerWrapper getOrCreateListener(ListenerRelay<LocationUpdateListener> relay)
    {
        synchronized (locationListeners)
        {
            LocationListenerWrapper wrapper = locationListeners.get(relay.getKey());
            if (wrapper == null)
                wrapper = new LocationListenerWrapper(relay);
            locationListeners.put(relay.getKey(), wrapper);
            return wrapper;
        }
    }

    public final Location getLastLocation()
        throws RemoteException
    {
        // checkConnected comes before the service call here and in removeLocationUpdates,
        // requestLocationUpdates and setMockMode, but not in removeAllListeners.
        serviceProvider.checkConnected();
        // The caller's package name is sent with the request.
        return serviceProvider.getService().getLastLocation(context.getPackageName());
    }

    public final void removeLocationUpdates(ListenerRelay.Key<LocationUpdateListener> key, FusedLocationCallback callback)
        throws RemoteException
    {
        serviceProvider.checkConnected();
        // Checked after the connection check but before locking, so a null key fails without
        // touching the map.
        Checks.checkNotNull(key, "Invalid null listener key");
        synchronized (locationListeners)
        {
            // Removing first means a second call with the same key finds nothing and sends nothing
            // to the service.
            LocationListenerWrapper wrapper = locationListeners.remove(key);
            if (wrapper != null)
            {
                // The relay is cleared before the service request goes out, all while the map lock
                // is held.
                wrapper.release();
                serviceProvider.getService().requestLocationUpdates(zzbf.a(wrapper, callback));
            }
        }
    }

    public final void requestLocationUpdates(LocationRequest locationrequest, ListenerRelay<LocationUpdateListener> relay, FusedLocationCallback callback)
        throws RemoteException
    {
        serviceProvider.checkConnected();
        RemoteLocationListener listener = getOrCreateListener(relay);
        LocationManagerService service = serviceProvider.getService();
        zzbd request = zzbd.a(locationrequest);
        // The listener's Binder is passed so the service can call back; a null callback is sent as
        // a null Binder.
        zzbf update = new zzbf(1, request, listener.asBinder(), null, null, callback != null ? callback.asBinder() : null);
        service.requestLocationUpdates(update);
    }

    public final void setMockMode(boolean flag)
        throws RemoteException
    {
        serviceProvider.checkConnected();
        serviceProvider.getService().setMockMode(flag);
        // The field changes only after the service call returns, so a RemoteException leaves it as
        // it was.
        mockMode = flag;
    }

    public final void removeAllListeners()
        throws RemoteException
    {
        // The three maps are drained one after another, each under its own lock. A RemoteException
        // stops the work and leaves the current map, and those after it, uncleared.
        synchronized (locationListeners)
        {
            for (LocationListenerWrapper wrapper : locationListeners.values())
            {
                if (wrapper != null)
                    serviceProvider.getService().requestLocationUpdates(zzbf.a(wrapper, null));
            }

            locationListeners.clear();
        }
        synchronized (locationCallbacks)
        {
            for (LocationListenerAdapter adapter : locationCallbacks.values())
            {
                if (adapter != null)
                    serviceProvider.getService().requestLocationUpdates(zzbf.a(adapter, null));
            }

            locationCallbacks.clear();
        }
        synchronized (geofenceCallbacks)
        {
            Iterator<GeofenceCallbackHolder> iterator = geofenceCallbacks.values().iterator();
            while (iterator.hasNext())
            {
                RemoteGeofenceCallback geofencecallback = iterator.next();
                if (geofencecallback != null)
                    serviceProvider.getService().updateGeofences(new zzo(2, null, geofencecallback.asBinder(), null));
            }

            geofenceCallbacks.clear();
        }
    }

    public final void resetMockMode()
        throws RemoteException
    {
        // The service is called only when mock mode was turned on through this registry.
        if (mockMode)
            setMockMode(false);
    }
}
