package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where the user is: the word picked on each level of the picker (per parent) and
 * whether that pick was the user's own, and the stage, word and game type last played.
 */
public class PositionStore {
    private final SharedPreferences prefs;

    /**
     * A has flag that is false means that part is left out by savePosition, whatever its value
     * field holds.
     */
    public static class UserPosition {
        public final int stageIndex;
        public final int wordIndex;
        public final GameTypes.GameType gameType;
        public final boolean hasStage;
        public final boolean hasWord;
        public final boolean hasGameType;

        public UserPosition(int stageIndex, int wordIndex, GameTypes.GameType gameType,
                            boolean hasStage, boolean hasWord, boolean hasGameType) {
            this.stageIndex = stageIndex;
            this.wordIndex = wordIndex;
            this.gameType = gameType;
            this.hasStage = hasStage;
            this.hasWord = hasWord;
            this.hasGameType = hasGameType;
        }
    }

    public PositionStore(Context context) {
        // One private preferences file, named UserPreferences, holds every key used below.
        this.prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when nothing was picked on that level under this parent.
     */
    public int getSelectedWordId(GameListManager.ISLevel level, int parent) {
        // For example, level ordinal 2 under parent 15 gives the key "posWord2_15". Keys rest on
        // the ordinal, so reordering ISLevel points stored picks at other levels.
        return prefs.getInt("posWord" + level.ordinal() + "_" + parent, -1);
    }

    public void setSelectedWordId(GameListManager.ISLevel level, int parent, int wordId) {
        prefs.edit().putInt("posWord" + level.ordinal() + "_" + parent, wordId).apply();
    }

    public boolean isSelectionChecked(GameListManager.ISLevel level) {
        // The checked flag is stored per level only, not per parent.
        return prefs.getBoolean("posChecked" + level.ordinal(), false);
    }

    public void setSelectionChecked(GameListManager.ISLevel level, boolean checked) {
        prefs.edit().putBoolean("posChecked" + level.ordinal(), checked).apply();
    }

    /**
     * Only the parts whose flag is set are written; the others keep their stored values.
     */
    public void savePosition(UserPosition position) {
        SharedPreferences.Editor editor = prefs.edit();
        if (position.hasStage) editor.putInt("posStage", position.stageIndex);
        if (position.hasWord) editor.putInt("posWordIndex", position.wordIndex);
        // Stored as the ordinal, so the enum order must stay the same for saved values to read
        // back as the same type.
        if (position.hasGameType) editor.putInt("posGameType", position.gameType.ordinal());
        // apply returns before the file is written, so a reader in the same process still sees the
        // new values.
        editor.apply();
    }
}
