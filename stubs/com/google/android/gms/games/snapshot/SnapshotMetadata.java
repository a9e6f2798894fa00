// Stand-in for Google Play Games' SnapshotMetadata: when a saved game was last changed.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    long getLastModifiedTimestamp();
}
