/*
 * Static helpers used across the app: list shuffling, file and stream I/O, locale switching with
 * Italian-specific text handling, storage and screen queries, resource lookups that branch on API
 * level, runtime permissions, store and social-page links, ad requests and a support feedback
 * report. The class holds no mutable state; its only field is a constant hex table used by
 * fileMd5. The locale methods share normalizeLanguage, parseLocale and the language code kept in
 * AppGlobal settings. Methods that read AppGlobal.requireInstance() need the app's global instance
 * to exist before they are called. buildFeedbackFields gathers its report from the storage, memory
 * and level helpers defined here.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import zendesk.support.CustomField;

/**
 * Final class with only static members; each method takes everything it needs as arguments or
 * reads it from AppGlobal, so calls can come in any order.
 */
public final class AppUtils {

    /**
     * Lower-case hex digits indexed by a 4-bit value; fileMd5 uses it to turn each digest byte
     * into two characters.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Any exception while building the File leaves it null and yields false, so a bad name reports
     * "missing" rather than throwing.
     */
    public static boolean fileExists(final String _filename) {

        File file = null;

        try {
            file = new File(_filename);
        } catch (Exception ex) {
        }

        return file != null && file.exists();
    }

    /**
     * Copies until read returns 0 or -1 and then flushes; neither stream is closed here, so the
     * caller still owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }

        out.flush();
    }

    /**
     * In-place Fisher–Yates shuffle from the back: for n = 4 the step with i = 1 swaps slot 3 with
     * a random slot in 0..3, i = 2 swaps slot 2 with one in 0..2, and so on. The nested set() call
     * writes array[k] into the random slot and gets back the old value, which it then stores in
     * slot k.
     */
    public static <T> void shuffleList(List<T> array, Random generator) {

        int n = array.size();

        for (int i = 1; i <= n; ++i) {
            int k = n - i;

            array.set(k, array.set(generator.nextInt(k + 1), array.get(k)));
        }
    }

    // Each element gets a random key scaled by its weight; the list is then ordered by that key.
    public static <T> void weightedShuffle(List<T> elements, List<Integer> weights, Random generator) {

        // Pads the caller's weights list in place with 1s until it is as long as elements, so the
        // caller sees the longer list afterwards.
        ensureWeightsSize(weights, elements.size());

        // The field called weight holds the random sort key and the field called index holds the
        // caller's weight; toString prints only the value and that weight.
        final class WeightedItem<U> {
            public U value;
            public float weight;
            public int index;

            public WeightedItem(U v, float w, int idx) {
                value = v;
                weight = w;
                index = idx;
            }

            @Override
            public String toString() {
                return "[" + value.toString() + "," + index + "]";
            }
        }

        List<Integer> randomValues = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            float r11 = generator.nextFloat();
            // A weight of zero or less counts as 1, and a weight w > 0 becomes 1 + w. Example:
            // weight 3 gives a range of 4, and a draw of 0.6 rounds 2.4 to a key of 2, so a larger
            // weight allows larger keys.
            int w = weights.get(i) > 0 ? 1 + weights.get(i) : 1;
            int r = Math.round(r11 * w);

            randomValues.add(r);
        }

        ArrayList<WeightedItem<T>> sortedWeight = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            sortedWeight.add(new WeightedItem<T>(elements.get(i), randomValues.get(i), weights.get(i)));
        }

        // Sorts ascending by key. Keys are whole numbers, so scaling the difference by 100 only
        // keeps its sign, and equal keys return 0; Collections.sort is stable, so those keep their
        // input order.
        Collections.sort(sortedWeight, new Comparator() {
            @Override
            public int compare(Object a1, Object a2) {
                WeightedItem<T> o1 = (WeightedItem<T>) a1;
                WeightedItem<T> o2 = (WeightedItem<T>) a2;
                int wfactor = 100;

                return Math.round((o1.weight - o2.weight) * wfactor);
            }
        });

        // Writes the result back into the caller's list; elements must therefore support clear and
        // add.
        elements.clear();
        for (int i = 0; i < sortedWeight.size(); i++) {
            elements.add(sortedWeight.get(i).value);
        }
    }

    private static void ensureWeightsSize(List<Integer> l, int size) {
        for (int i = l.size(); i < size; ++i) {
            l.add(1);
        }
    }

    /**
     * Shuffles overlapping windows of maxDev items, moving the start by minElems each time, so an
     * item can only travel a limited distance. Example: 10 items with maxDev 4 and minElems 3
     * shuffles slots 0–3 and 3–6. The loop stops at i = 6, and the tail check then shuffles slots
     * 6–9.
     */
    public static <T> void shuffleWindows(List<T> array, int maxDev, int minElems, Random generator) {

        int i = 0;

        // A step of zero would never advance, and a window wider than the list would make subList
        // throw, so both inputs are checked before the loop.
        checkCondition(minElems > 0, "minElems should be > 0");

        checkCondition(maxDev <= array.size(), "maxDev should be <= list.size()");

        do {
            shuffleList(array.subList(i, i + maxDev), generator);

            i += minElems;

        } while (i + maxDev < array.size());

        // The tail after the last full window is shuffled only when at least two items remain; a
        // single item cannot move.
        if (i < array.size() - 1) {
            shuffleList(array.subList(i, array.size()), generator);
        }
    }

    /**
     * Fails with AssertionError, an Error rather than an Exception, so callers that catch
     * Exception do not swallow it.
     */
    private static void checkCondition(boolean condition, String message) {
        if (!condition)
            throw new AssertionError(message);
    }

    /**
     * Removes entries whose referent has been collected. After a removal the index steps back one,
     * so the item that slid into that slot is checked too.
     */
    public static <T> void removeClearedReferences(List<WeakReference<T>> arr) {
        for (int i = 0; i < arr.size(); i++) {
            WeakReference<T> ref = arr.get(i);

            if (ref.get() == null) {
                arr.remove(i);
                i--;
            }
        }
    }

    public static void setViewEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    /**
     * Disables the content view and also sets FLAG_NOT_TOUCHABLE on the window, so touches are
     * blocked at both the view level and the window level. Passing true clears both again; a null
     * activity is ignored.
     */
    public static void setActivityTouchable(Activity a, boolean enabled) {

        if (a == null)
            return;

        View content = a.findViewById(android.R.id.content);

        if (content != null) {
            content.setEnabled(enabled);
        }

        if (!enabled) {
            a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Streams the file through MD5 in 4 KB chunks and returns 32 lower-case hex characters. It
     * returns an empty string if the platform has no MD5, and it throws IOException if the file
     * can't be opened or read.
     */
    public static String fileMd5(String _file) throws IOException {

        InputStream inputStream;
        byte[] buffer = new byte[4096];
        MessageDigest md5;
        int numRead;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        inputStream = new FileInputStream(_file);
        do {
            numRead = inputStream.read(buffer);

            if (numRead == -1)
                break;

            md5.update(buffer, 0, numRead);

        } while (true);

        byte[] md5Bytes = md5.digest();

        StringBuilder sb = new StringBuilder(32);
        for (byte b : md5Bytes) {
            // Each byte gives two hex digits, high nibble first. Masking with 0x0f undoes the sign
            // extension of negative bytes, so byte 0xA3 yields "a3".
            sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }

        inputStream.close();

        return sb.toString();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The regular price shown struck through beside an offer: padded with a space on each side so
     * the strike line runs past the figures, empty when the store gave no price.
     */
    public static String formatPrice(String price) {
        return price == null || price.isEmpty() ? "" : " " + price + " ";
    }

    public static boolean isLandscape(Context context) {
        if (context != null)
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        else
            return false;
    }

    /**
     * Applies the language saved in settings to this activity's resources. Nothing changes if no
     * language is stored or the inventory has no Category with that name. The Category's enabled
     * flag decides right-to-left layout.
     */
    public static void applyAppLocale(Activity activity) {
        String language = AppGlobal.requireInstance().getSettings().getLangCode();
        Category cat = Category.CategoryHelper.findByName(AppGlobal.requireInstance().getStorage().getInventory(), language);

        if (language == null || cat == null)
            return;

        // Lower-cased with Locale.US so the result does not depend on the device's own locale
        // rules.
        String lang = language.toLowerCase(Locale.US);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        Locale locale = parseLocale(normalizeLanguage(lang));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);

            boolean isRTL = cat.enabled;

            // On exactly API 17 the code forces left-to-right layout and English, whatever
            // language was chosen.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isRTL = false;
                locale = parseLocale("en");
            }

            applyLayoutDirection(activity, conf, locale, isRTL);
        } else {
            conf.locale = locale;
        }

        // Pushes the new configuration into the shared Resources, then calls
        // onConfigurationChanged so the activity can react without being recreated.
        resources.updateConfiguration(conf, dm);
        activity.onConfigurationChanged(conf);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void applyLayoutDirection(Activity a, Configuration cfg, Locale l, boolean isRTL) {
        a.getWindow().getDecorView().setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        cfg.setLayoutDirection(l);
    }

    /**
     * Accepts a bare language such as "it", or "ll_CC" where the country is taken from characters
     * 3–4: "zh_cn" becomes Locale("zh", "cn"). Strings shorter than 2 characters give null.
     */
    private static Locale parseLocale(final String localeString) {

        if (localeString.length() < 2)
            return null;

        if (localeString.length() == 2)
            return new Locale(localeString);
        else
            return new Locale(localeString.substring(0, 2), localeString.substring(3, 5));
    }

    /**
     * Maps the app's short codes to language_country forms: "zh" to "zh_CN", "tw" to "zh_TW", "br"
     * to "pt_BR". Any other code, and null, comes back unchanged.
     */
    private static String normalizeLanguage(String lang) {

        if (lang == null)
            return null;

        if (lang.equals("zh"))
            lang = "zh_CN";
        else if (lang.equals("tw"))
            lang = "zh_TW";
        else if (lang.equals("br"))
            lang = "pt_BR";

        return lang;
    }

    public static String toLowerItalian(final String str) {
        return str.toLowerCase(new Locale(normalizeLanguage("it")));
    }

    /**
     * Looks up a string in Italian through a separate Resources built on a copy of the context's
     * configuration, so the context's own configuration object is not edited.
     */
    public static String getItalianString(Context ctx, Integer id) {

        String res = "";

        try {
            Configuration conf = new Configuration(ctx.getResources().getConfiguration());
            Locale locale = new Locale("it");

            conf.locale = locale;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            Resources resources = new Resources(ctx.getAssets(), metrics, conf);

            try {
                res = resources.getString(id);
            } finally {
                // The finally block reapplies the context's current configuration to its own
                // Resources after the lookup, whether the lookup worked or not.
                ctx.getResources().updateConfiguration(ctx.getResources().getConfiguration(), ctx.getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
        }

        // Any failure leaves the result as an empty string; the result is then lower-cased with
        // Italian rules.
        return toLowerItalian(res);
    }

    public static String toLowerCurrent(final String str) {
        return str.toLowerCase(currentLocale());
    }

    /**
     * Falls back to "en" when no language is saved. The whole normalized code, such as "pt_BR", is
     * passed as the language argument of Locale.
     */
    public static Locale currentLocale() {

        String language = AppGlobal.requireInstance().getSettings().getLangCode();
        String lang = language == null ? "en" : language;

        lang = normalizeLanguage(lang);

        return new Locale(lang);
    }

    public static Locale getItalianLocale() {
        return new Locale(normalizeLanguage("it"));
    }

    /**
     * Inverse of normalizeLanguage for the app's codes: "pt_BR" gives "br" and "zh_TW" gives "tw".
     * Anything else is cut to its first two letters, so "zh_CN" gives "zh". It returns null for
     * null input or input shorter than 2.
     */
    public static String shortLanguageCode(String lang) {
        if (lang == null || lang.length() < 2)
            return null;

        if (lang.equals("pt_BR"))
            lang = "br";
        else if (lang.equals("zh_TW"))
            lang = "tw";

        return lang.substring(0, 2).toLowerCase(Locale.US);
    }

    /**
     * Storage functions
     **/
    private static long getAvailableStorageMb(String path) {
        // Free bytes are available blocks times block size, divided by 1 MiB with truncation:
        // 1,000,000 blocks of 4096 bytes gives 3906 MB. A null or empty path reports 0.
        if (path == null || path.isEmpty())
            return 0;

        StatFs stat = new StatFs(path);
        long avaliable = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            avaliable = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
        } else {
            // Before API 18 the block count is cast to long before multiplying, so large volumes
            // do not overflow int.
            avaliable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }

        return avaliable / (1024 * 1024);
    }

    /**
     * Same calculation as getAvailableStorageMb but with the total block count, truncated to whole
     * MiB.
     */
    private static long getTotalStorageMb(String path) {
        if (path == null || path.isEmpty())
            return 0;

        StatFs stat = new StatFs(path);
        long total = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = (stat.getBlockCountLong() * stat.getBlockSizeLong());
        } else {
            total = (long) stat.getBlockCount() * stat.getBlockSize();
        }

        return total / (1024 * 1024);
    }

    /**
     * Strictly greater free space is required: exactly requiredMb free returns false, and a null
     * path always fails because it reports 0.
     */
    public static boolean hasFreeSpace(String path, int requiredMb) {
        return requiredMb < getAvailableStorageMb(path);
    }

    /**
     * getExternalFilesDir can return null when shared storage is unavailable; the directory is
     * then neither created nor marked, and the caller receives null.
     */
    public static File getExternalDir(String name, Context context) {
        File dir = context.getExternalFilesDir(name);

        if (dir != null) {
            dir.mkdirs();
            createNoMediaFile(dir.getPath());
        }
        return dir;
    }

    /**
     * Creates the named folder under the app's private files directory and adds a .nomedia marker.
     * The directory is returned even if mkdirs fails.
     */
    public static File getInternalDir(String name, Context context) {
        File dir = new File(context.getFilesDir(), name);

        dir.mkdirs();
        createNoMediaFile(dir.getPath());

        return dir;
    }

    /**
     * The empty .nomedia file tells the Android media scanner to skip the folder. A failure to
     * create it is ignored.
     */
    private static void createNoMediaFile(String filePath) {
        File file = new File(filePath, ".nomedia");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {

            }
        }
    }

    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    /**
     * Reads to end of stream in 4 KB chunks. It returns null on any IOException and does not close
     * the input stream.
     */
    static byte[] readAllBytes(InputStream in) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        try {
            int bytesRead;

            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1)
                os.write(buffer, 0, bytesRead);

            os.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return os.toByteArray();
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing can open the URI; this method
     * does not catch it.
     */
    public static void openUrl(String url, Context c) {
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showToast(Activity a, String text, boolean longerDuration) {

        Toast toast = Toast.makeText(a, text, longerDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * NFD splits each accented letter into a base letter plus combining marks, and the regex
     * deletes the marks: "è" becomes "e".
     */
    public static String removeAccents(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    // Search form of Italian text: lower case without accents, so "Città" finds "citta".
    public static String toAscii(String value) {
        return removeAccents(toLowerItalian(value));
    }

    // Trims and collapses runs of white space, so the result can be shorter than the text.
    public static String cleanText(String value) {
        return value.trim().replaceAll("\\s+", " ");
    }

    /**
     * Switches the view to a software layer only below API 18 and only when HWAState is true;
     * otherwise the view is left as it is.
     */
    public static void setLayerTypeIfLegacy(View v, boolean HWAState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (HWAState)
                v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void disableViewHWA(View v) {
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Draws overlayColor over primaryColor using the overlay's alpha; the primary color's alpha is
     * ignored and the result is always opaque. Example: 50% red (alpha 128) over white keeps red
     * at 255 and brings green and blue to about 127.
     */
    public static int blendColors(int primaryColor, int overlayColor) {

        // The unsigned shift gives an alpha from 0 to 255 even when the color int is negative.
        int a = overlayColor >>> 24;
        float f1 = a * 1.0f / 255.0f;
        float f2 = 1.0f - f1;

        int r1 = Color.red(overlayColor);
        int g1 = Color.green(overlayColor);
        int b1 = Color.blue(overlayColor);

        int r2 = Color.red(primaryColor);
        int g2 = Color.green(primaryColor);
        int b2 = Color.blue(primaryColor);

        int newR = (int) (f1 * r1 + f2 * r2);
        int newG = (int) (f1 * g1 + f2 * g2);
        int newB = (int) (f1 * b1 + f2 * b2);

        return Color.argb(0xFF, newR, newG, newB);
    }

    /**
     * Keeps only the screen-size bits of screenLayout; isLargeScreen then treats both LARGE and
     * XLARGE as large.
     */
    public static int getScreenLayoutSize(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeScreen(Context context) {
        return getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Coordinates are local to the view. overdraw widens the hit area by that many pixels on every
     * side; the right and bottom edges are exclusive.
     */
    public static boolean isPointInView(View v, float x, float y, float overdraw) {
        return x >= -overdraw && y >= -overdraw && x < v.getWidth() + overdraw && y < v.getHeight() + overdraw;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setLetterSpacing(TextView tv, float value) {
        tv.setLetterSpacing(value);
    }

    /**
     * From API 23 the two-argument getColor is called with a null theme; older versions use the
     * one-argument form.
     */
    @SuppressLint("NewApi")
    public static int getColorCompat(Context c, int id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getResources().getColor(id, null);
        } else {
            return c.getResources().getColor(id);
        }
    }

    @SuppressLint("NewApi")
    public static int getResourceColor(Resources r, int id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return r.getColor(id, null);
        } else {
            return r.getColor(id);
        }
    }

    /**
     * Returns null for a null context; otherwise it picks the call by API level in the same way as
     * getColorCompat.
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawableCompat(Context c, int id) {

        if (c == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getResources().getDrawable(id, null);
        } else {
            return c.getResources().getDrawable(id);
        }
    }

    @SuppressLint("NewApi")
    public static Drawable getResourceDrawable(Resources r, int id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return r.getDrawable(id, null);
        } else {
            return r.getDrawable(id);
        }
    }

    /**
     * Returns the current grant state right away. When it is not granted, the request goes out
     * with request code 1 and the answer arrives later in the activity's
     * onRequestPermissionsResult. Only the write permission is checked, though both are requested.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean requestStoragePermission(final Activity activity) {
        final String[] params = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = res == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, params, 1);
        }

        return hasPermission;
    }

    /**
     * When not granted, an explanation dialog is shown first and the system request, with request
     * code 2, starts only when that dialog is dismissed. The method itself returns false straight
     * away.
     */
    public static boolean requestAccountsPermission(final FragmentActivity activity) {
        final String[] params = new String[]{Manifest.permission.GET_ACCOUNTS};
        int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);
        boolean hasPermission = res == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            MessageDialog dialog = MessageDialog.show(activity, MessageDialog.MessageType.MDT_MESSAGE,
                    activity.getString(R.string.accounts_permission_message_title),
                    activity.getString(R.string.accounts_permission_message_message), -1);

            dialog.setDismissListener(new MessageDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    ActivityCompat.requestPermissions(activity, params, 2);
                }
            });
        }

        return hasPermission;
    }

    public static boolean hasStoragePermission(Activity activity) {
        int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = res == PackageManager.PERMISSION_GRANTED;

        return hasPermission;
    }

    /**
     * Opens the store app chosen by the build flavor. If no app handles that URI, it falls back to
     * the store's web page; flavors other than these two do nothing.
     */
    public static void rateApp(Activity activity) {

        final Context ctx = activity.getApplicationContext();
        final String packageName = ctx.getPackageName();

        try {
            if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_GOOGLE) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } else if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_AMAZON) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)));
            }
        } catch (ActivityNotFoundException ex) {
            if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_GOOGLE) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.italian", activity);
            } else if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_AMAZON) {
                openUrl("http://www.amazon.com/gp/mas/dl/android?p=" + packageName, activity);
            }
        }
    }

    /**
     * Uses the store id from the flavor's string resource and does nothing when it is empty. Any
     * exception, including a missing store app, opens the web page instead.
     */
    public static void openStorePage(Context context) {
        if (context == null)
            return;

        try {
            String storeId = context.getString(R.string.flavor_store_id);

            if (storeId.isEmpty())
                return;

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeId)));

        } catch (Exception e) {
            openUrl("https://play.google.com/store/apps/details?id=com.example.italian", context);
        }
    }

    /**
     * The web fallback is chosen from BuildFlavor.storeUrls by the flavor's ordinal, so that array
     * must line up with the FlavorType order.
     */
    public static void openPublisherPage(Activity activity) {
        try {
            if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_GOOGLE) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
            } else if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_AMAZON) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.example.english&showAll=1")));
            }
        } catch (ActivityNotFoundException ex) {
            openUrl(BuildFlavor.storeUrls[BuildFlavor.flavorType.ordinal()], activity);
        }
    }

    /**
     * A BitmapDrawable with a bitmap returns that bitmap itself, not a copy. Any other drawable is
     * drawn into a new ARGB_8888 bitmap the size of its intrinsic dimensions.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are changed to fill the new bitmap; this stays set on the drawable
        // after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * From API 24 it passes FROM_HTML_MODE_LEGACY, so the output matches the older one-argument
     * form.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * Builds one Zendesk custom field whose text describes the app, game progress, user settings
     * and device, for attaching to a support request.
     */
    public static List<CustomField> buildFeedbackFields(Context context) {
        List<CustomField> feedbackFields = new ArrayList<>();

        Pair<Integer, Integer> memoryPair = getMemoryPair(context);

        // Formatted with Locale.US so numbers and booleans always use ASCII digits and English
        // words. The first RAM line is this process's Java heap in KB; the device RAM line comes
        // from ActivityManager in MB.
        String description = String.format(Locale.US,
                "#Application\n" +
                "-Identifier: %s\n" +
                "-Version: %s\n" +
                "-RAM: free %dKB, total %dKB\n" +
                "\n" +
                "#Games\n" +
                "-Current Level: %s\n" +
                "-Unlocked Level: %s\n" +
                "-Flowers: [%d, %d, %d]\n" +
                "\n" +
                "#User\n" +
                "-Native Language: %s\n" +
                "-FB Like: %b\n" +
                "-Sound: %b\n" +
                "-Notifications: %b\n" +
                "-Logged in: %s\n" +
                "-Premium purchased: %b\n" +
                "-Remove Ads purchased: %b\n" +
                "\n" +
                "#Device\n" +
                "-OS: android %s \n" +
                "-SDK: %d\n" +
                "-Locale: %s\n" +
                "-Manufacturer: %s\n" +
                "-Model: %s (%s)\n" +
                "-RAM: free %dMB, total %dMB\n" +
                "-Storage: free %dMB, total %dMB",
                context.getPackageName(),
                AppGlobal.requireInstance().getAppVersion(),
                Runtime.getRuntime().freeMemory() / 1024,
                Runtime.getRuntime().totalMemory() / 1024,
                getLevelDescription(AppGlobal.requireInstance().getSettings().getDifficulty()),
                getLevelDescription(AppUtils.countUnlockedLevels(3, false)),
                AppGlobal.requireInstance().getScoreTracker().getCount(1),
                AppGlobal.requireInstance().getScoreTracker().getCount(2),
                AppGlobal.requireInstance().getScoreTracker().getCount(3),
                AppGlobal.requireInstance().getSettings().getLangCode(),
                AppGlobal.requireInstance().getSettings().isFbLiked(),
                AppGlobal.requireInstance().getSettings().isSoundOn(),
                !AppGlobal.requireInstance().getSettings().isNotificationOptout(),
                AppGlobal.requireInstance().getSavedGames().getAccountName() + " [" + AppGlobal.requireInstance().getSettings().getFirstApplicationStart() + "] ",
                AppGlobal.requireInstance().getProgressTracker().getPremiumState() == PurchaseManager.PremiumState.IPS_PURCHASED,
                AppGlobal.requireInstance().getProgressTracker().getRemoveAdsState() == PurchaseManager.RemoveAdsState.IRS_PURCHASED,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                getSystemLocaleString(),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.PRODUCT,
                memoryPair.first,
                memoryPair.second,
                getAvailableStorageMb(Environment.getRootDirectory().getAbsolutePath()),
                getTotalStorageMb(Environment.getRootDirectory().getAbsolutePath())
        );

        // The field id is a fixed value that identifies where the text goes on the Zendesk side.
        CustomField feedbackField = new CustomField(31125749L, description);
        feedbackFields.add(feedbackField);

        return feedbackFields;
    }

    /**
     * Available and total device memory in MiB, with the division truncating before the rounding
     * call. Total stays -1 below API 16.
     */
    private static Pair<Integer, Integer> getMemoryPair(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        Integer availableMb = Math.round(memoryInfo.availMem / 1048576);
        Integer totalMb = -1;
        if (Build.VERSION.SDK_INT >= 16) {
            totalMb = Math.round(memoryInfo.totalMem / 1048576);// memoryInfo.totalMem only available in Android4.1(API16) or later.
        }

        return new Pair<>(availableMb, totalMb);
    }

    /**
     * Reads the system Resources, so it reports the device locale rather than any language set by
     * applyAppLocale.
     */
    private static String getSystemLocaleString() {
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        else
            locale = Resources.getSystem().getConfiguration().locale;

        return locale.toString();
    }

    /**
     * Maps 1, 2 and 3 to English names; any other value gives an empty string.
     */
    public static String getLevelDescription(int l) {
        String res = "";

        switch (l) {
            case 1:
                res = "Beginner";
                break;
            case 2:
                res = "Intermediate";
                break;
            case 3:
                res = "Advanced";
                break;
        }

        return res;
    }

    /**
     * Level 1 always counts as unlocked, and the count then rises while the next level passes the
     * check, up to numLevels. With slangs the check is that single next level; otherwise every
     * level up to it must be present. Example: numLevels 3 and hasAllLevelsUpTo(2) true but (3)
     * false gives 2. No download result gives 1.
     */
    public static int countUnlockedLevels(int numLevels, boolean slangs) {

    // check for completed levels
    int level = 1;
    MediaLibrary.DownloadResult result = AppGlobal.requireInstance().getServerClient().getResult();

    if (result != null) {
        do {
            if (level >= numLevels)
                break;

            if (slangs) {
                if (result.isLevelComplete(level + 1))
                    level++;
                else
                    break;
            } else {
                if (result.hasAllLevelsUpTo(level + 1))
                    level++;
                else
                    break;
            }
        } while (true);
    }

        return level;
    }

    /**
     * Returns the localized label for levels 1 to 3.
     */
    public static String getLevelLabel(Context c, int level) {
        Integer res = 0;

        switch (level) {
            case 1:
                res = R.string.level_label_1;
                break;
            case 2:
                res = R.string.level_label_2;
                break;
            case 3:
                res = R.string.level_label_3;
                break;
        }

        return c.getString(res);
    }

    /**
     * Looks up the "it" entry in the inventory and returns null when none is found.
     */
    public static Category getItalianConfig() {
        return Category.CategoryHelper.findByName(AppGlobal.requireInstance().getStorage().getInventory(), "it");
    }

    /**
     * Divides by the display density: at density 2.0, 48 px is 24 dp. dpToPx below does the
     * reverse.
     */
    public static float pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dp = px / displayMetrics.density;
        return dp;
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float px = dp * displayMetrics.density;
        return px;
    }

    /**
     * Checks the resource configuration's direction, while isActivityRtl checks the window's decor
     * view, which applyLayoutDirection sets. Both return false below API 17.
     */
    public static boolean isRtl(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return v.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        else
            return false;
    }

    public static boolean isActivityRtl(final Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return a.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        else
            return false;
    }

    /**
     * Only right-to-left activities get the mirrored transition; left-to-right ones keep the
     * default animation.
     */
    public static void animateForward(final Activity activity) {
        if (AppUtils.isActivityRtl(activity)) {
            activity.overridePendingTransition(R.anim.activity_forward_right_in, R.anim.activity_forward_right_out);
        }
    }

    public static void animateBackward(final Activity activity) {
        if (AppUtils.isActivityRtl(activity)) {
            activity.overridePendingTransition(R.anim.activity_back_right_in, R.anim.activity_back_right_out);
        }
    }

    /**
     * Posts a startTutorial call on a Handler tied to the calling thread's Looper, so it must be
     * called from a thread that has one, such as the main thread. Delay: 1500 ms when long, 1000
     * ms when delayed, otherwise 0.
     */
    public static void showInterstitialDelayed(final Activity activity, final Tutorial.ActivityType area,
                                               final Tutorial.TutorialListener listener, boolean delayed, boolean longDelay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AppGlobal.requireInstance().getLessonManager().startTutorial(activity, area, listener);
            }
        }, delayed ? 500 * (longDelay ? 3 : 2) : 0);
    }

    public static void showInterstitial(final Activity activity, final Tutorial.ActivityType area,
                                        final Tutorial.TutorialListener listener, boolean delayed) {

        showInterstitialDelayed(activity, area, listener, delayed, false);
    }

    /**
     * Starts MainActivity in a new task, passing the given intent as the "KRI" extra, finishes the
     * calling activity if there is one, and then exits the process. The launch is requested before
     * exit(0), which never returns.
     */
    public static void restartApp(final Context context, final Intent kriIntent) {

        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("KRI", kriIntent);

        context.startActivity(i);

        if (context instanceof Activity)
            ((Activity) context).finish();

        Runtime.getRuntime().exit(0);
    }

    /**
     * Reads whitespace-separated tokens from the slangs.txt asset, so an entry can't contain
     * spaces, then sorts them longest first. Collections.sort is stable, so words of equal length
     * keep file order.
     */
    public static ArrayList<String> loadSlangWords(final Context context) {

        ArrayList<String> slangs = new ArrayList<>();

        try {
            AssetManager am = context.getAssets();

            if (am != null) {
                InputStream is = am.open("slangs.txt");

                if (is != null) {
                    Scanner sc = new Scanner(is);

                    while (sc.hasNext()) {
                        slangs.add(sc.next().trim());
                    }

                    sc.close();
                    is.close();
                }
            }

            Collections.sort(slangs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByLength((String) o1, (String) o2);
                }

                public int compareByLength(String a1, String a2) {
                    if (a1.length() == a2.length()) {
                        return 0;
                    } else if (a1.length() > a2.length()) {
                        return -1;
                    }

                    return 1;
                }
            });
        } catch (Exception e) {
        }

        return slangs;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. Failures, such as
     * having no browser, are ignored.
     */
    public static void openUrlInNewTask(final Context c, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            c.startActivity(i);
        } catch (Exception ex) {

        }
    }

    /**
     * "npa" adds the AdMob extra that asks for non-personalized ads, and "pa" builds a plain
     * request. Any other saved value returns null, so callers must handle a missing request.
     */
    public static AdRequest buildAdRequest() {
        String adConsent = AppGlobal.requireInstance().getSettings().getTypeOfAds();
        AdRequest adRequest = null;

        switch (adConsent) {
            case "npa": {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            break;
            case "pa":
                adRequest = new AdRequest.Builder().build();
                break;
        }

        return adRequest;
    }

    private static String getFacebookUrl(final Context context) {

        final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
        final String FACEBOOK_URL = "https://www.facebook.com/ExamplePublisher";
        final String FACEBOOK_URL_SCHEME = "fb://";
        final String FACEBOOK_PAGE_ID = "000000000000000";

        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME, 0);
            int enabled = context.getPackageManager().getApplicationInfo(FACEBOOK_PACKAGE_NAME, 0).enabled ? 1 : 0;
            if (enabled == 0) {
                return FACEBOOK_URL;
            }

            return FACEBOOK_URL_SCHEME + "page/" + FACEBOOK_PAGE_ID;
        } catch (Exception e) {
            return FACEBOOK_URL;
        }
    }

    /**
     * Launch failures are ignored, so the call does nothing when no app can open the URI.
     */
    public static void openFacebookPage(final Context context) {
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse(getFacebookUrl(context)));
            context.startActivity(facebookIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Converts levels 1–3 to array indexes 0–2; any other value gives -1.
     */
    public static int mapLevelToIndex(int level) {
        switch (level) {
            case 1:     return 0;
            case 2:     return 1;
            case 3:     return 2;
        }

        return -1;
    }

    /**
     * mask is the unshifted field width. Example: extractBits(0xB0, 4, 0xF) shifts right 4 and
     * keeps the low nibble, giving 0xB.
     */
    public static int extractBits(int v, int offset, int mask) {
        return (v >> offset) & mask;
    }

    /**
     * Clears the field and then ORs in the new value after trimming it to the mask. Example:
     * setBits(0xB0, 4, 0xF, 0x3) clears bits 4–7 and sets them to 3, giving 0x30; bits of the new
     * value beyond the mask are dropped.
     */
    public static int setBits(int v, int offset, int mask, int bits) {
        v = v & ~(mask << offset);
        bits = (bits & mask) << offset;

        return v | bits;
    }

    /**
     * The lesson's skip button lets the lesson play on by itself, which needs sound.
     */
    public static boolean isSkipEnabled(Context context) {
        return AppGlobal.requireInstance().getSettings().isSoundOn();
    }

    /**
     * Help on a game page walks through the game screen's hints, so it is offered while some are
     * unseen.
     */
    public static boolean isHelpAvailable(Context context) {
        return !AppGlobal.requireInstance().getLessonManager().hasTracked(Tutorial.ActivityType.AT_GAME);
    }

    /**
     * Walks up every ancestor ViewGroup and stops at the first parent that is not a ViewGroup.
     * With false, the view can draw outside all of those ancestors' bounds.
     */
    public static void setClipChildrenOnParents(View v, boolean enabled) {
        for (ViewParent p = v.getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ((ViewGroup) p).setClipChildren(enabled);
        }
    }
}
