/*
 * Works out which level media files must be fetched: for each level from 2 up to a given maximum
 * it lists the image and audio folders, deletes files that are unknown, out of range or fail their
 * stored MD5, and names the files to download with sizes and URLs. startScan runs a ScanTask whose
 * DownloadResult goes to a ResultRelay, which keeps the outcome and forwards it to the current
 * listener, including one attached later through setListener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseBooleanArray;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaLibrary {

    private final Context context;
    private int maxLevel;
    /**
     * Relay of the newest scan. ScanTask holds it only weakly, so this field keeps it alive; an
     * older scan still running has only that weak link to its own relay, so its outcome may be
     * lost.
     */
    private ResultRelay relay;

    public MediaLibrary(Context context) {
        this.context = context;
        maxLevel = 1;
    }

    /**
     * Does nothing before the first scan. Otherwise it hands the newest scan to this listener; if
     * that scan already finished and this listener has not had its outcome, the outcome is posted
     * to it.
     */
    public void setListener(DownloadListener listener) {
        if (relay != null)
        {
            relay.setListener(listener);
        }
    }

    /**
     * The argument reaches scan as params[0] and bounds the levels checked, 2 through maxLevel; it
     * must stay at 3 or below, the last row of the size tables.
     */
    public void startScan(int maxLevel, DownloadListener listener) {
        relay = new ResultRelay(listener);
        ScanTask conductor = new ScanTask(context, relay);
        // Marked before execute, so an outcome that arrives finds the relay already in EHS_LOADING
        // with notified cleared.
        relay.markLoading();
        conductor.execute(maxLevel);
    }

    /**
     * Null before the first scan, while the newest scan runs, or when it failed.
     */
    public DownloadResult getResult() {
        if (relay != null) {
            return relay.getResult();
        }
        else {
            return null;
        }
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static interface DownloadListener {
        void onFilesToDownloadFound(DownloadResult result);
        void onFilesToDownloadException(Exception exception);
    }

    /**
     * Outcome of one scan. The download lists hold only the files flagged for fetching, while
     * allPaths and allLevels hold every file considered; within each group, index i of one list
     * describes the same file as index i of the others.
     */
    public static final class DownloadResult {
        private List<String> downloadPaths;
        private List<String> downloadUrls;
        private List<Integer> downloadSizes;
        private List<Integer> downloadLevels;
        private SparseBooleanArray levelFlags;
        private List<String> allPaths;
        private List<Integer> allLevels;
        /**
         * ESS_ERROR goes with ESS_NO_STORAGE_FOUND; ESS_DOWNLOAD means the flagged sizes sum above
         * 0, and resultStatus then reports ESS_NO_SPACE if the free space check failed.
         */
        private final DownloadStatus status;
        private final ResultStatus resultStatus;

        public static enum ResultStatus {
            ESS_OK,
            ESS_NO_SPACE,
            ESS_NO_STORAGE_FOUND
        }

        public static enum DownloadStatus {
            ESS_OK,
            ESS_DOWNLOAD,
            ESS_ERROR
        }

        /**
         * Takes one entry per file in every list, in scan order; the download flags choose which
         * entries are copied. allLevels is left out of the size check but read at every index, so
         * it must be at least as long as allPaths.
         */
        public DownloadResult(List<String> allPaths, List<Integer> allLevels,
                              List<String> downloadUrls, List<Integer> filesizes,
                              List<Boolean> download, SparseBooleanArray levelFlags,
                              DownloadStatus status, ResultStatus resultStatus) {

            this.status = status;
            this.resultStatus = resultStatus;

            int numFiles = allPaths.size();
            if (downloadUrls.size() != numFiles
                    || filesizes.size() != numFiles
                    || download.size() != numFiles) {
                throw new IllegalArgumentException("list sizes don't match");
            }

            this.downloadPaths = new ArrayList<String>();
            this.downloadUrls = new ArrayList<String>();
            this.downloadSizes = new ArrayList<Integer>();
            this.downloadLevels = new ArrayList<Integer>();

            this.allPaths = new ArrayList<String>();
            this.allLevels = new ArrayList<Integer>();

            for (int i = 0; i < numFiles; i++) {
                if (download.get(i)) {
                    this.downloadPaths.add(allPaths.get(i));
                    this.downloadUrls.add(downloadUrls.get(i));
                    this.downloadSizes.add(filesizes.get(i));
                    this.downloadLevels.add(allLevels.get(i));
                }

                this.allPaths.add(allPaths.get(i));
                this.allLevels.add(allLevels.get(i));
            }

            this.levelFlags = levelFlags;
        }

        public int downloadCount() {
            if (downloadPaths == null) {
                return 0;
            }
            else {
                return this.downloadPaths.size();
            }
        }

        /**
         * Like the other indexed getters, an index outside the list gives null, 0 or -1 instead of
         * throwing.
         */
        public String downloadPath(int fileIndex) {
            if (downloadPaths != null &&
                    fileIndex >= 0 && fileIndex < downloadPaths.size()) {

                return downloadPaths.get(fileIndex);
            }
            else {
                return null;
            }
        }

        public String downloadUrl(int fileIndex) {
            if (downloadUrls != null &&
                    fileIndex >= 0 && fileIndex < downloadUrls.size()) {

                return downloadUrls.get(fileIndex);
            }
            else {
                return null;
            }
        }

        /**
         * The checksum lies beside the file on the server at the same URL plus .md5, e.g.
         * .../Images/data2_2.jpg.md5.
         */
        public String downloadMd5Url(int fileIndex) {
            if (downloadUrls != null &&
                    fileIndex >= 0 && fileIndex < downloadUrls.size()) {

                return downloadUrls.get(fileIndex) + ".md5";
            }
            else {
                return null;
            }
        }

        public int downloadSize(int fileIndex) {
            if (downloadSizes != null &&
                    fileIndex >= 0 && fileIndex < downloadSizes.size()) {

                return downloadSizes.get(fileIndex);
            }
            else {
                return 0;
            }
        }

        public int downloadLevel(int fileIndex) {
            if (downloadLevels != null &&
                    fileIndex >= 0 && fileIndex < downloadLevels.size()) {

                return downloadLevels.get(fileIndex);
            }
            else {
                return -1;
            }
        }

        /**
         * True when no file still to fetch has this level or a lower one. Example: files to fetch
         * only at level 3 give true for 2 and false for 3.
         */
        public boolean isLevelComplete(int level) {
            boolean result = true;
            for (int fileLevel : this.downloadLevels){
                if (fileLevel <= level) {
                    result = false;
                    break;
                }
            }

            return result;
        }

        /**
         * Level 1 is never scanned, so it counts as present. From level 2 up every flag must be
         * set; SparseBooleanArray answers false for a level it does not hold, so asking past the
         * scanned maximum gives false.
         */
        public boolean hasAllLevelsUpTo(int level) {

            if (level == 1) {
                return true;
            }
            else if (levelFlags == null) {
                return false;
            }
            else {
                boolean result = true;
                for (int i = 2; i <= level; i++) {
                    result = result && levelFlags.get(i);
                }
                return result;
            }
        }

        /**
         * Counts every file considered, including placeholder names added for levels with no data
         * file, not just the ones to fetch.
         */
        public int totalCount() {
            if (allPaths == null) {
                return 0;
            }
            else {
                return this.allPaths.size();
            }
        }

        public String totalPath(int fileIndex) {
            if (allPaths != null &&
                    fileIndex >= 0 && fileIndex < allPaths.size()) {

                return allPaths.get(fileIndex);
            }
            else {
                return null;
            }
        }

        /**
         * Matches searchFor as a plain substring of the full path, folder included, among files of
         * exactly this level; e.g. ".mp3" picks the audio files.
         */
        public List<String> findPaths(String searchFor, int level) {
            if (allPaths == null) {
                return null;
            }
            else {
                List<String> result = new ArrayList<String>();
                for (int i = 0; i < allPaths.size(); i++) {
                    if (allLevels.get(i) == level) {
                        String path = allPaths.get(i);
                        if (path.contains(searchFor)) {
                            result.add(path);
                        }
                    }
                }
                return result;
            }
        }

        public DownloadStatus getStatus() {
            return this.status;
        }

        public ResultStatus getResultStatus() {
            return this.resultStatus;
        }
    }

    /**
     * doInBackground hands its parameters to scan, whose first value is the highest level;
     * onPostExecute and onFailure forward the outcome only while the weakly held listener, the
     * library's relay, is still alive.
     */
    static class ScanTask
            extends BackgroundTask<Integer, Integer, DownloadResult> {
        private final Context context;
        private final WeakReference<DownloadListener> listenerRef;
        /**
         * Paths gathered while the folders are read and deleted at the end of scan; since the
         * folders are listed per level, one path may be added twice and the repeated delete finds
         * nothing.
         */
        private final List<String> toDelete;

        public ScanTask(Context context, DownloadListener listener)
        {
            this.context = context;
            this.listenerRef = new WeakReference<DownloadListener>(listener);
            this.toDelete = new ArrayList<String>();
        }

        @Override
        public DownloadResult doInBackground(Integer... params2) {
            return scan(params2);
        }

        @Override
        public void onPostExecute(DownloadResult files) {
            super.onPostExecute(files);
            if (listenerRef.get() != null) {
                listenerRef.get().onFilesToDownloadFound(files);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            this.updateProgress(progress);
        }

        public void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            if (listenerRef.get() != null) {
                listenerRef.get().onFilesToDownloadException(exception);
            }
        }

        /**
         * Always returns a result: folders that cannot be made are reported as ESS_ERROR with
         * ESS_NO_STORAGE_FOUND and empty lists rather than as an exception.
         */
        public DownloadResult scan(Integer... params) {

            int maxLevel = params[0];

            ArrayList<String> downloadPaths = new ArrayList<String>();
            ArrayList<Integer> downloadLevels = new ArrayList<Integer>();
            ArrayList<String> downloadUrls = new ArrayList<String>();
            List<Integer> downloadSizes = new ArrayList<Integer>();
            List<Boolean> download = new ArrayList<Boolean>();
            SparseBooleanArray levelFlags = new SparseBooleanArray();

            DownloadResult.DownloadStatus status = DownloadResult.DownloadStatus.ESS_OK;
            DownloadResult.ResultStatus resultStatus = DownloadResult.ResultStatus.ESS_OK;

            File imgDir = AppUtils.getExternalDir(GameConstants.IMAGE_DIR, context);
            File audDir = AppUtils.getExternalDir(GameConstants.AUDIO_DIR, context);

            // If either external folder is unavailable both switch to internal storage, so images
            // and audio always share one storage.
            if (imgDir == null || audDir == null) {
                imgDir = AppUtils.getInternalDir(GameConstants.IMAGE_DIR, context);
                audDir = AppUtils.getInternalDir(GameConstants.AUDIO_DIR, context);
            }

            imgDir.mkdirs();
            audDir.mkdirs();

            if (imgDir.isDirectory() && audDir.isDirectory()) {
                status = DownloadResult.DownloadStatus.ESS_OK;

                collectFiles(imgDir, audDir, maxLevel,
                        downloadPaths, downloadLevels, downloadSizes,
                        downloadUrls, download, levelFlags);

                // Status follows the sum of table sizes, not the count, so a flagged file whose
                // table size is 0 leaves status at ESS_OK while downloadCount is above 0.
                int totalSize = 0;
                for (int i = 0; i < download.size(); i++) {
                    if (download.get(i)) {
                        totalSize += downloadSizes.get(i);
                    }
                }

                if (totalSize > 0) {
                    status = DownloadResult.DownloadStatus.ESS_DOWNLOAD;

                    // Free space is checked only at the image folder, for the sum of both kinds.
                    if (AppUtils.hasFreeSpace(imgDir.getPath(), totalSize)) {
                        resultStatus = DownloadResult.ResultStatus.ESS_OK;
                    }
                    else {
                        resultStatus = DownloadResult.ResultStatus.ESS_NO_SPACE;
                    }
                }
                else {
                    resultStatus = DownloadResult.ResultStatus.ESS_OK;
                }
            }
            else {
                status = DownloadResult.DownloadStatus.ESS_ERROR;
                resultStatus = DownloadResult.ResultStatus.ESS_NO_STORAGE_FOUND;
            }

            DownloadResult result = new DownloadResult(downloadPaths, downloadLevels,
                    downloadUrls, downloadSizes, download, levelFlags,
                    status, resultStatus);

            // Runs after the folders have been read for every level. A corrupt file deleted here
            // is also flagged for download, so it is fetched again.
            for (String path : this.toDelete) {
                File file = new File(path);
                file.delete();
            }

            return result;
        }

        /**
         * For each level every list receives its files in one fixed order, audio data, audio
         * patches, image data, image patches, which keeps index i on the same file in paths,
         * levels, sizes, flags and URLs.
         */
        private void collectFiles(File imgDir, File audDir, int maxLevel,
                                  List<String> destPaths, List<Integer> levels,
                                  List<Integer> filesizes, List<String> downloadUrls,
                                  List<Boolean> download, SparseBooleanArray levelFlags) {

            String imgPrefix = imgDir.getPath() + File.separator;
            String audPrefix = audDir.getPath() + File.separator;

            // Level 1 is not scanned; with a maximum below 2 every list stays empty.
            for (int level = 2; level <= maxLevel; level++) {

                Pair<List<String>,List<String>> audFiles = listLevel(audDir, level);
                Pair<List<String>,List<String>> imgFiles = listLevel(imgDir, level);

                // With 2 as both bounds only audio data files with suffix 2 survive, e.g.
                // data3_2.mp3, and every audio patch is deleted, since a patch needs a suffix
                // above the lower bound.
                trimFiles(audFiles.first, audFiles.second, audPrefix, 2, true, false);
                // For images the lower bound is the highest data suffix present, at least 1.
                // Example: data2_1.jpg with patch2_2.jpg keeps both; adding data2_2.jpg raises the
                // bound to 2, deleting data2_1.jpg and the patch.
                trimFiles(imgFiles.first, imgFiles.second, imgPrefix, 2, false, true);

                // Records only that data files of both kinds were found after trimming, before any
                // placeholder is added; their checksums are tested later and do not change the
                // flag.
                boolean levelComplete =
                        (audFiles.first.size() > 0 && imgFiles.first.size() > 0);
                levelFlags.put(level, levelComplete);

                // With no data file left, a name with suffix 2 such as data2_2.mp3 is added; it
                // does not exist, so checkUpToDate flags it for download.
                ensureDefault(audFiles.first, audFiles.second, 2, level, ".mp3");
                ensureDefault(imgFiles.first, imgFiles.second, 2, level, ".jpg");

                appendDirPrefix(destPaths, audFiles.first, audPrefix);
                appendDirPrefix(destPaths, audFiles.second, audPrefix);
                appendDirPrefix(destPaths, imgFiles.first, imgPrefix);
                appendDirPrefix(destPaths, imgFiles.second, imgPrefix);

                fillWithLevel(levels, audFiles.first, level);
                fillWithLevel(levels, audFiles.second, level);
                fillWithLevel(levels, imgFiles.first, level);
                fillWithLevel(levels, imgFiles.second, level);

                // Example: data2_2.mp3 at level 2 reads AUDIO_DATA_LEVELS[1][2], which is 30.
                mapLevelIndex(filesizes, audFiles.first, level, AudioConstants.AUDIO_DATA_LEVELS);
                mapLevelIndex(filesizes, audFiles.second, level, AudioConstants.AUDIO_PATCH_LEVELS);
                mapLevelIndex(filesizes, imgFiles.first, level, GameConstants.IMAGE_DATA_LEVELS);
                mapLevelIndex(filesizes, imgFiles.second, level, GameConstants.IMAGE_PATCH_LEVELS);

                checkUpToDate(download, audFiles.first, audPrefix);
                checkUpToDate(download, audFiles.second, audPrefix);
                checkUpToDate(download, imgFiles.first, imgPrefix);
                checkUpToDate(download, imgFiles.second, imgPrefix);

                // Example: data3_2.mp3 gives the base URL plus Audio/it/data3_2.mp3, and
                // patch2_2.jpg the base plus Images/patch2_2.jpg.
                buildUrls(downloadUrls, audFiles.first, "mp3", level, false);
                buildUrls(downloadUrls, audFiles.second, "mp3", level, true);
                buildUrls(downloadUrls, imgFiles.first, "jpg", level, false);
                buildUrls(downloadUrls, imgFiles.second, "jpg", level, true);
            }
        }

        private static void appendDirPrefix(List<String> listToAppend, List<String> curFiles, String dirPrefix) {
            String path;
            for (String file : curFiles) {
                path = dirPrefix + file;
                listToAppend.add(path);
            }
        }

        private static void fillWithLevel(List<Integer> listToFill, List<String> artPatterns, int level) {
            int num = artPatterns.size();
            for (int i=0; i < num; i++) {
                listToFill.add(level);
            }
        }

        /**
         * Row is the level, column the file suffix. A level above 3 maps to row -1 and the read
         * throws ArrayIndexOutOfBoundsException.
         */
        private static void mapLevelIndex(List<Integer> listToFill,
                                          List<String> artPatterns,
                                          int level,
                                          int[][] mapping) {

            int arrayIndex = levelToIndex(level);

            for (String artPattern : artPatterns) {
                int resValue = mapping[arrayIndex][parseLevel(artPattern)];
                listToFill.add(resValue);
            }
        }

        /**
         * The level in the URL path is the scanned level; the suffix is the parsed one and is
         * written only when above 0.
         */
        private static void buildUrls(List<String> listToFill, List<String> fileInfos,
                                      String extension, int level, boolean isPatch)
        {
            for (String fileInfo : fileInfos) {

                String baseUrl = "http://media-cdn.example/";
                if (AppUtils.isLollipopOrLater()) {
                    baseUrl = "https://media-cdn.example/";
                }
                String url = MediaCheckHelper.serverUrl(baseUrl);

                String path = "data";
                if (isPatch) {
                    path = "patch";
                }
                path = path + level;

                int artPattern = parseLevel(fileInfo);
                if (artPattern > 0) {
                    path = path + "_" + artPattern;
                }

                switch (extension) {
                    case "mp3":
                        url = url + "Audio/it/" + path +".mp3";
                        break;
                    case "jpg":
                        url = url + "Images/" + path + ".jpg";
                        break;
                }

                listToFill.add(url);
            }
        }

        private void checkUpToDate(List<Boolean> listToFill,
                                   List<String> curFiles, String dirPrefix) {

            for (int i=0; i < curFiles.size(); i++) {
                boolean downAndValid = isFileValid(curFiles.get(i), dirPrefix);
                listToFill.add(!downAndValid);
            }
        }

        /**
         * A missing file is only flagged. An existing one is deleted and flagged when no MD5 is
         * stored for its name, or its hash cannot be read or differs; a differing hash also blanks
         * the stored value.
         */
        private boolean isFileValid(String fileInfo, String dirPrefix) {

            File file = new File(dirPrefix, fileInfo);
            boolean result;

            if (!file.exists()) {
                result = false;
            }
            else {
                // Stored hashes are keyed by the bare file name, e.g. data2_2.jpg, not by the full
                // path.
                String fileMd5 = AppGlobal
                        .requireInstance().getSettings().getMd5(fileInfo);
                if (fileMd5 == null){
                    result = false;
                    toDelete.add(file.getPath());
                }
                else {
                    try {
                        String localMd5 = AppUtils.fileMd5(file.getPath());
                        if (localMd5 == null || !localMd5.equals(fileMd5)) {
                            // local file corrupt
                            result = false;
                            toDelete.add(file.getPath());

                            // invalidate stored md5 hash
                            AppGlobal.requireInstance().getSettings().setMd5(
                                    fileInfo, "");
                        } else {
                            result = true;
                        }
                    } catch (IOException ex) {
                        // local file problematic
                        result = false;
                        toDelete.add(file.getPath());
                    }
                }
            }

            return result;
        }

        /**
         * Maps levels 1 to 3 onto table rows 0 to 2; any other level gives -1.
         */
        private static int levelToIndex(int level) {
            switch (level) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                default:
                    return -1;
            }
        }

        /**
         * Keeps data files whose suffix lies from minLevel to maxLevel and patches whose suffix
         * lies above minLevel up to maxLevel; the rest are scheduled for deletion and removed in
         * place. With the bounds collectFiles passes, a data name without suffix parses as 0 and
         * is dropped.
         */
        private int trimFiles(List<String> dataFiles, List<String> patchFiles,
                              String dirPrefix,
                              int maxLevel, boolean useMaxAsMin, boolean minAtLeastOne) {

            int minLevel = minAtLeastOne ? 1 : 0;

            if (useMaxAsMin) {
                minLevel = maxLevel;
            }
            else {
                for (String fileInfo : dataFiles) {
                    int level = parseLevel(fileInfo);
                    minLevel = (level > minLevel) ? level : minLevel;
                }
            }

            int removeCount = 0;
            for (int i = 0; i < dataFiles.size(); i++) {
                int level = parseLevel(dataFiles.get(i));
                if (level < minLevel || level > maxLevel) {
                    this.toDelete.add(dirPrefix + dataFiles.get(i));
                    dataFiles.remove(i);
                    // Steps back after a removal so the element shifted into slot i is checked as
                    // well.
                    i--;
                    removeCount++;
                }
            }
            for (int i = 0; i < patchFiles.size(); i++) {
                int level = parseLevel(patchFiles.get(i));
                if (level <= minLevel || level > maxLevel) {
                    this.toDelete.add(dirPrefix + patchFiles.get(i));
                    patchFiles.remove(i);
                    i--;
                    removeCount++;
                }
            }

            return removeCount;
        }

        private static int ensureDefault(List<String> dataFiles, List<String> patchFiles,
                                         int minDataLevel, int level, String extension)
        {
            int addDefault = 0;

            if (dataFiles.size() == 0) {
                addDefault = 1;
                String defaultDataFile = "data" + Integer.toString(level);
                if (minDataLevel >= 1){
                    defaultDataFile = defaultDataFile + "_"
                            + Integer.toString(minDataLevel);
                }
                defaultDataFile += extension;
                dataFiles.add(defaultDataFile);
            }
            else {
                parseLevel(dataFiles.get(0));
            }

            return addDefault;
        }

        /**
         * Reads the folder again for each level. Names of level 1 or above the scanned maximum
         * match the patterns but are never picked, so they are neither deleted nor fetched.
         */
        private Pair<List<String>,List<String>> listLevel(File srcDir, int exactLevel) {

            Pair<List<String>,List<String>> filesLvl = listDir(srcDir);
            List<String> dataLvl = filterByLevel(filesLvl.first, exactLevel, false);
            List<String> patchLvl = filterByLevel(filesLvl.second, exactLevel, false);

            return new Pair<List<String>,List<String>>(dataLvl, patchLvl);
        }

        private Pair<List<String>,List<String>> listDir(File srcDir) {

            String[] fileArray = srcDir.list();
            List<String> dataFiles = new ArrayList<String>();
            List<String> aplyFiles = new ArrayList<String>();

            if (fileArray == null) {
                return new Pair<>(dataFiles, aplyFiles);
            }

            // Names matching neither pattern are scheduled for deletion unless they start with a
            // dot; an unreadable folder gives two empty lists.
            for (String file : fileArray) {
                if (isDataName(file)) {
                    dataFiles.add(file);
                }
                else if (isPatchName(file)) {
                    aplyFiles.add(file);
                }
                else if (!file.startsWith(".")) {
                    // schedule file for deletion
                    this.toDelete.add(srcDir.getPath() + File.separator + file);
                }
            }

            return new Pair<List<String>,List<String>>(dataFiles, aplyFiles);
        }

        /**
         * Examples: data2.mp3 and data2_1.jpg match; data2_.jpg and data2_1.png do not, nor does
         * patch2.jpg as a patch.
         */
        private static boolean isDataName(String name) {
            return name.matches("data\\d+(_\\d+)?(\\.jpg|\\.mp3)");
        }

        private static boolean isPatchName(String name) {
            return name.matches("patch\\d+_\\d+(\\.jpg|\\.mp3)");
        }

        /**
         * Reads the digits after the last underscore: data2_1.jpg gives 1, no underscore gives 0,
         * an underscore without a digit gives -1; the scan stops at the extension's dot.
         */
        private static int parseLevel(String fileInfo) {
            int pos = fileInfo.lastIndexOf('_');
            if (pos >= 0) {
                int len = 0;
                while (Character.isDigit(fileInfo.charAt(pos + 1 + len))) {
                    len++;
                }
                if (len == 0) {
                    return -1;
                }
                else {
                    return Integer.parseInt(fileInfo.substring(pos + 1, pos + 1 + len));
                }
            }
            else {
                return 0;
            }
        }

        /**
         * Takes the level from the digits right after the prefix, e.g. data12_3.jpg is level 12;
         * with minLevel true lower levels are kept as well.
         */
        private static List<String> filterByLevel(List<String> names, int exactLevel, boolean minLevel) {

            List<String> result = new ArrayList<String>();
            int start;
            int level;

            for (String name : names) {
                if (isDataName(name)) {
                    start = "data".length();
                } else if (isPatchName(name)) {
                    start = "patch".length();
                }
                else {
                    continue;
                }

                int len = 0;
                while (Character.isDigit(name.charAt(start+len))) {
                    len++;
                }
                if (len > 0) {
                    level = Integer.parseInt(name.substring(start, start+len));
                    if (level == exactLevel || (minLevel && level < exactLevel)) {
                        result.add(name);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Stores the last outcome of a ScanTask and forwards it, so a listener attached after the scan
     * finished still receives it. The listener is held weakly, so its owner must keep it alive.
     */
    static class ResultRelay implements DownloadListener {

        public enum LoadState {
            EHS_INIT,
            EHS_LOADING,
            EHS_SUCCES,
            EHS_ERROR
        }

        private WeakReference<DownloadListener> listenerRef;
        /**
         * Whether the current listener already has the stored outcome; it stops a second delivery
         * when the same listener is set again.
         */
        private boolean notified;
        private DownloadResult result;
        private Exception error;
        /**
         * EHS_INIT until markLoading, EHS_LOADING during the scan, then EHS_SUCCES or EHS_ERROR
         * from the two callbacks.
         */
        LoadState state;

        public ResultRelay(DownloadListener listener) {
            setListener(listener);
            this.result = null;
            this.state = LoadState.EHS_INIT;
            this.notified = false;
        }

        /**
         * A different listener clears notified; then, if the scan has finished and this listener
         * has not been told, the outcome is posted instead of called, so it arrives after the
         * caller returns.
         */
        public void setListener(final DownloadListener listener) {
            DownloadListener previous = (this.listenerRef != null) ? this.listenerRef.get() : null;
            this.listenerRef = new WeakReference<DownloadListener>(listener);
            if (listener != previous) {
                notified = false;
            }
            if ((state == LoadState.EHS_SUCCES || state == LoadState.EHS_ERROR) &&
                    listener != null && !notified) {
                notified = true;
                // Deliver the already known outcome to the new listener
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getResult() != null) {
                            listener.onFilesToDownloadFound(getResult());
                        }
                        else {
                            listener.onFilesToDownloadException(getError());
                        }
                    }
                });
            }
        }

        public void markLoading() {
            this.notified = false;
            this.state = LoadState.EHS_LOADING;
        }

        public DownloadResult getResult() {
            return result;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public void onFilesToDownloadFound(DownloadResult files) {
            // The outcome is stored before forwarding so getResult and a later setListener see it;
            // with no live listener notified stays false and the next setListener delivers it.
            this.state = LoadState.EHS_SUCCES;
            this.result = files;
            this.error = null;

            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onFilesToDownloadFound(files);
            }
            else {
                this.notified = false;
            }
        }

        @Override
        public void onFilesToDownloadException(Exception exception) {
            // Clearing result makes getResult return null and steers the posted delivery in
            // setListener to the exception.
            this.state = LoadState.EHS_ERROR;
            this.error = exception;
            this.result = null;

            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onFilesToDownloadException(exception);
            }
            else {
                this.notified = false;
            }
        }
    }
}
