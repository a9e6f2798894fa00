/*
 * Decodes a ParticipantResult from a tagged-field parcel holding one string and two ints, skipping
 * any unknown id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.ParticipantResult;

public final class ParticipantResultCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    // This first int is declared before validateObjectHeader, unlike the other locals, but it
    // still defaults to zero. Id 2 fills it and id 3 fills the second int, matching their order in
    // the constructor call.
    int i = 0;
    int j = ParcelReader.validateObjectHeader(paramParcel);
    String str = null;
    int k = 0;
    while (paramParcel.dataPosition() < j)
    {
      int m = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(m))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1:
        str = ParcelReader.createString(paramParcel, m);
        break;
      case 2:
        i = ParcelReader.readInt(paramParcel, m);
        break;
      case 3:
        k = ParcelReader.readInt(paramParcel, m);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, j);
    return new ParticipantResult(str, i, k);
  }

  public final Object[] newArray(int paramInt)
  {
    return new ParticipantResult[paramInt];
  }
}
