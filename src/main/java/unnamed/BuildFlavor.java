package unnamed;

/**
 * The store this build is made for; the app's store links and ratings follow it.
 */
public class BuildFlavor {
    /**
     * storeUrls must keep one entry per constant, in the same order as the constants.
     */
    public enum FlavorType {
        P_GOOGLE,
        P_AMAZON,
    }

    /**
     * Fixed at compile time; its ordinal selects the storeUrls entry.
     */
    public static final FlavorType flavorType = FlavorType.P_GOOGLE;

    /**
     * Publisher pages on the web, indexed by FlavorType ordinal.
     */
    public static final String[] storeUrls = {
            "https://play.google.com/store/apps/dev?id=0000000000000000000",
            "http://www.amazon.com/gp/mas/dl/android?p=com.example.english&showAll=1",
    };
}
