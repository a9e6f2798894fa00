/*
 * Tracks one achievement's progress toward a target, plus a separate secondary target, and records
 * whether it has been started or completed. Setting either progress clamps it to its target and
 * marks the item completed when the target is reached; no shown method clears completion. The
 * three subclasses fix the tracker type: one derives progress from the distinct game types played,
 * one adds level fields, one uses only the base counting. restoreProgress scales steps held
 * elsewhere onto the local target and can only raise progress.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds, updates and enquires about a single achievement entry.
 */
public class AchievementItem {
    public enum TrackerType {
        AT_GAMES,
        AT_CAT,
        AT_WORDS,
    }

    private TrackerType type;
    private final String key;
    private int progress;
    private int secondaryProgress;
    private int max;
    private int secondaryMax;
    private boolean started;
    private boolean completed;
    private int difficulty;
    private int reportedSteps;

    public AchievementItem(String key, TrackerType type) {
        this.key = key;
        this.type = type;
        started = false;
    }

    public void setProgress(int newProgress, int newMax) {
        started = true;
        // Clamping means a value over the target counts as exactly reaching it: setProgress(12,
        // 10) stores 10 and completes the item.
        progress = Math.min(newProgress, newMax);
        max = newMax;
        if (progress == max)
            completed = true;
    }

    public int addProgress(int i) {
        // Clamped to max, so repeated additions stop at the target; with max 10 and progress 8,
        // addProgress(5) returns 10 and completes the item.
        progress = Math.min(max, progress + i);
        if (progress == max)
            completed = true;
        return progress;
    }

    public void setSecondaryProgressAndMax(int newProgress, int newMax) {
        started = true;
        secondaryProgress = Math.min(newProgress, newMax);
        secondaryMax = newMax;
        // The secondary target completes the whole item on its own, whatever the primary progress
        // is.
        if (secondaryProgress == secondaryMax)
            completed = true;
    }

    public void complete() {
        completed = true;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public int getProgress() {
        return progress;
    }

    public String getKey() {
        return key;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * An item with a target is reported to the games service in percent steps.
     */
    public boolean isIncremental() {
        return max > 0;
    }

    /**
     * Steps (of total) the games service already holds; local progress is raised to match them.
     */
    public void restoreProgress(int steps, int total) {
        reportedSteps = steps;
        // The product is taken as a long so steps * max cannot overflow int, and total must not be
        // zero or the division throws. Example: steps 40 of total 100 with max 7 gives 280 / 100 =
        // 2, truncated toward zero.
        int restored = (int) ((long) steps * max / total);
        // Only a higher value is applied, so a restore never lowers progress made locally; it goes
        // through setProgress, which marks the item started and may complete it.
        if (restored > progress)
            setProgress(restored, max);
    }

    public int getReportedSteps() {
        return reportedSteps;
    }

    /**
     * An achievement of {@link TrackerType#AT_GAMES} type
     */
    public static class StandardAchievement extends AchievementItem {
        /**
         * GameType has eight constants, so this is 7; it is the target used by markPlayed and the
         * size at which isCompleted reports true.
         */
        private static final int gameCount = GameTypes.GameType.values().length - 1;
        private Set<Integer> playedGames;

        private int playedCount;

        public StandardAchievement(String key) {
            super(key, TrackerType.AT_GAMES);

            playedGames = new HashSet<>(gameCount);
        }

        public void setPlayedCount(int count) {
            playedCount = count;
        }

        public int getPlayedCount() {
            return playedCount;
        }

        public void markPlayed(GameTypes.GameType gameType) {
            // Ordinals go into a set, so playing the same game type again adds nothing and
            // progress counts distinct types only; for example, three different types give
            // progress 3 of 7.
            playedGames.add(gameType.ordinal());
            setProgress(playedGames.size(), gameCount);
        }

        public boolean hasPlayed(GameTypes.GameType gameType) {
            return playedGames.contains(gameType.ordinal());
        }

        @Override
        public boolean isStarted() {
            return false;
        }

        @Override
        public boolean isCompleted() {
            // Reports completion from the played set directly as well as from the stored flag.
            return super.isCompleted() || playedGames.size() == gameCount;
        }
    }

    /**
     * An achievement of {@link TrackerType#AT_CAT} type
     */
    public static class LevelAchievement extends AchievementItem {
        private int correct;
        private int total;
        private int category;

        public LevelAchievement(String key) {
            super(key, TrackerType.AT_CAT);
        }

        public void setCorrect(int correct) {
            this.correct = correct;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public int getCorrect() {
            return correct;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public int getCategory() {
            return category;
        }
    }

    /**
     * An achievement of {@link TrackerType#AT_WORDS} type
     */
    public static class CountAchievement extends AchievementItem {
        public CountAchievement(String key) {
            super(key, TrackerType.AT_WORDS);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int getMax() {
        return max;
    }
}
