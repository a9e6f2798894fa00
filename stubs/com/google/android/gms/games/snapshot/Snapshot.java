// Stand-in for Google Play Games' Snapshot: one saved game, its data and its metadata.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();

    SnapshotMetadata getMetadata();
}
