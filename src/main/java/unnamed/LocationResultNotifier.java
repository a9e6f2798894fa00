/*
 * A notifier that delivers its stored LocationResult to a LocationResultCallback. The adapter
 * argument is dropped, and a failed notification does nothing.
 */
package unnamed;

import com.google.android.gms.location.LocationResult;

final class LocationResultNotifier
    implements ListenerRelay.Notifier
{

    LocationResultNotifier(LocationListenerAdapter adapter, LocationResult locationresult)
    {
        result = locationresult;
    }

    @Override
    public final void notifyListener(Object obj)
    {
        ((LocationResultCallback)obj).onLocationResult(result);
    }

    @Override
    public final void onNotifyFailed()
    {
    }

    private final LocationResult result;
}
