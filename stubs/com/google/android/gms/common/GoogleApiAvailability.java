// Stand-in for Google Play services' GoogleApiAvailability: Play services are not on this device.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return instance; }

    public int isGooglePlayServicesAvailable(Context context) {
        // This answer is fixed, whatever the device has installed.
        return SERVICE_MISSING;
    }
}
