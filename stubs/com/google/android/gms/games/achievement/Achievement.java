// Stand-in for Google Play Games' Achievement: one achievement's id, state, type and steps.
package com.google.android.gms.games.achievement;

public interface Achievement {
    String getAchievementId();

    int getState();

    int getType();

    int getCurrentSteps();
}
