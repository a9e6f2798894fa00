/*
 * A notifier that passes its stored Location to a LocationUpdateListener's onLocationChanged.
 * Failures are ignored, and the wrapper argument is not kept.
 */
package unnamed;

import android.location.Location;

final class LocationNotifier
    implements ListenerRelay.Notifier
{

    LocationNotifier(LocationListenerWrapper wrapper, Location location)
    {
        this.location = location;
    }

    @Override
    public final void notifyListener(Object obj)
    {
        ((LocationUpdateListener)obj).onLocationChanged(location);
    }

    @Override
    public final void onNotifyFailed()
    {
    }

    private final Location location;
}
