/*
 * Decodes a single Contents value from a tagged-field parcel and wraps it in a zza.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.snapshot.zza;

public final class SnapshotContentsCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    // If id 1 is missing, the wrapper receives null. If id 1 appears twice, the later value
    // overwrites the earlier one, so the last one wins.
    Contents localContents = null;
    while (paramParcel.dataPosition() < i)
    {
      int j = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(j))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, j);
        break;
      case 1:
        localContents = (Contents)ParcelReader.createParcelable(paramParcel, j, Contents.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new zza(localContents);
  }

  public final Object[] newArray(int paramInt)
  {
    return new zza[paramInt];
  }
}
