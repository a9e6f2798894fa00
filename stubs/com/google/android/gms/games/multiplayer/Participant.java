// Stand-in for Google Play Games' Participant: a player in a match or room; callers only list it.
package com.google.android.gms.games.multiplayer;

public interface Participant {
}
