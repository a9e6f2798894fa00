/*
 * Decodes a TurnBasedMatchEntity from a tagged-field parcel holding twenty values.
 * createFromParcel takes the end offset from validateObjectHeader and reads field headers until
 * the data position reaches it. It stores ids 1 to 8 and 10 to 21 in locals, while id 9 is skipped
 * like any unknown id. ensureAtEnd is then called with the same offset, and the locals are passed
 * to the constructor in id order.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;

import java.util.ArrayList;

public final class TurnBasedMatchEntityCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    GameEntity localGameEntity = null;
    String str1 = null;
    String str2 = null;
    long l1 = 0L;
    String str3 = null;
    long l2 = 0L;
    String str4 = null;
    // Five int fields map to ids 8, 10, 11, 16 and 18. For example, a parcel without id 11 passes
    // zero as the third int argument.
    int j = 0;
    int k = 0;
    int m = 0;
    // Two separate byte arrays come from ids 12 and 15. Both are null when absent, and since they
    // share a type the constructor separates them only by position.
    byte[] arrayOfByte1 = null;
    ArrayList localArrayList = null;
    String str5 = null;
    byte[] arrayOfByte2 = null;
    int n = 0;
    Bundle localBundle = null;
    int i1 = 0;
    // The boolean from id 19 defaults to false, and the strings from ids 2, 3, 5, 7, 14, 20 and 21
    // default to null.
    boolean bool = false;
    String str6 = null;
    String str7 = null;
    while (paramParcel.dataPosition() < i)
    {
      int i2 = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(i2))
      {
      case 9:
      default:
        ParcelReader.skipUnknownField(paramParcel, i2);
        break;
      case 1:
        localGameEntity = (GameEntity)ParcelReader.createParcelable(paramParcel, i2, GameEntity.CREATOR);
        break;
      case 2:
        str1 = ParcelReader.createString(paramParcel, i2);
        break;
      case 3:
        str2 = ParcelReader.createString(paramParcel, i2);
        break;
      case 4:
        l1 = ParcelReader.readLong(paramParcel, i2);
        break;
      case 5:
        str3 = ParcelReader.createString(paramParcel, i2);
        break;
      case 6:
        l2 = ParcelReader.readLong(paramParcel, i2);
        break;
      case 7:
        str4 = ParcelReader.createString(paramParcel, i2);
        break;
      case 8:
        j = ParcelReader.readInt(paramParcel, i2);
        break;
      case 10:
        k = ParcelReader.readInt(paramParcel, i2);
        break;
      case 11:
        m = ParcelReader.readInt(paramParcel, i2);
        break;
      case 12:
        arrayOfByte1 = ParcelReader.createByteArray(paramParcel, i2);
        break;
      case 13:
        // Participants at id 13 are read through ParticipantEntity.CREATOR, and the bundle at id
        // 17 through createBundle.
        localArrayList = ParcelReader.createTypedList(paramParcel, i2, ParticipantEntity.CREATOR);
        break;
      case 14:
        str5 = ParcelReader.createString(paramParcel, i2);
        break;
      case 15:
        arrayOfByte2 = ParcelReader.createByteArray(paramParcel, i2);
        break;
      case 16:
        n = ParcelReader.readInt(paramParcel, i2);
        break;
      case 17:
        localBundle = ParcelReader.createBundle(paramParcel, i2);
        break;
      case 18:
        i1 = ParcelReader.readInt(paramParcel, i2);
        break;
      case 19:
        bool = ParcelReader.readBoolean(paramParcel, i2);
        break;
      case 20:
        str6 = ParcelReader.createString(paramParcel, i2);
        break;
      case 21:
        str7 = ParcelReader.createString(paramParcel, i2);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new TurnBasedMatchEntity(localGameEntity, str1, str2, l1, str3, l2, str4, j, k, m, arrayOfByte1, localArrayList, str5, arrayOfByte2, n, localBundle, i1, bool, str6, str7);
  }

  public final Object[] newArray(int paramInt)
  {
    return new TurnBasedMatchEntity[paramInt];
  }
}
