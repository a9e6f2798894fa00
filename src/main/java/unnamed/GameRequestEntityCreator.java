/*
 * Rebuilds a GameRequestEntity from a parcel made of a header followed by tagged fields.
 * createFromParcel gets an end offset from validateObjectHeader, then reads one field header at a
 * time and dispatches on its field id, keeping each value in a local. Ids it does not handle,
 * including 6 and 8, go to skipUnknownField so the data position keeps moving toward the end
 * offset. After the loop, ensureAtEnd is called with the same offset, and the locals are passed to
 * the constructor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.request.GameRequestEntity;

import java.util.ArrayList;

public final class GameRequestEntityCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    GameEntity localGameEntity = null;
    PlayerEntity localPlayerEntity = null;
    byte[] arrayOfByte = null;
    String str = null;
    ArrayList localArrayList = null;
    Bundle localBundle = null;
    // Fields missing from the parcel keep these defaults. For example, a parcel carrying only ids
    // 1 and 4 yields zero for both ints and both longs, and null for the list, the byte array and
    // the bundle.
    int j = 0;
    int k = 0;
    long l1 = 0L;
    long l2 = 0L;
    while (paramParcel.dataPosition() < i)
    {
      int m = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(m))
      {
      case 6:
      case 8:
      default:
        ParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1:
        localGameEntity = (GameEntity)ParcelReader.createParcelable(paramParcel, m, GameEntity.CREATOR);
        break;
      case 2:
        localPlayerEntity = (PlayerEntity)ParcelReader.createParcelable(paramParcel, m, PlayerEntity.CREATOR);
        break;
      case 3:
        arrayOfByte = ParcelReader.createByteArray(paramParcel, m);
        break;
      case 4:
        str = ParcelReader.createString(paramParcel, m);
        break;
      case 5:
        localArrayList = ParcelReader.createTypedList(paramParcel, m, PlayerEntity.CREATOR);
        break;
      case 7:
        j = ParcelReader.readInt(paramParcel, m);
        break;
      case 9:
        l1 = ParcelReader.readLong(paramParcel, m);
        break;
      case 10:
        l2 = ParcelReader.readLong(paramParcel, m);
        break;
      case 11:
        localBundle = ParcelReader.createBundle(paramParcel, m);
        break;
      case 12:
        k = ParcelReader.readInt(paramParcel, m);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new GameRequestEntity(localGameEntity, localPlayerEntity, arrayOfByte, str, localArrayList, j, l1, l2, localBundle, k);
  }

  public final Object[] newArray(int paramInt)
  {
    return new GameRequestEntity[paramInt];
  }
}
