/*
 * Keeps per-word game statistics in memory and derives three summary values from them: a weighted
 * count of well-scored game types per sample size, a per-word share of game types practiced, and
 * per-parent averages of those shares. initStats must run first, since it creates the maps that
 * put() fills. loadHierarchy records parent and child words and seeds the averages, after which
 * each put() refreshes the affected parent. applyUpdate and diffUpdates pass new stats through
 * put(), and getAdLevel combines the counts with settings state into a level from 1 to 3.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the users learning levels (game stats)
 */
public class StatTracker {
    /**
     * The sample sizes every derived value is computed for; they are also the keys of counts, so
     * getCount(2) returns the weighted total for sample size 2.
     */
    private static final int[] sampleSizes = new int[] { 1, 2, 3 };
    /**
     * Stats keyed by id; null means not loaded, which isLoaded, getStat, getAll and getAdLevel
     * check.
     */
    private SparseArray<GameStats> statsById;
    /**
     * The sum over all words of weightedCount, keyed by sample size; put() keeps it current by
     * adding each change.
     */
    private SparseIntArray counts;
    private SparseArray<SparseArray<Double>> typeProbabilities; // [statId][sampleSize]
    private SparseArray<SparseArray<Double>> typeAverages; // [parentId][sampleSize]
    private SparseIntArray parentOf; // childId => parentid
    private SparseArray<List<Integer>> childrenByParent; // parentId => childId[]

    /**
     * Discards existing counts and rebuilds them from this list. typeAverages is not reset, so
     * averages change during these puts only if loadHierarchy already ran.
     */
    public void initStats(List<GameStats> stats) {
        this.counts = new SparseIntArray();

        // Pre-allocate arrays
        this.typeProbabilities = new SparseArray<SparseArray<Double>>(stats.size());
        this.statsById = new SparseArray<>(stats.size());
        for(GameStats st : stats) {
            this.typeProbabilities.put(st.getId(), new SparseArray<Double>(sampleSizes.length));
            put(st);
        }
        AppGlobal.requireInstance().getTutorialManager().setPlayerStats(stats);
    }

    /**
     * Words returned for (0, 1) are treated as parents and those for (parentId, 2) as their
     * children; each call replaces the earlier hierarchy.
     */
    public void loadHierarchy(GameListManager loader) {
        // Load up the hierarchy of words (children of words)
        List<Word> parents = loader.getLoader().getWords(0, 1);
        this.typeAverages = new SparseArray<SparseArray<Double>>(parents.size());

        // Organize lookup types
        this.parentOf = new SparseIntArray();
        this.childrenByParent = new SparseArray<List<Integer>>(parents.size());

        for(Word parent : parents) {
            this.typeAverages.append(parent.wordId, new SparseArray<Double>(sampleSizes.length));

            // Go through child words
            List<Word> children = loader.getLoader().getWords(parent.wordId, 2);
            List<Integer> childIds = new ArrayList<>(children.size());
            this.childrenByParent.append(parent.wordId, childIds);
            for(Word child : children) {
                childIds.add(child.wordId);
                // Add to relevant indexes
                this.parentOf.append(child.wordId, parent.wordId);
            }

            // Calculate initial averages
            if(this.typeProbabilities != null) {
                for (int size : sampleSizes) {
                    // Average statistics across all children words
                    double average = 0;

                    for (Word child : children) {
                        if (this.typeProbabilities.get(child.wordId) != null &&
                            this.typeProbabilities.get(child.wordId).get(size) != null) {
                            average += this.typeProbabilities.get(child.wordId).get(size);
                        }
                    }
                    // A child with no value counts as 0 but still divides: four children with 1.0,
                    // 0.5 and two missing give 1.5 / 4 = 0.375.
                    average /= children.size();
                    this.typeAverages.get(parent.wordId).put(size, average);
                }
            }
        }
    }

    /**
     * Afterwards only getStat, isLoaded, getAll, getCount and getAdLevel tolerate the null fields;
     * initStats must run again before any update.
     */
    public void clear() {
        this.statsById = null;
        this.counts = null;
        this.typeProbabilities = null;
        this.typeAverages = null;
        this.parentOf = null;
        this.childrenByParent = null;
    }

    public GameStats getStat(int wordId) {
        return this.statsById == null ? null : this.statsById.get(wordId);
    }

    public boolean isLoaded() {
        return this.statsById != null;
    }

    public int getAdLevel() {
        // Returns 1 when not loaded. Returns 3 when settings report isUp, isUserLevelUnlocked or
        // ad days left, or when sample size 2 has a weighted count of 500. Returns 2 for a count
        // of 1000 at sample size 1, a like, or in-app days left, and 1 otherwise. The checks run
        // from the highest level down, so the highest matching level wins.
        if(this.statsById == null) return 1;

        if(AppGlobal.requireInstance().getSettings().isUp() || AppGlobal.requireInstance().getSettings().isUserLevelUnlocked() ||
           AppGlobal.requireInstance().getSettings().getAdRemainingDays() > 0) {
            return 3;
        }

        if(getCount(2) >= 500) {
            return 3;
        }

        if(getCount(1) >= 1000 || AppGlobal.requireInstance().getSettings().isFbLiked() || AppGlobal.requireInstance().getSettings().getInAppRemainingDays() > 0) {
            return 2;
        }

        return 1;
    }

    public int getCount(int wordType) {
        return this.counts == null ? 0 : this.counts.get(wordType);
    }

    public boolean reachedThreshold(int wordType) {
        // Uses the same limits as getAdLevel: 500 for 2 and above, 1000 below.
        return getCount(wordType) >= (wordType >= 2 ? 500 : 1000);
    }

    /**
     * Gets the value between 0 (no knowledge) and 1 (master) for the word type
     */
    public double getAverage(int wordType, int sampleSize) {
        // Return average statistics across all words
        if(this.typeAverages.get(wordType) == null) return 0;
        // The keys are parent word ids from loadHierarchy. This needs loadHierarchy to have run,
        // since typeAverages is used without a null check.
        Double average = this.typeAverages.get(wordType).get(sampleSize);
        return average == null ? 0 : average;
    }

    public double getProbability(int wordId, int sampleSize) {
        // Needs initStats to have run; a word or size with no value gives 0.
        if(this.typeProbabilities.get(wordId) == null) return 0;
        Double average = this.typeProbabilities.get(wordId).get(sampleSize);
        return average == null ? 0 : average;
    }

    /**
     * Points of one word for a game type and sample size
     */
    public int getTypePoints(GameTypes.GameType gameType, int wordId, int sampleSize) {
        // Return statistics for just this word
        GameStats st = this.statsById.get(wordId);
        if(st == null) return 0;
        return st.getStat(sampleSize, gameType);
    }

    public int getTotalPoints(GameTypes.GameType gameType, int wordId) {
        // Return statistics for just this word
        GameStats st = this.statsById.get(wordId);
        if(st == null) return 0;
        return st.getCombinedStat(gameType);
    }

    public void applyUpdate(LearningState ans) {
        // Append update to stored stats
        GameStats modified = new GameStats(ans.getLanguageId(), this.statsById.get(ans.getLanguageId())); // Copy
        modified.setStat(ans.getWordId(), ans.getAnswerBits());
        put(modified);
    }

    /**
     * Returns the per-word updates for stats that are new or whose merge with the stored stats
     * reported a change, and skips null entries. Every non-null item is put whether or not it
     * changed, so the tracker ends up holding the merged stats.
     */
    public List<LearningState> diffUpdates(List<GameStats> modifiedItems) {
        List<LearningState> output = new ArrayList<LearningState>();
        for(GameStats modified : modifiedItems) {
            if(modified == null) continue;

            // Merge with the stored stats
            GameStats current = this.statsById.get(modified.getId());
            if(current != null) {
                if(modified.mergeFrom(current)) {
                    // Changed, collect its updates
                    output.addAll(GameStats.GameStatsHelper.statsToWords(modified));
                }
            }
            else {
                // Not stored yet
                output.addAll(GameStats.GameStatsHelper.statsToWords(modified));
            }
            put(modified);
        }
        return output;
    }

    public List<GameStats> getAll() {
        if(this.statsById == null) return new ArrayList<>();

        List<GameStats> stats = new ArrayList<GameStats>(this.statsById.size());
        for(int n = 0; n < this.statsById.size(); n++) {
            stats.add(this.statsById.valueAt(n));
        }
        return stats;
    }

    /**
     * Does nothing when the stored stats equal st. Otherwise an absent entry is treated as empty
     * stats, so the count change is just the new weighted count.
     */
    private void put(GameStats st) {
        GameStats existingStats = this.statsById.get(st.getId());

        if(existingStats != null && existingStats.equals(st)) {
            // Score has not changed since last time
            return;
        }
        if(existingStats == null) existingStats = new GameStats(st.getId());

        for(int size : sampleSizes) {
            int prevCount = weightedCount(existingStats, size, 3);
            int newCount = weightedCount(st, size, 3);
            // Adds only the difference: a stored weight of 2 and a new weight of 4 raise the total
            // by 2.
            this.counts.put(size, this.counts.get(size) + (newCount - prevCount)); // Update counts

            // Fraction of game types practiced for this sample size
            int items_above_fifty_percent = 0;
            // Index 0 of GameType is skipped here and in weightedCount. The stored value is the
            // share of the other types with any score above 0, e.g. three of four gives 0.75.
            for(int g = 1; g < GameTypes.GameType.values().length; g++) {
                int questionProb = st.getStat(size, GameTypes.GameType.values()[g]);

                if(questionProb > 0) {
                    // Has practiced the game type at least once
                    items_above_fifty_percent++;
                }
            }
            double avgItemValue = (double) items_above_fifty_percent / (GameTypes.GameType.values().length - 1);
            if(this.typeProbabilities.get(st.getId()) == null) {
                this.typeProbabilities.put(st.getId(), new SparseArray<Double>(sampleSizes.length));
            }
            this.typeProbabilities.get(st.getId()).put(size, avgItemValue);
        }
        // Averages are refreshed before the stats are stored; they read only typeProbabilities,
        // which already holds the new values.
        updateAverages(st);
        // SparseArray.append replaces any earlier entry for the same id.
        this.statsById.append(st.getId(), st);
    }

    private void updateAverages(GameStats st) {
        // Re-apply averages
        if(this.typeAverages != null) {
            // Skipped before loadHierarchy. A word with no recorded parent maps to parent 0, the
            // SparseIntArray default; when no child list exists for that parent, the stat is
            // logged as invalid and no average changes.
            int parentId = this.parentOf.get(st.getId());

            List<Integer> children = this.childrenByParent.get(parentId);
            if(children == null) {
                Analytics.logException(new IllegalArgumentException(
                        "Invalid stat: " + st.toString()), false);
                return;
            }

            for(int size : sampleSizes) {
                // Average statistics across all children words
                double average = 0;

                for(int n = 0; n < children.size(); n++) {
                    int childId = children.get(n);

                    if (this.typeProbabilities.get(childId) != null &&
                            this.typeProbabilities.get(childId).get(size) != null) {
                        average += this.typeProbabilities.get(childId).get(size);
                    }
                }
                // Same formula as in loadHierarchy, recomputed over all of the parent's children.
                average /= children.size();

                this.typeAverages.get(parentId).put(size, average);
            }
        }
    }

    /**
     * Each game type scoring at least 100 adds round(score * max / 1000), clamped to the range
     * 1..max. With max 3, 100 gives 1, 500 gives round(1.5) = 2, and 1000 or more gives 3.
     */
    private static int weightedCount(GameStats st, int sampleSize, int max) {
        int count = 0;
        for(int g = 1; g < GameTypes.GameType.values().length; g++) {
            int score = st.getStat(sampleSize, GameTypes.GameType.values()[g]);
            if(score >= 100) {
                count += Math.max(1, Math.min(max, (int)Math.round(score * max * 1.0 / 1000)));
            }
        }
        return count;
    }
}
