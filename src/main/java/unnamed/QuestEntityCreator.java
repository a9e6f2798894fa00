/*
 * Decodes a QuestEntity from a parcel of tagged fields; at sixteen values it is the widest of
 * these readers. The loop reads each header up to the end offset from validateObjectHeader and
 * stores ids 1 to 10 and 12 to 17 in locals. Id 11 falls through to skipUnknownField along with
 * any other unknown id. After ensureAtEnd, the locals go to the constructor in id order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.quest.MilestoneEntity;
import com.google.android.gms.games.quest.QuestEntity;

import java.util.ArrayList;

public final class QuestEntityCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    GameEntity localGameEntity = null;
    String str1 = null;
    // Long fields come from ids 3, 7, 8, 13 and 14, and ints from ids 15 and 16. A parcel that
    // omits any of them passes zero in that position.
    long l1 = 0L;
    Uri localUri1 = null;
    String str2 = null;
    String str3 = null;
    long l2 = 0L;
    long l3 = 0L;
    Uri localUri2 = null;
    String str4 = null;
    String str5 = null;
    long l4 = 0L;
    long l5 = 0L;
    int j = 0;
    int k = 0;
    ArrayList localArrayList = null;
    while (paramParcel.dataPosition() < i)
    {
      int m = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(m))
      {
      case 11:
      default:
        ParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1:
        localGameEntity = (GameEntity)ParcelReader.createParcelable(paramParcel, m, GameEntity.CREATOR);
        break;
      case 2:
        str1 = ParcelReader.createString(paramParcel, m);
        break;
      case 3:
        l1 = ParcelReader.readLong(paramParcel, m);
        break;
      case 4:
        // Ids 4 and 9 both decode Uri values, and the strings come from ids 2, 5, 6, 10 and 12.
        // The constructor tells values of the same type apart only by argument position.
        localUri1 = (Uri)ParcelReader.createParcelable(paramParcel, m, Uri.CREATOR);
        break;
      case 5:
        str2 = ParcelReader.createString(paramParcel, m);
        break;
      case 6:
        str3 = ParcelReader.createString(paramParcel, m);
        break;
      case 7:
        l2 = ParcelReader.readLong(paramParcel, m);
        break;
      case 8:
        l3 = ParcelReader.readLong(paramParcel, m);
        break;
      case 9:
        localUri2 = (Uri)ParcelReader.createParcelable(paramParcel, m, Uri.CREATOR);
        break;
      case 10:
        str4 = ParcelReader.createString(paramParcel, m);
        break;
      case 12:
        str5 = ParcelReader.createString(paramParcel, m);
        break;
      case 13:
        l4 = ParcelReader.readLong(paramParcel, m);
        break;
      case 14:
        l5 = ParcelReader.readLong(paramParcel, m);
        break;
      case 15:
        j = ParcelReader.readInt(paramParcel, m);
        break;
      case 16:
        k = ParcelReader.readInt(paramParcel, m);
        break;
      case 17:
        // Id 17 is a typed list read with MilestoneEntity.CREATOR; it stays null if the id is
        // absent.
        localArrayList = ParcelReader.createTypedList(paramParcel, m, MilestoneEntity.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new QuestEntity(localGameEntity, str1, l1, localUri1, str2, str3, l2, l3, localUri2, str4, str5, l4, l5, j, k, localArrayList);
  }

  public final Object[] newArray(int paramInt)
  {
    return new QuestEntity[paramInt];
  }
}
