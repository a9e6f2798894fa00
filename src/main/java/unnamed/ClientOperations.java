/*
 * Builds game-service calls on a GoogleApiClient. Each method except getIntent wraps its arguments
 * in a call object and passes it to the client. getIntent instead asks GamesApi's client for an
 * intent.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientOperations
    implements AchievementsLoad
{

    public ClientOperations()
    {
    }

    @Override
    public final Intent getIntent(GoogleApiClient googleapiclient)
    {
        return GamesApi.getClient(googleapiclient).createIntent();
    }

    @Override
    public final void deleteKey(GoogleApiClient googleapiclient, String s)
    {
        // The same string goes in as both the call's name and the key it deletes.
        googleapiclient.b(new DeleteKeyCall(this, s, googleapiclient, s));
    }

    @Override
    public final void setKeyValue(GoogleApiClient googleapiclient, String s, int i)
    {
        googleapiclient.b(new SetKeyValueCall(this, s, googleapiclient, s, i));
    }

    @Override
    public final AchievementsLoadDummy<AchievementsLoad.LoadPlayersResult> setOptIn(GoogleApiClient googleapiclient, boolean flag)
    {
        return googleapiclient.a(new SetOptInCall(this, googleapiclient, flag));
    }
}
