/*
 * Static constants read elsewhere: article prefixes, two three-row integer tables and a boolean
 * switch.
 */
package unnamed;

/**
 * Holds flags and other in-code settings.
 */
public class FeatureFlags {
    /**
     * Italian definite article prefixes.
     */
    public static final String [] frenchArticles = { "il ", "l'", "la ", "le ",
                                                     "i ", "gli ", "lo " };

    public static final int[][] gradientColors = {
            { 0, 0, 42 }, { 17, 15, 42 }, { 26, 21, 42 }
    };
    /**
     * Every row is the same, unlike gradientColors, whose rows differ.
     */
    public static final int[][] plainColors = {
            { 0, 0, 42 }, { 0, 0, 42 }, { 0, 0, 42 }
    };

    public static final Boolean enabledFlag = true;
}
