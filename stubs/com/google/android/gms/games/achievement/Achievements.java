// Stand-in for Google Play Games' Achievements API: needs a connection, which the stand-in never has.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * A final class here, whereas the real Achievements is an interface.
 */
public final class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();

        void release();
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        throw client.notConnected();
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        throw client.notConnected();
    }

    public void unlock(GoogleApiClient client, String id) {
        throw client.notConnected();
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        throw client.notConnected();
    }
}
