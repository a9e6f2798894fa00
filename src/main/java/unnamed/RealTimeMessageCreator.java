/*
 * Creator whose createFromParcel leaves all reading to the RealTimeMessage constructor, passing it
 * the parcel and null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

public final class RealTimeMessageCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new RealTimeMessage(paramParcel, null);
  }

  /**
   * Returns a RealTimeMessage array of the given size with every slot null.
   */
  public final Object[] newArray(int paramInt)
  {
    return new RealTimeMessage[paramInt];
  }
}
