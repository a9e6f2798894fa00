// Stand-in for Google Play Games' AchievementBuffer: the achievements of a load result.
package com.google.android.gms.games.achievement;

public interface AchievementBuffer {
    int getCount();

    Achievement get(int position);

    void release();
}
