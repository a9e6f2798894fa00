/*
 * A base for calls that return an open-snapshot result. On failure it supplies an
 * EmptySnapshotResult, whose snapshot fields are all null.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

abstract class SnapshotMetadataCall extends GamesApi.BaseCall
{

    SnapshotMetadataCall(GoogleApiClient googleapiclient)
    {
        super(googleapiclient);
    }

    @Override
    public ApiResult createFailedResult(Status status)
    {
        return new EmptySnapshotResult(this, status);
    }
}
