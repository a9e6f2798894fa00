/*
 * Decodes a RoomEntity from a parcel of tagged fields. readRoomEntity does the reading and returns
 * the typed entity, and createFromParcel forwards to it for the Creator contract. Ids 1 to 9 fill
 * the locals, and any other id is skipped.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.ParticipantEntity;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

import java.util.ArrayList;

public class RoomEntityCreator
  implements Parcelable.Creator
{
  public RoomEntity readRoomEntity(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    String str1 = null;
    String str2 = null;
    // Defaults for absent ids: null for the three strings, the bundle and the participant list,
    // and zero for the long and the three ints.
    long l = 0L;
    int j = 0;
    String str3 = null;
    int k = 0;
    Bundle localBundle = null;
    ArrayList localArrayList = null;
    int m = 0;
    while (paramParcel.dataPosition() < i)
    {
      int n = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(n))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, n);
        break;
      case 1:
        str1 = ParcelReader.createString(paramParcel, n);
        break;
      case 2:
        str2 = ParcelReader.createString(paramParcel, n);
        break;
      case 3:
        l = ParcelReader.readLong(paramParcel, n);
        break;
      case 4:
        j = ParcelReader.readInt(paramParcel, n);
        break;
      case 5:
        str3 = ParcelReader.createString(paramParcel, n);
        break;
      case 6:
        k = ParcelReader.readInt(paramParcel, n);
        break;
      case 7:
        localBundle = ParcelReader.createBundle(paramParcel, n);
        break;
      case 8:
        // Id 8 is a list of ParticipantEntity decoded through ParticipantEntity.CREATOR, so
        // changes to the participant layout affect room decoding too.
        localArrayList = ParcelReader.createTypedList(paramParcel, n, ParticipantEntity.CREATOR);
        break;
      case 9:
        m = ParcelReader.readInt(paramParcel, n);
      }
    }
    // ensureAtEnd gets the same offset the loop used, once the loop has reached it.
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new RoomEntity(str1, str2, l, j, str3, k, localBundle, localArrayList, m);
  }

  public Object createFromParcel(Parcel paramParcel)
  {
    return readRoomEntity(paramParcel);
  }

  public Object[] newArray(int paramInt)
  {
    return new RoomEntity[paramInt];
  }
}
