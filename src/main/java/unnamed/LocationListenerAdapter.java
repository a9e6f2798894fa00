/*
 * A Binder callback that wraps each incoming location result or availability change in a notifier
 * and hands it to the relay. The notifier then calls the matching LocationResultCallback method on
 * the listener.
 */
package unnamed;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

final class LocationListenerAdapter extends LocationCallbackStub
{

    LocationListenerAdapter(ListenerRelay<LocationResultCallback> relay)
    {
        listener = relay;
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationavailability)
    {
        listener.notifyListener(new LocationAvailabilityNotifier(this, locationavailability));
    }

    @Override
    public final void onLocationResult(LocationResult locationresult)
    {
        listener.notifyListener(new LocationResultNotifier(this, locationresult));
    }

    private final ListenerRelay<LocationResultCallback> listener;
}
