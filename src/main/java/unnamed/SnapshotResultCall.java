/*
 * A base for commit-style snapshot calls; a failure yields a SnapshotStatusResult that carries
 * just the status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

abstract class SnapshotResultCall extends GamesApi.BaseCall
{

    SnapshotResultCall(GoogleApiClient googleapiclient)
    {
        super(googleapiclient);
    }

    @Override
    public ApiResult createFailedResult(Status status)
    {
        return new SnapshotStatusResult(this, status);
    }
}
