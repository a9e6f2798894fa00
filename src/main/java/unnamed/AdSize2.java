/*
 * Wraps a Google Mobile Ads AdSize behind fixed size constants and hands width, height, equality,
 * hashing and text form to the wrapped value.
 */
package unnamed;

import com.google.android.gms.ads.AdSize;

@Deprecated
public final class AdSize2 {

    /**
     * The fluid size passes -1 and -2 straight to AdSize instead of pixel dimensions.
     */
    public static final AdSize2 BANNER_FLUID = new AdSize2(-1, -2, "mb");
    public static final AdSize2 BANNER = new AdSize2(320, 50, "mb");

    public static final AdSize2 MEDIUM_RECTANGLE = new AdSize2(300, 250, "as");
    public static final AdSize2 FULL_BANNER = new AdSize2(468, 60, "as");
    public static final AdSize2 LEADERBOARD = new AdSize2(728, 90, "as");
    public static final AdSize2 WIDE_SKYSCRAPER = new AdSize2(160, 600, "as");

    private final AdSize adSize;

    /**
     * Builds the wrapped AdSize from width and height alone.
     */
    private AdSize2(int width, int height, String dummy) {
        this(new AdSize(width, height));
    }

    public AdSize2(AdSize adSize) {
        this.adSize = adSize;
    }

    public final int getWidth() {
        return adSize.getWidth();
    }

    public final int getHeight() {
        return adSize.getHeight();
    }

    @Override
    public final boolean equals(Object o) {
        // Equality compares the wrapped AdSize values, so two instances built separately with the
        // same size are equal, and null or any other type gives false.
        if(!(o instanceof AdSize2))
            return false;
        AdSize2 as = (AdSize2)o;
        return adSize.equals(as.adSize);
    }

    @Override
    public final int hashCode() {
        return adSize.hashCode();
    }

    @Override
    public final String toString() {
        return adSize.toString();
    }

}
