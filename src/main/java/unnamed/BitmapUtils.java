/*
 * Decodes bitmaps at reduced size to save memory, and picks a memory tier from the device heap
 * limits. Both decoders first read only the image bounds. They then double a power-of-two sample
 * size while the image, halved once more, still covers the requested size. The sample size is
 * raised to a configured floor, and the image is decoded again with it, in a pixel format chosen
 * by the alpha flag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.InputStream;

public class BitmapUtils
{

    //statics
    public enum MemoryClass
    {
        LOW(16, 4),
        MEDIUM(32, 2),
        HIGH(64, 1);
        //
        public int getSampleDivisor() { return sampleDivisor;};
        //
        static MemoryClass fromMemory(int maxAllowedClass)
        {
            // Returns the first tier whose threshold is at least the given value, relying on
            // values() keeping declaration order: 24 gives MEDIUM, 16 gives LOW, and anything
            // above 64 falls through to HIGH.
            for (MemoryClass memoryClass : MemoryClass.values())
            {
                if (maxAllowedClass <= memoryClass.memoryThresholdMb) return memoryClass;
            }
            return HIGH;
        }
        //
        private final int memoryThresholdMb;
        private final int sampleDivisor;

        MemoryClass(int memoryThresholdMb, int sampleDivisor)
        {
            this.memoryThresholdMb = memoryThresholdMb;
            this.sampleDivisor = sampleDivisor;
        }
    }
    //
    public static MemoryClass chooseMemoryClass(Context context)
    {
        // Takes the smaller of the device memory class and this process's max heap, both in
        // megabytes; a memory class of 48 with a 64 MB max heap gives 48 and so MEDIUM.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int heapClass = activityManager.getMemoryClass();
        int maxAllocation = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
        int maxAllowedClass = Math.min(heapClass, maxAllocation);
        return MemoryClass.fromMemory(maxAllowedClass);
    }
    //
    @SuppressLint("NewApi")
    public static Bitmap decodeSampled(InputStream is,
                                       int reqWidth,
                                       int reqHeight,
                                       boolean lowerSampleRate,
                                       Bitmap inBitmap,
                                       boolean preferAlpha)
    {

        // The stream is read fully into memory because it is decoded twice, once for bounds and
        // once for pixels, and a stream can be read only once.
        byte[] byteArr = AppUtils.readAllBytes(is);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);

        // Calculate inSampleSize
        int inSampleSize = 1;

        // Doubles while both halved dimensions still reach the request: a 2000x1000 image asked at
        // 400x300 stops at 2, since 1000/2/2 = 250 is below 300.
        while (true) {
            if (options.outWidth / inSampleSize / 2 < reqWidth || options.outHeight / inSampleSize / 2 < reqHeight)
                break;
            inSampleSize *= 2;
        }

        // With lowerSampleRate the sample size is at least 2 and at least the configured divisor,
        // even when the request would allow full size.
        if (lowerSampleRate)
        {
            inSampleSize = Math.max(inSampleSize, Math.max(2,
                    AppGlobal.requireInstance().getConfigProvider().getSampleDivisor()));
        }

        // Decode bitmap with inSampleSize set
        BitmapFactory.Options optionsOut = new BitmapFactory.Options();

        // Without a bitmap to reuse, the decode is marked purgeable; with one, the pixels are
        // decoded into that bitmap's memory.
        if (inBitmap == null) {
            optionsOut.inPurgeable = true;
            optionsOut.inInputShareable = true;
        } else {
            optionsOut.inBitmap = inBitmap;
        }

        optionsOut.inSampleSize = inSampleSize;
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, but has no alpha channel.
        optionsOut.inPreferredConfig = (preferAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, optionsOut);
    }
    //
    public static Bitmap decodeSampledResource(Context ctx, int resId, Point requested, boolean alpha)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, options);

        int inSampleSize = 1;
        while (true) {
            if (options.outWidth / inSampleSize / 2 < requested.x || options.outHeight / inSampleSize / 2 < requested.y)
                break;
            inSampleSize *= 2;
        }

        // Unlike decodeSampled, the configured divisor always applies here, with no minimum of 2.
        inSampleSize = Math.max(inSampleSize, AppGlobal.requireInstance().getConfigProvider().getSampleDivisor());

        // A fresh Options object drops inJustDecodeBounds and the out fields left by the bounds
        // pass.
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
    }
}
