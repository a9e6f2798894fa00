// Stand-in for Google Play Games' GameRequest: a gift or wish request; callers only list and cast it.
package com.google.android.gms.games.request;

public interface GameRequest {
}
