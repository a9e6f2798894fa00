/*
 * Downloads one URL into one local file on a background task while holding a partial wake lock,
 * reporting progress, completion and failure to a DownloadListener. Callers set the URL and target
 * file, then call startDownload, which starts a new DownloadTask only if there is no earlier task
 * or the earlier one has finished. The task retries the HTTP transfer up to five times and
 * publishes a (url, (downloaded, total)) pair after each chunk, which onProgressUpdate unpacks for
 * the listener.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public interface DownloadListener {
        void onProgress(String url, int downloaded, int total);
        void onDownloadComplete(String url, File file);
        void onDownloadFailed(String url, Exception ex);
        Context getContext();
    }

    /**
     * Static, so the ids returned by startDownload come from one counter shared by every instance,
     * starting at 32768.
     */
    private static int nextTaskId = (1 << 15);

    private String url = null;
    private File file = null;
    private DownloadTask task = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFile(String filePath) {
        this.file = new File(filePath);
    }

    /**
     * Interrupts the task and optionally deletes the partly written target; an exception from
     * either step is printed and swallowed.
     */
    public void cancelDownload(boolean deleteIncompletedFile) {
        try {
            task.cancel(true);
            if(deleteIncompletedFile) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The url and file are copied into the task's parameter pair, so later setUrl or setFile calls
     * leave a running download alone. It returns the counter and then increments it: the first
     * call returns 32768 and the next returns 32769.
     */
    public int startDownload(DownloadListener listener) {
        if(task == null || task.getStatus() == BackgroundTask.Status2.FINISHED) {
            task = new DownloadTask(listener);
            task.execute(new Pair<String, File>(url, file));
            return nextTaskId++;
        }
        else {
            throw new IllegalStateException("download task is already running");
        }
    }

    static final class DownloadTask extends BackgroundTask<Pair<String, File>, Pair<String, Pair<Integer,Integer>>, Pair<String, File>> {

        private final DownloadListener listener;
        /**
         * Set when doInBackground starts and volatile so that onFailure, which may run on another
         * thread, reads the URL of the failing download.
         */
        private volatile String currentUrl;

        public DownloadTask(DownloadListener listener) {
            this.listener = listener;
        }

        @SafeVarargs
        @Override
        public final Pair<String, File> doInBackground(Pair<String, File>... params) {
            Pair<String, File> urlFile = params[0];
            currentUrl = urlFile.first;
            Context ctx = this.listener.getContext();
            PowerManager pmanager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pmanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            boolean downloadSuccessful = false;
            wakeLock.acquire(); // keep the CPU running while downloading
            try {
                int i = 0;
                // The loop body is empty and each test runs one attempt. Only a false return leads
                // to another attempt, while an IOException leaves the loop at once through the
                // catch below.
                while(i++ < 5 &&
                        !(downloadSuccessful = downloadFile(urlFile.first, urlFile.second)));
                if(!downloadSuccessful) {
                    throw new IOException("download failed after 5 attempts");
                }
            } catch (IOException ex) {
                Log.e("FDTask", "doInBackground >> download failed");
                throw new RuntimeException(ex);
            }
            finally {
                // The lock is released on success and on failure, and a release error is ignored
                // so that it cannot replace the result or the exception.
                try {
                    wakeLock.release();
                } catch(Exception ex) {}
            }
            return new Pair<String,File>(urlFile.first, urlFile.second);
        }

        @Override
        public void onPostExecute(Pair<String, File> result) {
            super.onPostExecute(result);
            listener.onDownloadComplete(result.first, result.second);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onProgressUpdate(Pair<String, Pair<Integer,Integer>>... params) {
            super.onProgressUpdate(params);
            int downloadedBytes = params[0].second.first;
            int totalBytes = params[0].second.second;
            listener.onProgress(params[0].first, downloadedBytes, totalBytes);
        }

        @Override
        public void onFailure(Exception ex) {
            super.onFailure(ex);
            listener.onDownloadFailed(currentUrl, ex);
        }

        private boolean downloadFile(String source, File dest) throws IOException {
            HttpURLConnection downloadConnection = null;
            FileOutputStream out = null;
            InputStream in = null;
            try {
                // Encodes the URL but keeps URL delimiters and '%' so scheme, path, query and existing escapes stay intact.
                URL url = new URL(Uri.encode(source, ":/?&=%#@;+,"));
                downloadConnection = (HttpURLConnection) url.openConnection();
                downloadConnection.setRequestMethod("GET");
                downloadConnection.setDoOutput(false);
                downloadConnection.connect();
                // download the file
                out = new FileOutputStream(dest);
                in = downloadConnection.getInputStream();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int fileLength = downloadConnection.getContentLength();
                int downloadedBytes = 0;
                byte data[] = new byte[4096];
                int count;
                // read returns -1 at end of stream. Each chunk of up to 4096 bytes is written
                // before progress is published.
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                    downloadedBytes += count;
                    // fileLength is -1 when the server sends no length, so the total a listener
                    // receives can be below the downloaded count.
                    publishProgress(new Pair<String, Pair<Integer,Integer>>(source, new Pair<Integer,Integer>(downloadedBytes, fileLength)));
                }
                boolean downloadSuccessful = true;
                // anything but an MD5 file under 4 MiB counts as a failed download
                if(!dest.getPath().endsWith("MD5")
                        && downloadedBytes < 1024*1024*4) {
                    // Example: a 3,000,000-byte file named data.bin is under 4,194,304 bytes, so
                    // it is deleted and this attempt returns false, which triggers a retry.
                    dest.delete();
                    downloadSuccessful = false;
                }
                return downloadSuccessful;
            }
            finally {
                // An IOException from close propagates out of downloadFile and ends all remaining
                // attempts.
                if(in != null) in.close();
                if(out != null) out.close();
                if(downloadConnection != null) downloadConnection.disconnect();
            }
        }

    }

}
