package unnamed;

/**
 * Download sizes in MB of the sound packs, rows for levels 1 to 3 and columns for the file suffix;
 * only suffix 2 is ever fetched for sound and sound patches are never kept.
 */
public class AudioConstants {
    /**
     * Level 1 downloads no sound, and levels 2 and 3 each fetch 30 MB under suffix 2.
     */
    public static final int[][] AUDIO_DATA_LEVELS = {{0, 0, 0}, {0, 0, 30}, {0, 0, 30}};
    /**
     * Every entry is 0, so no sound patch size is ever counted.
     */
    public static final int[][] AUDIO_PATCH_LEVELS = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
}
