/*
 * Describes a pending change to snapshot metadata. It offers a shared EMPTY instance and a builder
 * that collects optional fields and turns them into a zze.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.zze;

public abstract interface SnapshotMetadataChange
{
  public static final SnapshotMetadataChange EMPTY = new zze();

  public abstract BitmapTeleporter getCoverImage();

  public static final class SnapshotMetadataChangeBuilder
  {
    /**
     * Fields left unset stay null and are passed to the zze constructor as null.
     */
    private BitmapTeleporter coverImage;
    private Uri coverImageUri;
    private String description;
    private Long playedTime;
    private Long progressValue;

    public final SnapshotMetadataChangeBuilder setProgressValue(long paramLong)
    {
      this.progressValue = Long.valueOf(paramLong);
      return this;
    }

    public final SnapshotMetadataChangeBuilder applyMetadata(SnapshotMetadata paramSnapshotMetadata)
    {
      // Copies values from the given metadata, overwriting anything set earlier, including a
      // progress value from setProgressValue.
      this.description = paramSnapshotMetadata.i();
      this.playedTime = Long.valueOf(paramSnapshotMetadata.k());
      this.progressValue = Long.valueOf(paramSnapshotMetadata.m());
      // -1 means the played time is not set
      if (this.playedTime.longValue() == -1L)
        this.playedTime = null;
      this.coverImageUri = paramSnapshotMetadata.e();
      // A cover image URI present in the metadata clears any BitmapTeleporter cover image held by
      // the builder.
      if (this.coverImageUri != null)
        this.coverImage = null;
      return this;
    }

    public final SnapshotMetadataChange build()
    {
      return new zze(this.description, this.playedTime, this.coverImage, this.coverImageUri, this.progressValue);
    }
  }
}
