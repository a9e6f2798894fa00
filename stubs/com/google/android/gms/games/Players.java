// Stand-in for Google Play Games' Players API: needs a connection, which the stand-in never has.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        throw client.notConnected();
    }
}
