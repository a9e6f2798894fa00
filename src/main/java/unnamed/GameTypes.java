/*
 * Shared constants and enums for games, media paths and the places a play can start from.
 */
package unnamed;

import java.io.File;

/**
 * Constants, paths and simple types.
 */
public class GameTypes {
    public static final String soundDataPath = "sdata" + File.separator;
    public static final String imageDataPath = "idata" + File.separator;

    /**
     * Slot order; the last two slots are swapped.
     */
    public static final int [] slotOrder = {0, 1, 2, 3, 4, 5, 7, 6};

    /**
     * With eight GameType constants this is 7 * 141 * 3 = 2961; adding or removing a constant
     * changes it.
     */
    public static final int gameTypeStride = (GameType.values().length - 1) * 141 * 3;

    public static final int[][] shadeTable = {{  0,  0,  0 }, { 27, 45, 42 }, { 37, 48, 42 }};
    public static final int[][] highlightTable = {{  0,  0,  0 }, {  0,  0, 42 }, {  0,  0, 42 }};

    /**
     * StandardAchievement stores these ordinals as set keys and takes its target from the constant
     * count, so reordering or adding constants changes both.
     */
    public enum GameType {
        GAMETYPE_INVALID,
        GAMETYPE_VOCABULARY,
        GAMETYPE_FIND_IMAGE,
        GAMETYPE_CHOOSE_WORD,
        GAMETYPE_LISTEN_CHOOSE,
        GAMETYPE_MATCH_WORDS,
        GAMETYPE_LISTEN_WRITE,
        GAMETYPE_WRITE_WORD,
    }

    public enum SoundKind {
        IMAGE,
        SOUND,
    }

    public enum PlaySource {
        SETTINGS,
        NOTIFICATION,
        DIALOG,
        MENU,
        BANNER,
        NATIVE_AD,
        UNLOCK_DIALOG,
        VOCAB_OUR_AD,
    }
}
