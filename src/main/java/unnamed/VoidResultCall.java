/*
 * A games call base built with a null client; its failures become a VoidStatusResult holding the
 * status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

abstract class VoidResultCall extends GamesApi.BaseCall
{

    @Override
    public ApiResult createFailedResult(Status status1)
    {
        return new VoidStatusResult(this, status1);
    }

    protected VoidResultCall()
    {
        super(null);
    }
}
