/*
 * A Binder location listener that forwards each new location through its relay as a
 * LocationNotifier. Both methods are synchronized, so release cannot run in the middle of a
 * delivery.
 */
package unnamed;

import android.location.Location;

final class LocationListenerWrapper extends LocationListenerStub
{

    LocationListenerWrapper(ListenerRelay<LocationUpdateListener> relay)
    {
        listener = relay;
    }

    @Override
    public final synchronized void onLocationChanged(Location location)
    {
        listener.notifyListener(new LocationNotifier(this, location));
    }

    /**
     * ListenerRegistry calls this when the listener's key is removed.
     */
    public final synchronized void release()
    {
        listener.clear();
    }

    private final ListenerRelay<LocationUpdateListener> listener;
}
