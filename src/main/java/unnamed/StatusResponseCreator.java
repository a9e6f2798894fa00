/*
 * A Parcelable creator that rebuilds a zzad from a parcel holding a headed object. It reads field
 * headers up to the object's end, keeps field 1 as a Status and skips unknown fields. It then
 * checks that reading stopped exactly at that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzad;

public final class StatusResponseCreator
    implements Parcelable.Creator
{

    public StatusResponseCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int j = ParcelReader.validateObjectHeader(parcel);
        Status status = null;
        // j is the end position returned by validateObjectHeader.
        while (parcel.dataPosition() < j)
        {
            int k = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(k))
            {
            default:
                ParcelReader.skipUnknownField(parcel, k);
                break;

            case 1:
                status = ParcelReader.createParcelable(parcel, k, Status.CREATOR);
                break;
            }
        }

        // If field 1 is missing, status stays null and the zzad is built with null.
        ParcelReader.ensureAtEnd(parcel, j);
        return new zzad(status);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new zzad[i];
    }
}
