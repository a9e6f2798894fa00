/*
 * A games call base whose failures come back as a DataResult, a players result holding the status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

abstract class ResultBase extends GamesApi.BaseCall
{

    ResultBase(GoogleApiClient googleapiclient)
    {
        super(googleapiclient);
    }

    @Override
    public ApiResult createFailedResult(Status status)
    {
        return new DataResult(this, status);
    }
}
