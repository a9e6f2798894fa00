package unnamed;

/**
 * Names and tables shared by the media classes: the folder (and raw resource) names of the image
 * and sound packs, and the download sizes in MB of the image packs, rows for levels 1 to 3 and
 * columns for the file suffix (dataN_S / patchN_S).
 */
public class GameConstants {
    public static final String IMAGE_DIR = "images";
    public static final String AUDIO_DIR = "audio";

    /**
     * These are the same arrays as in GameTypes, so a write to either changes both.
     */
    public static final int[][] IMAGE_DATA_LEVELS = GameTypes.shadeTable;
    public static final int[][] IMAGE_PATCH_LEVELS = GameTypes.highlightTable;
}
