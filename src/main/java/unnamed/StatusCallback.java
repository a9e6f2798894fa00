/*
 * A location call base whose failure result is the Status itself, so no wrapper object is created.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

abstract class StatusCallback extends LocationApi.BaseCall
{

    public StatusCallback(GoogleApiClient googleapiclient)
    {
        super(googleapiclient);
    }

    @Override
    public ApiResult createFailedResult(Status status)
    {
        return status;
    }
}
