package unnamed;

import android.content.Context;

import com.norvotix.base.global.FileDownload;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes sure the media of every level is on the device before a purchase unlocks it: probes the
 * media host, scans the media folders (MediaLibrary), downloads what is missing or corrupt along
 * with its .md5 (FileDownload), then scans again, which checks each file against its MD5.
 */
public class MediaCheckHelper {

    public enum MediaCheckResult {
        CMF_OK,
        CMF_FAILED,
        CMF_NO_INTERNET
    }

    public interface MediaCheckListener {
        void onCheckMediafilesDialogResult(MediaCheckResult result);
    }

    /**
     * Highest level with downloaded media; the size tables hold levels 1 to 3.
     */
    private static final int MAX_LEVEL = 3;

    /**
     * The check under way; the classes it waits on hold their listeners weakly.
     */
    private static Check running;

    /**
     * The one setting for the download hosts (media-cdn.example, downloads.example and the
     * reachability probe): the system property "media.server", a base URL with port such as
     * http://127.0.0.1:8080/, takes the place of the scheme, host and port of the code's URL.
     * Unset, the URL stays as the code builds it.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("media.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // the path starts at the first '/' after "scheme://"
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
    }

    public static void checkMediaFiles(MediaCheckListener listener) {
        // A second check would scan away the packs that the running one is still writing, so the
        // running one answers the new listener instead.
        if (running != null) {
            // The earlier listener is replaced and never gets a result.
            running.listener = listener;
            return;
        }
        // running is set before the probe starts, so a callback that arrives at once still finds
        // it and clears it in finish.
        running = new Check(listener);
        ReachabilityChecker.startTest(running, "media-cdn.example");
    }

    static class Check implements ReachabilityChecker.ReachabilityListener,
            MediaLibrary.DownloadListener, FileDownload.DownloadListener {

        private MediaCheckListener listener;
        private final FileDownload fileDownload = AppGlobal.requireInstance().getFileDownload();
        /**
         * URLs of the files and their .md5 files that are still downloading; the rescan starts
         * when this set empties.
         */
        private final Set<String> pending = new HashSet<>();
        /**
         * Set once downloads start. A later scan that still finds files then counts as a failure,
         * so the check never loops.
         */
        private boolean downloaded = false;

        Check(MediaCheckListener listener) {
            this.listener = listener;
        }

        @Override
        public Context getContext() {
            return fileDownload.getContext();
        }

        @Override
        public void onReachabilityTestResult(boolean reachable) {
            if (reachable) {
                AppGlobal.requireInstance().getServerClient().startScan(MAX_LEVEL, this);
            } else {
                finish(MediaCheckResult.CMF_NO_INTERNET);
            }
        }

        @Override
        public void onFilesToDownloadFound(MediaLibrary.DownloadResult result) {
            // after the downloads, a file still to fetch is one whose MD5 did not match
            if (result.getStatus() == MediaLibrary.DownloadResult.DownloadStatus.ESS_ERROR
                    || (downloaded && result.downloadCount() > 0)) {
                finish(MediaCheckResult.CMF_FAILED);
                return;
            }
            if (result.downloadCount() == 0) {
                finish(MediaCheckResult.CMF_OK);
                return;
            }
            downloaded = true;
            // Registered before any download starts, so no finished event is missed.
            fileDownload.addListener(this);
            // Every URL goes into pending before the first download, so an early finish cannot
            // empty the set while other downloads are still to be queued.
            for (int i = 0; i < result.downloadCount(); i++) {
                pending.add(result.downloadMd5Url(i));
                pending.add(result.downloadUrl(i));
            }
            for (int i = 0; i < result.downloadCount(); i++) {
                // a local name ending in "MD5" makes FileDownload store the hash of the file
                fileDownload.download(result.downloadMd5Url(i), result.downloadPath(i) + ".MD5");
                fileDownload.download(result.downloadUrl(i), result.downloadPath(i));
            }
        }

        @Override
        public void onFilesToDownloadException(Exception exception) {
            Analytics.logException(exception, false);
            finish(MediaCheckResult.CMF_FAILED);
        }

        @Override
        public void onProgress(String url, int progress, int total) {
        }

        @Override
        public void onFinished(String url, File file) {
            // remove returns false for downloads that this check did not ask for. The rescan
            // starts only once, when the last pending URL finishes.
            if (pending.remove(url) && pending.isEmpty()) {
                fileDownload.removeListener(this);
                AppGlobal.requireInstance().getServerClient().startScan(MAX_LEVEL, this);
            }
        }

        @Override
        public void onFailed(String url, Exception e) {
            // Failures of other downloads on the shared FileDownload are ignored.
            if (pending.contains(url)) {
                Analytics.logException(e, false);
                finish(MediaCheckResult.CMF_FAILED);
            }
        }

        private void finish(MediaCheckResult result) {
            // Unregistering and clearing pending keeps late download events from starting a rescan
            // or sending a second result.
            fileDownload.removeListener(this);
            pending.clear();
            // Guarded so that a repeated finish of this check leaves any newer check in place.
            if (running == this) {
                running = null;
            }
            // Reports to the listener set last, which checkMediaFiles may have replaced.
            listener.onCheckMediafilesDialogResult(result);
        }
    }
}
