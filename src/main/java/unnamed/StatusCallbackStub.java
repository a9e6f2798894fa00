/*
 * A fused location callback that takes the Status out of each zzad response through b() and sets
 * it on the result holder.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzad;

final class StatusCallbackStub extends FusedLocationCallbackStub
{

    public StatusCallbackStub(ResultDelivery.Holder<Status> holder)
    {
        resultHolder = holder;
    }

    @Override
    public final void onResult(zzad response)
    {
        resultHolder.setResult(response.b());
    }

    private final ResultDelivery.Holder<Status> resultHolder;
}
