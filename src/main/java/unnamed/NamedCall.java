/*
 * A games call base that carries a name. When a call fails, it reports the status through a
 * NamedCallResult that refers back to this call.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

abstract class NamedCall extends GamesApi.BaseCall
{

    public NamedCall(String s, GoogleApiClient googleapiclient)
    {
        super(googleapiclient);
        name = s;
    }

    @Override
    public ApiResult createFailedResult(Status status)
    {
        return new NamedCallResult(this, status);
    }

    private final String name;
}
