// Stand-in for Google Play Games' RealTimeMessage: a message in a real-time room, made from a parcel.
// No room is ever joined, so the stand-in reads nothing from the parcel.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcel;

public final class RealTimeMessage {
    public RealTimeMessage(Parcel parcel, Object unused) {
    }
}
