/*
 * Decodes an InvitationEntity from a tagged-field parcel. readInvitationEntity does the work and
 * returns the concrete type. createFromParcel, the raw Parcelable.Creator entry point, only
 * forwards to it, so callers that need an InvitationEntity can skip the cast. Ids 1 to 8 are
 * stored, any other id is skipped, and absent fields stay null or zero.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.multiplayer.InvitationEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;

import java.util.ArrayList;

public class InvitationEntityCreator
  implements Parcelable.Creator
{
  public InvitationEntity readInvitationEntity(Parcel paramParcel)
  {
    int i = ParcelReader.validateObjectHeader(paramParcel);
    GameEntity localGameEntity = null;
    String str = null;
    long l = 0L;
    int j = 0;
    ParticipantEntity localParticipantEntity = null;
    ArrayList localArrayList = null;
    int k = 0;
    int m = 0;
    // Each iteration reads one header and hands it to a reader or to skipUnknownField; that is
    // what moves the position toward the end offset from validateObjectHeader.
    while (paramParcel.dataPosition() < i)
    {
      int n = ParcelReader.readHeader(paramParcel);
      switch (ParcelReader.getFieldId(n))
      {
      default:
        ParcelReader.skipUnknownField(paramParcel, n);
        break;
      case 1:
        localGameEntity = (GameEntity)ParcelReader.createParcelable(paramParcel, n, GameEntity.CREATOR);
        break;
      case 2:
        str = ParcelReader.createString(paramParcel, n);
        break;
      case 3:
        l = ParcelReader.readLong(paramParcel, n);
        break;
      case 4:
        j = ParcelReader.readInt(paramParcel, n);
        break;
      case 5:
        localParticipantEntity = (ParticipantEntity)ParcelReader.createParcelable(paramParcel, n, ParticipantEntity.CREATOR);
        break;
      case 6:
        localArrayList = ParcelReader.createTypedList(paramParcel, n, ParticipantEntity.CREATOR);
        break;
      case 7:
        k = ParcelReader.readInt(paramParcel, n);
        break;
      case 8:
        m = ParcelReader.readInt(paramParcel, n);
      }
    }
    ParcelReader.ensureAtEnd(paramParcel, i);
    // Arguments follow field id order 1 to 8, so each value's id matches its constructor position.
    return new InvitationEntity(localGameEntity, str, l, j, localParticipantEntity, localArrayList, k, m);
  }

  public Object createFromParcel(Parcel paramParcel)
  {
    return readInvitationEntity(paramParcel);
  }

  public Object[] newArray(int paramInt)
  {
    return new InvitationEntity[paramInt];
  }
}
