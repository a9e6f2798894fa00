// Stand-in for Google Play services' GoogleApiClient: with no Play services it never connects.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    public boolean isConnected() { return false; }

    /** What every call that needs a connection throws, as the real API does when not connected. */
    public IllegalStateException notConnected() {
        return new IllegalStateException("GoogleApiClient is not connected (no Google Play services)");
    }
}
