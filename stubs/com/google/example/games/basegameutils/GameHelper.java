// Stand-in for the Play Games sign-in helper (BaseGameUtils' GameHelper): with no Google Play
// services every sign-in attempt fails, reported through onSignInFailed on the main thread.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private boolean debugLog = false;

    /**
     * Both arguments are ignored here. The real helper keeps the activity and builds a client for
     * the requested clients.
     */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setGamesApiOptions(Games.GamesOptions options) {
        // the options only shape a connection, and none is ever made
    }

    public void enableDebugLog(boolean enabled) { debugLog = enabled; }

    public void setConnectOnStart(boolean connectOnStart) { this.connectOnStart = connectOnStart; }

    public void setup(GameHelperListener listener) {
        if (this.listener != null) throw new IllegalStateException("GameHelper is already set up");
        this.listener = listener;
    }

    public boolean isSignedIn() { return apiClient.isConnected(); }

    public GoogleApiClient getApiClient() { return apiClient; }

    public void onStart(Activity activity) {
        if (connectOnStart) connect();
    }

    public void onStop() {
        // nothing is connected, so nothing to disconnect
    }

    public void beginUserInitiatedSignIn() { connect(); }

    public void signOut() {
        // never signed in
    }

    /** No sign-in screen is ever opened, so no activity result belongs to this helper. */
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        return false;
    }

    private void connect() {
        if (listener == null) throw new IllegalStateException("GameHelper.setup was not called");
        if (debugLog) Log.d("GameHelper", "sign-in failed: no Google Play services");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignInFailed();
            }
        });
    }
}
