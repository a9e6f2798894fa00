/*
 * Buffer that exposes rows of a DataHolder as SnapshotMetadata views.
 */
package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataRef;

public final class SnapshotMetadataBuffer extends DataHolderBuffer
{
  public SnapshotMetadataBuffer(DataHolder paramDataHolder)
  {
    super(paramDataHolder);
  }

  @Override
  public final Object getEntry(int paramInt)
  {
    return getMetadataAt(paramInt);
  }

  /**
   * Each call builds a new SnapshotMetadataRef over the shared dataHolder at the given index;
   * getEntry also goes through here.
   */
  public final SnapshotMetadata getMetadataAt(int paramInt)
  {
    return new SnapshotMetadataRef(dataHolder, paramInt);
  }
}
