package unnamed;

/**
 * Pack names handed to the reader factories; they are the media folder names.
 */
public class MediaPacks {
    /**
     * Both names come straight from GameConstants, so renaming a media folder there renames the
     * pack too.
     */
    public static final String PACK_IMAGE = GameConstants.IMAGE_DIR;
    public static final String PACK_SOUND = GameConstants.AUDIO_DIR;
}
