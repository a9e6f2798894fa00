// Stand-in for Google Play Games' SnapshotMetadataChange: the metadata written with a saved game.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private final long progressValue;

    private SnapshotMetadataChange(long progressValue) { this.progressValue = progressValue; }

    public static final class Builder {
        private long progressValue = -1;

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(progressValue); }
    }
}
