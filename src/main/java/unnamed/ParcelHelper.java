package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes the values of binder requests: a Parcelable follows an int that says whether
 * it is present, and a boolean is written as an int.
 */
final class ParcelHelper
{

    /**
     * Reads the presence marker first; 0 gives null without calling the creator, and any other
     * value reads the object.
     */
    static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator)
    {
        if (parcel.readInt() == 0)
            return null;
        return creator.createFromParcel(parcel);
    }

    /**
     * Must mirror readParcelable: the 0 or 1 marker comes before the object's own fields.
     */
    static void writeParcelable(Parcel parcel, Parcelable parcelable)
    {
        if (parcelable == null)
        {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, 0);
    }

    static void writeBoolean(Parcel parcel, boolean flag)
    {
        parcel.writeInt(flag ? 1 : 0);
    }
}
