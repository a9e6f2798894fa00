/*
 * Decodes a ParticipantEntity from a parcel of tagged fields. readParticipantEntity walks field
 * headers up to the end offset from validateObjectHeader, stores ids 1 to 12 in locals and skips
 * any other id. It then calls ensureAtEnd and the twelve-argument constructor in id order.
 * createFromParcel forwards to it, so the Creator contract returns the same object while direct
 * callers get the typed result.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;
import com.google.android.gms.games.multiplayer.ParticipantResult;

public class ParticipantEntityCreator
  implements Parcelable.Creator
{
  public ParticipantEntity readParticipantEntity(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    String str1 = null;
    String str2 = null;
    Uri localUri1 = null;
    Uri localUri2 = null;
    int j = 0;
    String str3 = null;
    // When the parcel omits them, the boolean for id 7 defaults to false and both int fields
    // default to zero.
    boolean bool = false;
    PlayerEntity localPlayerEntity = null;
    int k = 0;
    ParticipantResult localParticipantResult = null;
    String str4 = null;
    String str5 = null;
    while (paramParcel.dataPosition() < i)
    {
      int m = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(m))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1:
        str1 = ParcelReader.createString(paramParcel, m);
        break;
      case 2:
        str2 = ParcelReader.createString(paramParcel, m);
        break;
      case 3:
        // Ids 3 and 4 are both Uri values built by Uri.CREATOR. Swapping the two reads would
        // silently exchange them, since nothing else tells them apart.
        localUri1 = (Uri)ParcelReader.createParcelable(paramParcel, m, Uri.CREATOR);
        break;
      case 4:
        localUri2 = (Uri)ParcelReader.createParcelable(paramParcel, m, Uri.CREATOR);
        break;
      case 5:
        j = ParcelReader.readInt(paramParcel, m);
        break;
      case 6:
        str3 = ParcelReader.createString(paramParcel, m);
        break;
      case 7:
        bool = ParcelReader.readBoolean(paramParcel, m);
        break;
      case 8:
        localPlayerEntity = (PlayerEntity)ParcelReader.createParcelable(paramParcel, m, PlayerEntity.CREATOR);
        break;
      case 9:
        k = ParcelReader.readInt(paramParcel, m);
        break;
      case 10:
        // Nested objects, a PlayerEntity at id 8 and a ParticipantResult at id 10, are decoded
        // through their own creators inside this loop.
        localParticipantResult = (ParticipantResult)ParcelReader.createParcelable(paramParcel, m, ParticipantResult.CREATOR);
        break;
      case 11:
        str4 = ParcelReader.createString(paramParcel, m);
        break;
      case 12:
        str5 = ParcelReader.createString(paramParcel, m);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    return new ParticipantEntity(str1, str2, localUri1, localUri2, j, str3, bool, localPlayerEntity, k, localParticipantResult, str4, str5);
  }

  public Object createFromParcel(Parcel paramParcel)
  {
    return readParticipantEntity(paramParcel);
  }

  public Object[] newArray(int paramInt)
  {
    return new ParticipantEntity[paramInt];
  }
}
