/*
 * Wraps a GameHelper connection to Google Play Games: it signs the player in and out, reports
 * status changes to one weakly held listener, pushes achievement progress, and loads and saves a
 * single snapshot named by saveName. A load or save requested while not connected is only flagged
 * as pending and is started from onSignInSucceeded. Snapshot reads and writes run in AsyncTasks
 * because they block on await(), and results come back on the main thread to weakly held
 * callbacks. Saving is refused until saveInitialized is set by a delivered load or by
 * resolveConflicts seeing status 4000.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SavedGamesManager implements GameHelper.GameHelperListener
{
    private final Context context;
    /**
     * Weak so a finished Activity can be collected; set by connect and reconnect, and read on
     * sign-in success to attach the games popup.
     */
    private WeakReference<Activity> activityRef;
    private GameHelper gpsClient;
    private GpsStatus status;
    /**
     * True between signIn (or a reconnect with pending updates) and the next sign-in result; it
     * forces that result to reach the listener even when the status is unchanged.
     */
    private boolean awaitingSignIn = false;
    /**
     * Every open uses this one name, so each player has a single save slot.
     */
    private final String saveName = "Snapshot-it";

    public boolean isConnected()
    {
        return gpsClient != null && gpsClient.isSignedIn();
    }

    public enum GpsStatus
    {
        GPS_UNAVAILABLE,
        GPS_SIGNED_IN,
        GPS_SIGNING_IN,
        GPS_SIGNED_OUT,
    }

    public interface GpsStatusListener
    {
        void onGPStatusChanged(GpsStatus newStatus);
    }

    /**
     * gpsClient stays null until signIn, so every method guarded on it does nothing before then.
     */
    public SavedGamesManager(Context context)
    {
        this.context = context;
        if (isAvailable())
            status = GpsStatus.GPS_SIGNED_OUT;
        else
            status = GpsStatus.GPS_UNAVAILABLE;
    }

    public interface ResultCallback
    {
        void onSuccess(Achievements.LoadAchievementsResult result);
        void onFailure();
    }

    /**
     * Must run before connect, reconnect or any snapshot call. When Play services are unavailable
     * it releases the achievement updater and leaves no client. Otherwise it builds a fresh
     * GameHelper with connect-on-start off, so connecting only happens through connect or
     * reconnect, and registers this object for the sign-in results.
     */
    public void signIn(Activity activity)
    {
        if (!isAvailable())
        {
            AppGlobal.requireInstance().getTutorialManager().release();
            gpsClient = null;
            return;
        }

        gpsClient = new GameHelper(activity, 11);
        gpsClient.setGamesApiOptions(Games.GamesOptions.builder().setShowConnectingPopup(true).build());

        gpsClient.enableDebugLog(true);
        gpsClient.setConnectOnStart(false);
        awaitingSignIn = true;
        gpsClient.setup(this);
    }

    private boolean isAvailable()
    {
        // 0 means Google Play services are available
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    private WeakReference<GpsStatusListener> statusListenerRef;

    /**
     * Only one listener is kept; a new call replaces the old, and a listener nothing else
     * references is dropped silently.
     */
    public void setStatusListener(GpsStatusListener listener)
    {
        this.statusListenerRef = new WeakReference<>(listener);
    }

    public void showGamesPopup(Activity activity)
    {
        if (gpsClient == null || !gpsClient.getApiClient().isConnected())
            return;
        Games.setViewForPopups(gpsClient.getApiClient(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Notifies only when the status changes unless force is set; the listener receives the already
     * updated status.
     */
    private void setStatus(GpsStatus newStatus, boolean force)
    {
        if ((force || this.status != newStatus))
        {
            this.status = newStatus;
            if (statusListenerRef != null && statusListenerRef.get() != null)
                statusListenerRef.get().onGPStatusChanged(status);
        }
    }

    /**
     * Last player id read; kept when a later read throws, so it may be stale or still empty.
     */
    private String playerId = "";

    public String getPlayerId()
    {
        // Empty unless signed in; exceptions from the Games API are swallowed and the cached value
        // is returned.
        if (status != GpsStatus.GPS_SIGNED_IN || gpsClient == null)
            return "";
        try
        {
            playerId = Games.Players.getCurrentPlayerId(gpsClient.getApiClient());
        }
        catch (Exception ex)
        {
        }
        return playerId;
    }

    public String getAccountName()
    {
        if (status != GpsStatus.GPS_SIGNED_IN || gpsClient == null)
            return "";
        return Games.getCurrentAccountName(gpsClient.getApiClient());
    }

    public GpsStatus getStatus()
    {
        return status;
    }

    /**
     * No-op until signIn has created a client; the Activity must be a FragmentActivity or the cast
     * throws. When the permission check returns false it stops here, and a granted result for
     * request code 2 in onRequestPermissionsResult calls connect again.
     */
    public void connect(Activity activity)
    {
        if (gpsClient == null)
            return;

        this.activityRef = new WeakReference<Activity>(activity);

        if (!AppUtils.requestAccountsPermission((FragmentActivity) activity))
            return;

        if (status != GpsStatus.GPS_SIGNED_IN)
            setStatus(GpsStatus.GPS_SIGNING_IN, false);

        // hasSeenInterstitial is set true only on sign-in success and false on failure or
        // sign-out, so without a prior successful sign-in a fresh GameHelper replaces the client
        // before the user-initiated sign-in below.
        if (!AppGlobal.requireInstance().getSettings().hasSeenInterstitial())
            this.signIn(activity);

        gpsClient.beginUserInitiatedSignIn();
    }

    public void signOut()
    {
        if (gpsClient != null)
            gpsClient.signOut();

        setStatus(GpsStatus.GPS_SIGNED_OUT, false);
        // Clearing the flag stops reconnect from starting the helper automatically next time.
        AppGlobal.requireInstance().getSettings().setHasSeenInterstitial(false);
    }

    // sign-in failed
    @Override
    public void onSignInFailed()
    {
        // Forced only while a sign-in is awaited, so the listener hears the failure even if the
        // status was already signed out.
        setStatus(GpsStatus.GPS_SIGNED_OUT, awaitingSignIn);
        awaitingSignIn = false;
        AppGlobal.requireInstance().getSettings().setHasSeenInterstitial(false);
    }

    // sign-in succeeded
    @Override
    public void onSignInSucceeded()
    {
        setStatus(GpsStatus.GPS_SIGNED_IN, awaitingSignIn);
        awaitingSignIn = false;
        AppGlobal.requireInstance().getSettings().setHasSeenInterstitial(true);
        if (activityRef != null && activityRef.get() != null)
            showGamesPopup(activityRef.get());

        AppGlobal.requireInstance().getTutorialManager().register();

        // A pending load wins over a pending save: if both were requested only the load runs, and
        // both flags are cleared. The callback handed on is null if the original was collected;
        // the work still runs but reports nothing.
        if (pendingLoad && loadCallbackRef != null)
            requestLoad(loadCallbackRef.get(), false);
        else if (pendingSave && saveCallbackRef != null)
            saveGame(saveCallbackRef.get());

        pendingLoad = false;
        pendingSave = false;
    }

    /**
     * Opens the Games achievements screen; when not signed in it only signs out, setting the
     * status to GPS_SIGNED_OUT.
     */
    public void showSavedGamesIntent(Activity activity, int requestCode)
    {
        if (gpsClient == null || !gpsClient.isSignedIn())
        {
            signOut();
            return;
        }

        Intent i = Games.Achievements.getAchievementsIntent(gpsClient.getApiClient());
        activity.startActivityForResult(i, requestCode);
        Analytics.logUserActionNoLabel(Analytics.UserAction.EUA_GAME_CENTER);
    }

    /**
     * Loads achievement data without forcing a reload; only status code 0 reaches onSuccess, any
     * other code onFailure, and it fails at once when not signed in.
     */
    public void loadSnapshotList(final ResultCallback callback)
    {
        if (gpsClient == null || !gpsClient.isSignedIn())
        {
            callback.onFailure();
            return;
        }

        Games.Achievements.load(gpsClient.getApiClient(), false).setResultCallback(new com.google.android.gms.common.api.ResultCallback<Achievements.LoadAchievementsResult>()
        {
            @Override
            public void onResult(Achievements.LoadAchievementsResult adapters)
            {
                if (adapters.getStatus().getStatusCode() == 0)
                    callback.onSuccess(adapters);
                else
                    callback.onFailure();
            }
        });
    }

    /**
     * Completed achievements are unlocked; incremental ones report a whole percentage and send
     * only the part above what was already reported. Example: progress 3 of 8 gives (int) 37.5 =
     * 37, and with 20 reported an increment of 17 is sent. Nothing is sent when the percentage is
     * 0 or not above the reported steps.
     */
    public void syncAchievements(AchievementItem achievement)
    {
        if (gpsClient == null || !gpsClient.getApiClient().isConnected())
            return;

        if (achievement.isCompleted())
            Games.Achievements.unlock(gpsClient.getApiClient(), achievement.getKey());

        if (achievement.isIncremental())
        {
            int percentage = (int)(achievement.getProgress() * 1.0 / achievement.getMax() * 100);
            if (percentage > achievement.getReportedSteps() && percentage > 0)
                Games.Achievements.increment(gpsClient.getApiClient(), achievement.getKey(), percentage - achievement.getReportedSteps());
        }
    }

    /**
     * Starts the helper only when hasSeenInterstitial is set; awaitingSignIn then follows
     * hasPendingUpdates, so the listener is forced to hear the result only when updates are
     * waiting. The Activity is remembered either way.
     */
    public void reconnect(Activity activity)
    {
        if (gpsClient == null)
            return;

        if (AppGlobal.requireInstance().getSettings().hasSeenInterstitial())
        {
            awaitingSignIn = AppGlobal.requireInstance().getTutorialManager().hasPendingUpdates();
            gpsClient.onStart(activity);
        }

        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Stops the helper and drops the Activity reference but keeps the client, so reconnect can
     * start it again.
     */
    public void disconnect()
    {
        if (gpsClient == null)
            return;

        gpsClient.onStop();

        if (activityRef != null)
            activityRef.clear();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int responseCode, Intent intentData)
    {
        if (gpsClient == null)
            return false;
        return gpsClient.onActivityResult(requestCode, responseCode, intentData);
    }

    public boolean onRequestPermissionsResult(Activity activity, int requestCode,
                                              String permissions[], int[] grantResults)
    {
        // Only request code 2 is handled and reported as consumed; a denial sets the status to
        // signed out.
        switch (requestCode)
        {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    connect(activity);
                }
                else
                    setStatus(GpsStatus.GPS_SIGNED_OUT, false);
                return true;
        }
        return false;
    }

    private WeakReference<SaveGameCallback> saveCallbackRef;
    private WeakReference<LoadGameCallback> loadCallbackRef;
    /**
     * Set when a request arrives while disconnected, and cleared in onSignInSucceeded after the
     * deferred work is started.
     */
    private boolean pendingLoad = false;
    private boolean pendingSave = false;

    public interface LoadGameCallback
    {
        void onLoadingGameSuccess(Boolean silent);
        void onLoadingGameError(String message, Boolean silent);
    }

    public interface SaveGameCallback
    {
        void onSavingGameSuccess();
        void onSavingGameError(String message);
    }

    /**
     * The callback is stored even when the load is deferred, so onSignInSucceeded can reuse it;
     * silently is handed back to both callback methods as their silent argument.
     */
    public void requestLoad(LoadGameCallback callback, boolean silently)
    {
        this.loadCallbackRef = new WeakReference<>(callback);
        if (!isConnected())
        {
            pendingLoad = true;
        }
        else
        {
            loadGame(silently);
        }
    }

    /**
     * Replaces the load callback without starting a load, so a deferred or retried load reports to
     * the new one.
     */
    public void setLoadCallback(LoadGameCallback callback)
    {
        this.loadCallbackRef = new WeakReference<>(callback);
    }

    public void saveGame(SaveGameCallback callback)
    {
        this.saveCallbackRef = new WeakReference<>(callback);
        if (!isConnected())
        {
            pendingSave = true;
        }
        else
        {
            // Writing replaces the stored snapshot's contents, so this blocks a save before the
            // cloud copy has been read or found absent.
            if (!saveInitialized)
            {
                if (callback != null)
                    callback.onSavingGameError("no save initialized");
                return;
            }
            // The five parts of SaveData are gathered on the calling thread, before the background
            // write starts.
            writeSnapshot(new SaveData(
                    AppGlobal.requireInstance().getPlayerProfile().getStatus(),
                    AppGlobal.requireInstance().getScoreTracker().getAll(),
                    AppGlobal.requireInstance().getPlayerProfile().getSentences(),
                    AppGlobal.requireInstance().getDictionary().getDefaultStats(),
                    AppGlobal.requireInstance().getDictionary().getReviewStats())
            );
        }
    }

    /**
     * Set true when a load delivers data to a live callback or when resolveConflicts sees status
     * 4000; never reset in this class.
     */
    private boolean saveInitialized = false;

    private void loadGame(final Boolean force) {

        new AsyncTask<Void, Void, Pair<SaveData, Exception>>()
        {
            @Override
            protected Pair<SaveData, Exception> doInBackground(Void... voids)
            {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Pair<SaveData, Exception> exceptionSavePair)
            {
                handleLoadResult(exceptionSavePair);
            }

            protected Pair<SaveData, Exception> loadInBackground(Void... params)
            {
                // Returning null instead of a pair is what handleLoadResult reports as "not signed
                // in".
                if (!isConnected())
                    return null;
                com.google.android.gms.games.snapshot.Snapshot snapshot = null;
                Exception exception = null;
                // Opens without creating the snapshot; await blocks, which is acceptable only
                // because this runs in doInBackground.
                Snapshots.OpenSnapshotResult openSnapshotResult = Games.Snapshots.open(gpsClient.getApiClient(), saveName, false).await();

                try
                {
                    // Exceptions from conflict handling, including running out of retries, travel
                    // back in the pair instead of being thrown.
                    snapshot = resolveConflicts(openSnapshotResult, 0);
                }
                catch (Exception ex)
                {
                    exception = ex;
                }

                SaveData res = null;
                if (snapshot != null)
                {
                    try
                    {
                        byte[] snapshotData = snapshot.getSnapshotContents().readFully();
                        // When resolveConflicts returns null without an exception, both halves of
                        // the pair stay null, which handleLoadResult reports as "No saved data
                        // found".
                        res = new SaveData(snapshotData);
                    }
                    catch (Exception ex)
                    {
                        exception = ex;
                    }
                }

                return new Pair<>(res, exception);
            }

            protected void handleLoadResult(Pair<SaveData, Exception> result)
            {
                // Runs on the main thread; each failing branch sets pendingLoad only when a
                // callback is still alive, so the load is retried on the next sign-in success.
                if (result == null)
                {
                    if (loadCallbackRef != null && loadCallbackRef.get() != null)
                    {
                        loadCallbackRef.get().onLoadingGameError("not signed in", force);
                        pendingLoad = true; // try on sign in
                    }
                }
                else if (result.first != null)
                {
                    // The downloaded data is applied locally through save() even without a
                    // callback, but saveInitialized turns true only if one remains.
                    result.first.save();
                    if (loadCallbackRef != null && loadCallbackRef.get() != null)
                    {
                        saveInitialized = true;
                        loadCallbackRef.get().onLoadingGameSuccess(force);
                    }
                }
                else if (result.second != null)
                {
                    if (loadCallbackRef != null && loadCallbackRef.get() != null)
                    {
                        loadCallbackRef.get().onLoadingGameError(result.second.getMessage(), force);
                        pendingLoad = true; // try on sign in
                    }
                }
                else
                {
                    if (loadCallbackRef != null && loadCallbackRef.get() != null)
                    {
                        loadCallbackRef.get().onLoadingGameError("No saved data found", force);
                        pendingLoad = true; // try on sign in
                    }
                }
            }

        }.execute();
    }

    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 9;

    /**
     * Returns the snapshot for status 0 or 4002, and null for 4000 (after setting saveInitialized)
     * or any other code. The counter starts at 1 on the first call and grows with each conflicting
     * reopen, so a ninth consecutive conflict throws instead of recursing.
     */
    private com.google.android.gms.games.snapshot.Snapshot resolveConflicts(Snapshots.OpenSnapshotResult result, int retryCount) throws Exception
    {
        retryCount++;


        int status = result.getStatus().getStatusCode();
        switch (status)
        {
            case 0:
                return result.getSnapshot();
            case 4002:
                return result.getSnapshot();
            case 4004:
                // conflicting snapshots
                com.google.android.gms.games.snapshot.Snapshot snapshot = result.getSnapshot();
                com.google.android.gms.games.snapshot.Snapshot conflictSnapshot = result.getConflictingSnapshot();

                // Resolve between conflicts by selecting the newest of the conflicting snapshots.

                com.google.android.gms.games.snapshot.Snapshot chosen = snapshot;
                if (conflictSnapshot.getMetadata().getLastModifiedTimestamp() > snapshot.getMetadata().getLastModifiedTimestamp())
                    chosen = conflictSnapshot;

                // The newer snapshot is kept by the resolve; the reopened snapshot is then
                // overwritten with a merge of both original versions, using the first snapshot's
                // data as the base.
                Snapshots.OpenSnapshotResult openResult = Games.Snapshots.resolveConflict(gpsClient.getApiClient(), result.getConflictId(), chosen).await();


                Snapshots.OpenSnapshotResult merged = Games.Snapshots.open(gpsClient.getApiClient(), saveName, false).await();

                if (merged.getStatus().isSuccess())
                {
                    try
                    {
                        byte[] data = snapshot.getSnapshotContents().readFully();
                        SaveData saveDataLocal = new SaveData(data);
                        data = conflictSnapshot.getSnapshotContents().readFully();
                        SaveData saveDataRemote = new SaveData(data);

                        saveDataLocal.merge(saveDataRemote);

                        merged.getSnapshot().getSnapshotContents().writeBytes(saveDataLocal.getContext2());
                        SnapshotMetadataChange changes = new SnapshotMetadataChange.Builder().setProgressValue(saveDataLocal.onCancelled()).build();

                        Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(gpsClient.getApiClient(), merged.getSnapshot(), changes).await();

                    } catch (IOException e)
                    {
                        // An IOException while reading or writing is only printed; the retry below
                        // still reopens the snapshot.
                        e.printStackTrace();
                    }
                }
                if (retryCount >= MAX_SNAPSHOT_RESOLVE_RETRIES)
                {
                    Log.e("GPS", "Could not resolve snapshot conflicts");
                    throw new Exception("Could not resolve snapshot conflicts");
                }

                // Even after a successful merge the snapshot is reopened and passed back through
                // this method, so the returned snapshot comes from a fresh open, not from the
                // merge in memory.
                return resolveConflicts(Games.Snapshots.open(gpsClient.getApiClient(), saveName, false).await(), retryCount);
            // Yields no snapshot but allows saving, then falls through to return null.
            case 4000:
                saveInitialized = true;
                break;
        }
        return null;
    }

    private void writeSnapshot(final SaveData data)
    {
        // Encoded once on the calling thread; only the progress value is read from data later, on
        // the background thread.
        final byte[] originalBytes = data.getContext2();

        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Boolean doInBackground(Void... voids)
            {
                return writeInBackground(voids);
            }

            protected Boolean writeInBackground(Void... params) {
                if (!isConnected())
                    return false;
                Snapshot snapshot = null;
                // Opens with create set to true, so the first save makes the snapshot.
                Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(gpsClient.getApiClient(), saveName, true).await();

                if (!openResult.getStatus().isSuccess()) {
                    Log.w("GPS", "Could not open Snapshot for update.");
                    return false;
                }

                snapshot = openResult.getSnapshot();
                byte[] bytes = originalBytes;
                snapshot.getSnapshotContents().writeBytes(bytes);

                SnapshotMetadataChange changes = new SnapshotMetadataChange.Builder().setProgressValue(data.onCancelled()).build();

                // commitAndClose both stores and closes the snapshot; only its status decides the
                // reported result.
                Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(gpsClient.getApiClient(), snapshot, changes).await();

                if (!commitResult.getStatus().isSuccess()) {
                    Log.w("GPS", "Failed to commit Snapshot.");
                    return false;
                }

                // No failures

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                handleWriteResult(result);
            }

            // Runs on the main thread; every failure, including no connection, reaches the
            // callback as the single message "Error", and nothing is reported if the callback was
            // collected.
            protected void handleWriteResult(Boolean result)
            {
                if (result)
                {
                    if (saveCallbackRef != null && saveCallbackRef.get() != null)
                        saveCallbackRef.get().onSavingGameSuccess();
                }
                else
                {
                    if (saveCallbackRef != null && saveCallbackRef.get() != null)
                        saveCallbackRef.get().onSavingGameError("Error");
                }

            }
        }.execute();
    }
}
