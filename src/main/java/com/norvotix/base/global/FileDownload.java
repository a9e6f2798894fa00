/*
 * Tracks file downloads keyed by URL, preferring the platform DownloadManager and falling back to
 * an in-process FileDownloader when enqueueing throws. Active system downloads live in a map from
 * download id to URL that is written to private SharedPreferences on each change and reloaded in
 * the constructor, so tracking survives a restart. Progress comes from UpdateTask calling
 * onReceive with an "up" intent about every 500 ms while that map is non-empty. Completion comes
 * from the system ACTION_DOWNLOAD_COMPLETE broadcast, and fallback downloads report through the
 * FileDownloader.DownloadListener callbacks. These paths end in calls to the weakly held
 * DownloadListeners, and a finished "...MD5" file is first read as a checksum and stored in
 * settings.
 */
package com.norvotix.base.global;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;

import com.norvotix.base.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.AppPreferences;
import unnamed.BackgroundTask;
import unnamed.FileDownloader;
import unnamed.MediaCheckHelper;
import unnamed.AppUtils;

@SuppressWarnings("WeakerAccess")
public class FileDownload extends BroadcastReceiver implements FileDownloader.DownloadListener {

    /**
     * Held through weak references, so registering does not keep a listener alive; cleared entries
     * are pruned before each notification.
     */
    final private List<WeakReference<DownloadListener>> listeners;
    /**
     * System download id to source URL. This is the only state saveState and restoreState persist,
     * and the same instance is the queue UpdateTask loops on, so emptying it ends polling.
     */
    final private LongSparseArray<String> downloads;
    /**
     * Fallback downloads still running; an entry is removed by URL when it completes or fails.
     */
    final private List<FileDownloader> pendingDownloads;
    final private SharedPreferences prefs;
    private WeakReference<UpdateTask> updateTaskRef;
    final private Context context;

    /**
     * Polls in a row that found the test download paused; shared by all downloads and reset by
     * download() and by a running, successful or failed status.
     */
    private int failCount = 0;

    public FileDownload(Context context) {
        Log.i("DownloadManager", "FileDownloadManager >> constructor call");
        this.context = context;

        listeners = new ArrayList<>();
        downloads = new LongSparseArray<>();

        prefs = this.context.getSharedPreferences("ActiveDownloads", Context.MODE_PRIVATE);
        pendingDownloads = new ArrayList<>();
        // Runs last, after prefs and both collections exist, because restoring fills downloads and
        // may start the receiver and poller at once for ids left from an earlier run.
        restoreState();
    }

    /**
     * Matches by identity on the referent, so adding the same listener twice keeps one entry; a
     * cleared reference never matches.
     */
    public void addListener(DownloadListener listener) {
        int index = -1;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() == listener) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes only the first match, which is the only one because addListener rejects duplicates.
     */
    public void removeListener(DownloadListener listener) {
        int index = -1;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() == listener) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listeners.remove(index);
        }
    }

    /**
     * A URL counts as queued if it is a value in downloads or the URL of a pending fallback; a
     * different destination file does not matter. When it is not queued, the destination file is
     * deleted so a new download does not start beside a leftover partial file.
     */
    private boolean isQueued(String url, String file) {
        boolean isActive = false;
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.valueAt(i).equals(url)) {
                isActive = true;
                break;
            }
        }
        boolean isPending = false;
        for (int i = 0; i < pendingDownloads.size(); i++) {
            if (pendingDownloads.get(i).getUrl().equals(url)) {
                isPending = true;
                break;
            }
        }

        // not queued anywhere: drop any leftover partial file
        if (!isActive && !isPending) {
            new File(file).delete();
            return false;
        }

        return isActive || isPending;
    }

    public void download(String url, String file) {
        // Any new request resets the paused-poll count used by the test file check in onReceive.
        failCount = 0;
        if (isQueued(url, file)) {
            return;
        }

        // Any exception from the system path is logged and the same URL and file are handed to
        // FileDownloader instead.
        try {
            enqueueSystemDownload(url, file);
        } catch (Exception e) {
            Analytics.logException(e, false);
            startFallbackDownload(url, file);
        }
    }

    private void startFallbackDownload(String url, String file) {
        FileDownloader dl = new FileDownloader();
        dl.setFile(file);
        dl.setUrl(url);

        // Callbacks from this downloader come back through onProgress, onDownloadComplete and
        // onDownloadFailed below.
        dl.startDownload(this);
        pendingDownloads.add(dl);
    }

    private void enqueueSystemDownload(String url, String file) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(file)));
        request.setVisibleInDownloadsUi(false);
        // The title carries the number already tracked, e.g. " (2)" when two ids are in downloads
        // at enqueue time.
        request.setTitle(context.getString(R.string.app_name) + " (" + downloads.size() + ")");

        long dlId = dm.enqueue(request);
        // Stored and persisted right after enqueue, so the id is known when its completion
        // broadcast is handled.
        addActive(dlId, url);

        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // A poller starts only if none exists, its reference was cleared, or it has finished; a
        // running one reads the same map and so picks up new ids without a restart.
        if (updateTaskRef == null || updateTaskRef.get() == null || updateTaskRef.get().getStatus() == BackgroundTask.Status2.FINISHED) {
            UpdateTask task = new UpdateTask(context, this, downloads);
            updateTaskRef = new WeakReference<>(task);
            updateTaskRef.get().execute();
        }
    }

    public boolean hasActiveDownloads() {
        return downloads.size() > 0 || pendingDownloads.size() > 0;
    }

    /**
     * Always the exact negation of hasActiveDownloads.
     */
    public boolean isIdle() {
        return downloads.size() == 0 && pendingDownloads.size() == 0;
    }

    /**
     * Removes each system download, cancels each fallback, stops the poller and persists the empty
     * map so nothing is restored on the next start; listeners are not told.
     */
    public void cancelAll() {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (int i = 0; i < downloads.size(); i++) {
            dm.remove(downloads.keyAt(i));
        }
        for (int i = 0; i < pendingDownloads.size(); i++) {
            pendingDownloads.get(i).cancelDownload(true);
        }
        pendingDownloads.clear();

        if (updateTaskRef != null && updateTaskRef.get() != null) {
            updateTaskRef.get().cancel(true);
        }
        downloads.clear();
        saveState();
    }

    /**
     * Removes only the first entry with this URL; a null or unknown URL changes nothing and saves
     * nothing.
     */
    private void removeActive(String url) {
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.valueAt(i).equals(url)) {
                downloads.removeAt(i);
                saveState();
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With nothing tracked there is no id to query, so every call returns early.
        if (downloads == null || downloads.size() == 0) {
            return;
        }

        String action = intent.getAction();
        boolean isDownloadComplete = DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action);
        boolean isUpdate = "up".equals(action);
        Cursor cursor = null;
        if (isDownloadComplete || isUpdate) {
            DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Snapshot of the ids tracked now; the cursor covers only these.
            long[] ids = new long[downloads.size()];
            for (int i = 0; i < downloads.size(); i++) {
                ids[i] = downloads.keyAt(i);
            }
            if (ids.length > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(ids);
                cursor = dm.query(query);
            }
        }

        // Errors in the test file check are swallowed so the main cursor below is still processed.
        try {

            // Finds a tracked download whose URL equals the test file URL from MediaCheckHelper
            // (https on Lollipop and later, http before); testId stays -1 when there is none.
            Long testId = -1L;
            if (downloads != null && downloads.size() > 0) {
                String url;
                if (AppUtils.isLollipopOrLater()) {
                    url = MediaCheckHelper.serverUrl("https://downloads.example/check_download/test_file.txt");
                } else {
                    url = MediaCheckHelper.serverUrl("http://downloads.example/check_download/test_file.txt");
                }
                for (int i = 0; i < downloads.size(); i++) {
                    if (downloads.valueAt(i).equals(url)) {
                        testId = downloads.keyAt(i);
                        break;
                    }
                }
            }
            if (testId > 0) {
                DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(testId);
                    Cursor cursorTest = dm.query(query);
                    if (cursorTest != null) {
                        if (cursorTest.moveToFirst()) {
                            int status = cursorTest.getInt(cursorTest.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Each poll that sees the test download paused adds one. A failed
                            // status, or a fourth paused poll (failCount 4 > 3), reports onFailed
                            // for its URL and resets the count, e.g. paused, paused, paused,
                            // paused fails at the fourth, while a running poll in between resets
                            // to 0.
                            if (status == DownloadManager.STATUS_PAUSED) {
                                failCount += 1;
                            }
                            if (status == DownloadManager.STATUS_FAILED || failCount > 3) {
                                failCount = 0;
                                notifyFailure(downloads.get(testId), new RuntimeException("failed to download test file"));
                            }
                            if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_SUCCESSFUL) {
                                failCount = 0;
                            }
                        }
                        cursorTest.close();
                    }
                }
            }

        } catch (Exception e) { }

        if (cursor == null) {
            return;
        }
        if (isDownloadComplete) {
            handleCompleted(cursor);
        } else if (isUpdate) {
            handleProgress(cursor);
        }

        cursor.close();
    }

    /**
     * Rows that succeeded or failed are untracked, then verified or reported with the
     * DownloadManager reason code; rows in any other state stay tracked.
     */
    private void handleCompleted(Cursor cursor) {
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            int statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int idCol = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            int locCol = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            int reasonCol = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int status = cursor.getInt(statusCol);
            long dlId = cursor.getLong(idCol);
            String url = downloads.get(dlId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // Untracked before verifyAndFinish, so listeners that call hasActiveDownloads from
                // onFinished already see it gone.
                removeActive(url);
                // COLUMN_LOCAL_URI is a file URI; its path is what verifyAndFinish opens.
                Uri localUri = Uri.parse(cursor.getString(locCol));
                verifyAndFinish(url, localUri.getPath());
            } else if (status == DownloadManager.STATUS_FAILED) {
                removeActive(url);
                int reason = cursor.getInt(reasonCol);
                notifyFailure(url, new RuntimeException("failed to download file, reason = " + reason));
            }
        }
    }

    /**
     * Only running or paused rows report; total is the column value, which DownloadManager sets to
     * -1 while the size is unknown.
     */
    private void handleProgress(Cursor cursor) {
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            int statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int idCol = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            int byteCol = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalCol = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int status = cursor.getInt(statusCol);
            long dlId = cursor.getLong(idCol);
            String url = downloads.get(dlId);
            if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                int bytes = cursor.getInt(byteCol);
                int total = cursor.getInt(totalCol);
                notifyProgress(url, bytes, total);
            }
        }
    }

    /**
     * A file named "...MD5" is a checksum file: its first 32 characters, the length of a hex MD5
     * digest, are saved in settings under the data file's name and the checksum file is deleted.
     * Any other file goes straight to listeners, and both kinds end in notifyFinished with the
     * original File.
     */
    private void verifyAndFinish(String url, String file) {
        File localFile = new File(file);

        String localPath;
        String checksum;
        String checksumPath;
        // an "...MD5" file carries the hash of the file named without that suffix
        if (localFile.getName().endsWith("MD5")) {
            checksum = "";
            checksumPath = localFile.getPath();
            if (checksumPath.endsWith("MD5")) {
                // Drops "MD5" and the single separator before it, e.g. "/x/a.mp3.MD5" becomes
                // "/x/a.mp3".
                localPath = checksumPath.substring(0, checksumPath.lastIndexOf("MD5") - 1);

                try {
                    FileReader reader = new FileReader(localFile);
                    char[] chars = new char[32];
                    int nChars = 32;
                    int cnt = reader.read(chars);
                    int total = cnt;
                    // Reads until 32 characters are counted or the reader returns nothing more;
                    // the result is cut to 32 characters below.
                    while (true) {
                        checksum += String.valueOf(chars);
                        if (cnt > 0) {
                            cnt = reader.read(chars);
                            total += cnt;
                        }
                        if (total >= nChars || cnt <= 0) {
                            break;
                        }
                    }
                    if (checksum.length() > 32) {
                        checksum = checksum.substring(0, 32);
                    }
                    reader.close();
                    AppPreferences settings = AppGlobal.requireInstance().getSettings();
                    settings.setMd5(AppPreferences.fileName(localPath), checksum);
                } catch (IOException e) {
                    String path = localFile.getAbsolutePath();
                    Log.e("DownloadManager", "unable to retrieve the md5 hash from : " + path);
                }
                localFile.delete();
            }
        }
        notifyFinished(url, localFile);
    }

    private void addActive(long downloadId, String url) {
        downloads.put(downloadId, url);
        saveState();
    }

    /**
     * "dc" holds the count and entry i is stored under "id"+i and "url"+i, e.g. two downloads
     * write dc, id0, url0, id1, url1. Keys past dc from a larger earlier map remain but are never
     * read.
     */
    private void saveState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dc", downloads.size());
        for (int i = 0; i < downloads.size(); i++) {
            String idKey = "id" + i;
            String urlKey = "url" + i;
            editor.putLong(idKey, downloads.keyAt(i));
            editor.putString(urlKey, downloads.valueAt(i));
        }
        editor.apply();
    }

    /**
     * Missing keys default to id 0 and an empty URL.
     */
    private void restoreState() {
        downloads.clear();
        int count = prefs.getInt("dc", 0);
        for (int i = 0; i < count; i++) {
            String idKey = "id" + i;
            String urlKey = "url" + i;
            long id = prefs.getLong(idKey, 0);
            String url = prefs.getString(urlKey, "");
            downloads.put(id, url);
        }

        // The completion receiver and poller start only when something was restored; otherwise the
        // first enqueue starts them.
        if (count > 0) {
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            UpdateTask task = new UpdateTask(this.context, this, downloads);
            updateTaskRef = new WeakReference<>(task);
            updateTaskRef.get().execute();
        }
    }

    private void notifyProgress(String url, int progress, int total) {
        // Each notify method prunes cleared references first, then calls listeners in registration
        // order.
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).get().onProgress(url, progress, total);
        }
    }

    private void notifyFailure(String url, Exception x) {
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).get().onFailed(url, x);
        }
    }

    private void notifyFinished(String url, File file) {
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).get().onFinished(url, file);
        }
    }

    @Override
    public void onProgress(String url, int bytes, int total) {
        // Fallback progress goes to listeners unchanged, just like system progress.
        notifyProgress(url, bytes, total);
    }

    @Override
    public void onDownloadComplete(String url, File file) {
        for (int i = 0; i < pendingDownloads.size(); i++) {
            if (pendingDownloads.get(i).getUrl().equals(url)) {
                pendingDownloads.remove(i);
                break;
            }
        }
        verifyAndFinish(url, file.getAbsolutePath());
    }

    @Override
    public void onDownloadFailed(String url, Exception e) {
        for (int i = 0; i < pendingDownloads.size(); i++) {
            if (pendingDownloads.get(i).getUrl().equals(url)) {
                pendingDownloads.get(i).cancelDownload(true);
                pendingDownloads.remove(i);
                break;
            }
        }
        notifyFailure(url, e);
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    // Polls the receiver with an "up" broadcast every 500 ms while downloads are active; the
    // broadcast is handed on as progress, so the receiver runs on the main thread
    static class UpdateTask extends BackgroundTask<Void, Integer, Boolean> {

        /**
         * The same map instance as FileDownload.downloads, so removals made by the receiver end
         * the loop.
         */
        final private LongSparseArray<String> downloadQueue;
        final private BroadcastReceiver receiver;
        final private Context context;

        public UpdateTask(Context ctx, BroadcastReceiver receiver, LongSparseArray<String> downloadQueue) {
            super();
            this.downloadQueue = downloadQueue;
            this.receiver = receiver;
            this.context = ctx;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Stops once the map is empty; an interrupt only cuts one sleep short.
            while (downloadQueue.size() > 0) {
                Log.i("DPTask", "doInBackground >> broadcasting update");
                publishProgress();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) { }
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The action "up" is what onReceive matches to run handleProgress.
            receiver.onReceive(this.context, new Intent("up"));
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        public void onFailure(Exception x) {
            super.onFailure(x);
        }
    }

    /**
     * Progress gives bytes so far and total, finish gives the local file, failure gives the cause,
     * each keyed by URL.
     */
    public interface DownloadListener {
        void onProgress(String url, int progress, int total);
        void onFinished(String url, File file);
        void onFailed(String url, Exception e);
    }
}
