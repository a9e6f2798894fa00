package unnamed;

/**
 * The screens that show hints, the views a hint points at, and the callback when a screen's
 * hints are done.
 */
public class Tutorial {
    public enum ActivityType {
        AT_MAIN,
        AT_GAME,
    }

    /**
     * Ordinals index TutorialManager.HINT_TEXTS, so adding or reordering tags must follow that
     * array.
     */
    public enum TutorialTag {
        VT_SHUFFLE,
        VT_HELP,
        VT_FAVORITE,
        VT_SLOW_PLAY,
        VT_PHONEME,
        VT_SPEECH_RECOGNITION,
    }

    public interface TutorialListener {
        void onTutorialFinished(ActivityType area);
    }
}
