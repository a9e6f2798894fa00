// Stand-in for Google Play Games' Games entry point: its APIs need a connected client, and the
// stand-in client never connects, so they all answer "not connected".
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * In the real Games class these fields are typed by API interfaces with library implementations,
 * whereas here they are concrete classes whose calls all throw.
 */
public final class Games {
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Players Players = new Players();

    public static void setViewForPopups(GoogleApiClient client, View view) {
        throw client.notConnected();
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        throw client.notConnected();
    }

    public static final class GamesOptions {
        private final boolean showConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) { this.showConnectingPopup = showConnectingPopup; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean show) {
                showConnectingPopup = show;
                return this;
            }

            public GamesOptions build() { return new GamesOptions(showConnectingPopup); }
        }
    }
}
