/*
 * A notifier that hands its stored LocationAvailability to a LocationResultCallback when
 * notifyListener is called. A failed notification is ignored, and the adapter argument is not
 * kept.
 */
package unnamed;

import com.google.android.gms.location.LocationAvailability;

final class LocationAvailabilityNotifier
    implements ListenerRelay.Notifier
{

    LocationAvailabilityNotifier(LocationListenerAdapter adapter, LocationAvailability locationavailability)
    {
        availability = locationavailability;
    }

    @Override
    public final void onNotifyFailed()
    {
    }

    @Override
    public final void notifyListener(Object obj)
    {
        ((LocationResultCallback)obj).onLocationAvailability(availability);
    }

    private final LocationAvailability availability;
}
