/*
 * Decodes a MilestoneEntity from a parcel of tagged fields. It reads ids 1 to 6 in any order,
 * skips other ids, and hands the values to the constructor in id order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.quest.MilestoneEntity;

public final class MilestoneEntityCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    String str = null;
    long l1 = 0L;
    long l2 = 0L;
    // Fields absent from the parcel reach the constructor unchanged: the two strings and the byte
    // array as null, the two longs and the int as zero.
    byte[] arrayOfByte = null;
    int j = 0;
    String str1 = null;
    while (paramParcel.dataPosition() < i)
    {
      int k = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(k))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, k);
        break;
      case 1:
        str = ParcelReader.createString(paramParcel, k);
        break;
      case 2:
        l1 = ParcelReader.readLong(paramParcel, k);
        break;
      case 3:
        l2 = ParcelReader.readLong(paramParcel, k);
        break;
      case 4:
        arrayOfByte = ParcelReader.createByteArray(paramParcel, k);
        break;
      case 5:
        j = ParcelReader.readInt(paramParcel, k);
        break;
      case 6:
        str1 = ParcelReader.createString(paramParcel, k);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new MilestoneEntity(str, l1, l2, arrayOfByte, j, str1);
  }

  /**
   * Returns an array of the requested length with every slot null.
   */
  public final Object[] newArray(int paramInt)
  {
    return new MilestoneEntity[paramInt];
  }
}
