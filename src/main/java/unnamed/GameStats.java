/*
 * Keeps one score for each of three levels and each valid game type, for one id. It converts to
 * and from a compact JSON array in which a game type's three level scores are packed into a single
 * int, 10 bits per level. The JSON constructor unpacks through setStat and toJson repacks through
 * getCombinedStat, so the two must share that layout. mergeFrom keeps the higher score cell by
 * cell; SaveData relies on it when combining saves. GameStatsHelper finds stats by id, turns them
 * into LearningState entries and loads all stats in the background from the StatsDatabase
 * singleton.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Object that represents the scores for a set of words in a category.
 * It keeps track of cross level scores for all levels of a category.
 */
public class GameStats {
    private final int id;
    /**
     * Indexed as stats[level row 0..2][gameTypeIndex(gt)].
     */
    private int[][] stats;

    /**
     * One column for each game type except GAMETYPE_INVALID; this -1 matches gameTypeIndex, which
     * subtracts 1 from the ordinal.
     */
    private static final int gameTypeCount = GameTypes.GameType.values().length - 1;

    public GameStats(int id) {
        this.id = id;
        stats = new int[3][gameTypeCount];
        for (int[] row : stats) {
            Arrays.fill(row, 0);
        }
    }

    /**
     * Takes a separate copy of c's cells; a null c leaves every score at zero.
     */
    public GameStats(int id, GameStats c) {
        this(id);
        if (c != null) {
            this.stats = c.copyStats();
        }
    }

    /**
     * Reads the id from index 0, and each valid game type's packed value from the index equal to
     * its ordinal.
     */
    public GameStats(JSONArray item) throws JSONException {
        this(item.getInt(0));
        for (GameTypes.GameType gt : GameTypes.GameType.values()) {
            if (gt == GameTypes.GameType.GAMETYPE_INVALID) {
                continue;
            }

            setStat(gt.ordinal(), item.getInt(gt.ordinal()));
        }
    }

    /**
     * Writes the id at index 0 and each valid game type's packed value at its ordinal through
     * JSONArray.put(index, value). This mirrors the JSON constructor.
     */
    public JSONArray toJson() throws JSONException {
        JSONArray l = new JSONArray();
        l.put(this.id);
        for (GameTypes.GameType gt : GameTypes.GameType.values()) {
            if (gt == GameTypes.GameType.GAMETYPE_INVALID) {
                continue;
            }

            l.put(gt.ordinal(), getCombinedStat(gt));
        }
        return l;
    }

    /**
     * Takes the larger value per cell. For example, row [3, 0] merged with [1, 5] becomes [3, 5],
     * and the method returns true. It returns false when no cell rose. Both objects must have the
     * same shape.
     */
    public boolean mergeFrom(GameStats other) {
        boolean ret = false;
        for (int i = 0; i < stats.length; i++) {
            int[] row = stats[i];
            for (int j = 0; j < row.length; j++) {
                if (row[j] < other.stats[i][j]) {
                    row[j] = other.stats[i][j];
                    ret = true;
                }
            }

        }
        return ret;
    }


    public int getId() {
        return this.id;
    }

    /**
     * Copies row by row, so later writes to the copy leave this object unchanged.
     */
    private int[][] copyStats() {
        int[][] ret = new int[3][gameTypeCount];
        for (int i = 0; i < stats.length; i++) {
            int[] row = stats[i];
            ret[i] = Arrays.copyOf(row, gameTypeCount);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes each level row, then hashes the three row hashes; equals compares only this value
        // and the class.
        int[] tmp = new int[3];
        for (int i = 0; i < 3; i++) {
            tmp[i] = Arrays.hashCode(this.stats[i]);
        }
        return Arrays.hashCode(tmp);
    }

    @Override
    public boolean equals(Object obj) {
        return obj.getClass().equals(this.getClass()) && this.hashCode() == obj.hashCode();
    }

    public GameStats copy() {
        return new GameStats(this.id, this);
    }

    /**
     * The level goes through AppUtils.mapLevelToIndex. A negative row, or a type whose column is
     * negative (ordinal 0), yields 0 instead of an array error.
     */
    public int getStat(int level, GameTypes.GameType gt) {
        level = AppUtils.mapLevelToIndex(level);
        int idx = gameTypeIndex(gt);
        if (level < 0 || idx < 0)
            return 0;
        return stats[level][idx];
    }

    // each level's stat takes 10 bits of the combined value
    public int getCombinedStat(GameTypes.GameType gt) {
        // Shifts level i's score left by 10*i bits. For example, scores 5, 3 and 2 give 5 + 3*1024
        // + 2*1048576 = 2100229.
        int res = 0;
        int idx = gameTypeIndex(gt);
        for (int i = 0; i < 3; i++) {
            res += this.stats[i][idx] << (10 * i);
        }
        return res;
    }

    /**
     * Counts the game types with a positive score at this level.
     */
    public int countNonZero(int level) {
        level = AppUtils.mapLevelToIndex(level);
        int cnt = 0;
        for (int i = 0; i < gameTypeCount; i++) {
            if (stats[level][i] > 0) {
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * gt_int must lie within the enum's ordinals, or IllegalArgumentException is thrown. Each
     * level's slice is read with offset i*10 and mask 1023, then capped at 1000 and stored in
     * column gt_int - 1. For example, 2100229 yields 5, 3 and 2.
     */
    public void setStat(int gt_int, int stat) {
        if (gt_int < 0 || gt_int >= GameTypes.GameType.values().length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < 3; i++) {
            int levelStat = AppUtils.extractBits(stat, i * 10, 1023);
            stats[i][levelIndex(gt_int)] = Math.min(levelStat, 1000);
        }
    }

    static int computeStat(int before, int now, int level) {
        // Writes now, capped at 1023, into the 10-bit slice of before that belongs to the level;
        // the other slices stay as they were.
        return AppUtils.setBits(before, AppUtils.mapLevelToIndex(level) * 10, 1023, Math.min(now, 1023));
    }

    static int clampStat(int cumulative, int level) {
        // Reads back the 10-bit slice for one level from a packed value.
        return AppUtils.extractBits(cumulative, AppUtils.mapLevelToIndex(level) * 10, 1023);
    }


    private static int gameTypeIndex(GameTypes.GameType gt) {
        return gt.ordinal() - 1;
    }

    private static int levelIndex(int level) {
        return level - 1;
    }


    public static class GameStatsHelper {
        public static GameStats findById(List<GameStats> list, int id) {
            if (list == null) {
                return null;
            }

            for (GameStats cat : list) {
                if (cat.getId() == id) {
                    return cat;
                }
            }
            return null;
        }

    /**
     * Builds one LearningState for each valid game type, filled with its three level scores, and
     * keeps only those whose answer bits are non-zero.
     */
    public static List<LearningState> statsToWords(GameStats item) {
        List<LearningState> ret = new ArrayList<LearningState>();
        for (GameTypes.GameType gameType : GameTypes.GameType.values()) {
            if (gameType == GameTypes.GameType.GAMETYPE_INVALID) { continue; }
            LearningState word = new LearningState(gameType.ordinal(), item.getId());
            for (int level = 1; level <= 3; level++) {
                word.setField(item.getStat(level, gameType), level);
            }
            if (word.getAnswerBits() != 0) {
                // non-zero stats
                ret.add(word);
            }
        }
        return ret;
    }

    public static void loadStats(GameStatsListener listener) {
        new LoadGameStatsTask(listener).execute();
    }

    /**
     * Unlike the category loader, this task does not retry; the database is released in finally
     * whether or not the query throws.
     */
    static final class LoadGameStatsTask extends BackgroundTask<Void, Integer, List<GameStats>> {
        private final GameStatsListener listener;
        public LoadGameStatsTask(GameStatsListener listener) {
            this.listener = listener;
        }

        @Override
        public List<GameStats> doInBackground(Void... params) {
            // The (Context) cast selects the getInstance overload that takes a Context.
            StatsDatabase table = StatsDatabase.getInstance((Context) null);

            publishProgress(10, 100);
            table.acquire();

            List<GameStats> ret;
            try {
                ret = table.getGameStats();
            } finally {
                table.release();
            }

            publishProgress(100, 100);
            return ret;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            listener.onProgress2(values[0], values[1]);
        }

        @Override
        public void onPostExecute(List<GameStats> gameStats) {
            super.onPostExecute(gameStats);
            listener.onLoaded2(gameStats);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            // With no listener, the exception is not reported here.
            if (listener != null) {
                listener.onError2(e);
            }
        }
    }

    public static interface GameStatsListener {
        void onProgress2(int num, int denom);

        void onLoaded2(List<GameStats> stats);

        void onError2(Exception e);
    }

    }
}
