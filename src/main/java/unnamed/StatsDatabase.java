/*
 * Keeps one process-wide handle to a SQLite stats database and reads and writes per-word learning
 * scores, per-category game scores and a favorites list through it. getInstance opens the database
 * once through DatabaseManager; callers then pair acquire and release calls, and the release that
 * brings the count to zero closes it. Every read goes through query, which writes arguments into
 * the SQL text with bindArgs before running rawQuery, and the reading methods turn cursor rows
 * into SparseArray, List or Set results. saveWordStats sends each changed LearningState either to
 * a WordStats upsert or, for game-type ids, to saveGameStat, which picks UPDATE or INSERT by
 * looking up an existing row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StatsDatabase {
    private volatile boolean initialized = false;
    /**
     * Created by initDatabase and kept across release and acquire cycles; every query reaches the
     * database through its getDatabase.
     */
    private DatabaseManager dbHelper;
    /**
     * Number of acquire calls not yet matched by release; set to zero on init and never left below
     * zero by release.
     */
    private volatile int refCount;

    private StatsDatabase() {
        initialized = false;
    }

    /**
     * Synchronized on the class, so two first callers cannot both run initDatabase; a null context
     * is rejected only while the flag is unset and is ignored afterwards.
     */
    public static synchronized StatsDatabase getInstance(Context context) {
        if (!InstanceHolder.INSTANCE.initialized) {
            if (null == context) {
                throw new IllegalStateException("Database initialization attempt with null context");
            }
            // The flag is set only once initDatabase has opened the database, so a failed open is
            // tried again by the next call.
            InstanceHolder.INSTANCE.initDatabase(context);
            InstanceHolder.INSTANCE.initialized = true;
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first used, which here happens
     * inside getInstance.
     */
    static class InstanceHolder {
        static final StatsDatabase INSTANCE = new StatsDatabase();
    }

    private void initDatabase(final Context sourceContext) throws SQLException {
        // The application context is used so the long-lived singleton keeps no reference to a
        // shorter-lived context such as an Activity.
        Context context = sourceContext.getApplicationContext();
        refCount = 0;
        try {
            dbHelper = new DatabaseManager(context, DatabaseManager.DatabaseType.DB_STATS, "StatsData.db", 3);
            // initially the database is open
            dbHelper.open();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Counts one more user and reports whether the helper yields a database; the count rises even
     * when false is returned, so each acquire still needs a matching release.
     */
    public synchronized boolean acquire() throws SQLException {
        refCount++;
        return null != dbHelper.getDatabase();
    }

    public synchronized void release() {
        refCount--;
        // At zero the helper is closed; a release with the count already at zero closes again and
        // the count is put back to zero rather than going negative.
        if (refCount <= 0) {
            dbHelper.close();
            refCount = 0;
        }
    }

    /**
     * Returns the stats of words under the given parent, keyed by WordID; null only when query
     * gives no cursor.
     */
    public SparseArray<LearningState> getWordStatsByParent(int parentId) {
        Cursor cr = query(
                "SELECT WordID, Stat, ParentID FROM WordStats WHERE ParentID = ?",
                new String[]{Integer.toString(parentId)});

        SparseArray<LearningState> results = null;
        try {
            results = readWordStats(cr);
        } finally {
            if (cr != null)
                cr.close();
        }
        return results;
    }

    public SparseArray<LearningState> getAllWordStats() {
        // The empty argument array leaves the SQL unchanged, since bindArgs has nothing to
        // substitute.
        Cursor cr = query("SELECT WordID, Stat, ParentID FROM WordStats ", new String[]{});

        SparseArray<LearningState> results = null;
        try {
            results = readWordStats(cr);
        } finally {
            if (cr != null)
                cr.close();
        }
        return results;
    }

    public List<GameStats> getGameStats() {
        List<GameStats> retstats = new ArrayList<>();
        GameStats current = null;

        int lastScat = -1;
        int gameId;
        int scatId;
        int scoreValue;
        // Ordering by SCatID keeps each category's rows together, so rows (1,g1,5), (1,g2,8),
        // (2,g1,3) yield two GameStats, the first holding two game scores.
        Cursor cr = query("SELECT SCatID, GameID, Score FROM GameStats ORDER BY SCatID ASC ", null);
        try {
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    scatId = cr.getInt(0);
                    gameId = cr.getInt(1);
                    scoreValue = cr.getInt(2);

                    // lastScat starts at -1, so the first row always opens a group unless its
                    // SCatID is -1.
                    if (scatId != lastScat) {
                        current = new GameStats(scatId);
                        retstats.add(current);
                        lastScat = scatId;

                    }
                    if (current != null) {
                        current.setStat(gameId, scoreValue);
                    }
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null)
                cr.close();
        }
        return retstats;
    }

    /**
     * All writes share one transaction, so an exception rolls back every row written before it;
     * the insert statement is compiled once and rebound for each item.
     */
    public void saveWordStats(List<LearningState> changedStats, boolean sync) throws SQLException {
        final String learningStatsUpdate = "INSERT OR REPLACE INTO    WordStats(WordID, ParentID, Stat) VALUES (?, ?, ?) ";
        SQLiteStatement insert = dbHelper.getDatabase().compileStatement(learningStatsUpdate);

        LearningState stats;
        dbHelper.getDatabase().beginTransaction();
        try {
            for (int i = 0; i < changedStats.size(); i++) {
                // Entries not modified or with no answer bits are skipped and keep their synced
                // flag as it was.
                if (!changedStats.get(i).isModified() || changedStats.get(i).getAnswerBits() == 0) {
                    continue;
                }
                stats = changedStats.get(i);
                if (stats.getWordId() < 0 || stats.getLanguageId() < 0) {
                    continue;
                }
                // Ids that name a game type carry a game score, stored in GameStats with the
                // language id as category, and only when sync is true; otherwise they stay
                // unsynced.
                if (Word.WordLists.isValidGameType(stats.getWordId())) {
                    if (sync) {
                        saveGameStat(stats);
                    }
                } else {
                    // Clearing drops the previous item's values before the three are bound as
                    // strings; the language id fills the ParentID column.
                    insert.clearBindings();
                    insert.bindString(1, Integer.toString(stats.getWordId()));
                    insert.bindString(2, Integer.toString(stats.getLanguageId()));
                    insert.bindString(3, Integer.toString(stats.getAnswerBits()));
                    insert.execute();
                    stats.setSynced(true);
                }
            }
            dbHelper.getDatabase().setTransactionSuccessful();

        } catch (SQLException e) {
            throw e;
        } finally {
            insert.close();
            dbHelper.getDatabase().endTransaction();
        }
    }

    /**
     * Difficulty is compared with maxLevel in SQLite, so maxLevel 2 returns favorites of level 2
     * or lower, and an empty list when none match.
     */
    public List<Integer> getFavoriteWordIds(int maxLevel) {
        List<Integer> ids = new ArrayList<>();
        Cursor cr = query(
                "SELECT WordID FROM FavoriteStats WHERE Difficulty <= ?",
                new String[]{Integer.toString(maxLevel)});
        try {
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    ids.add(cr.getInt(0));
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return ids;
    }

    public int getFavoriteCount() {
        int count = 0;
        // A count query returns one row even on an empty table, so the result is 0 then.
        Cursor cr = query("SELECT count(WordID) FROM FavoriteStats ", new String[]{});
        try {
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                count = cr.getInt(0);
            }
        } finally {
            if (cr != null)
                cr.close();
        }
        return count;
    }

    /**
     * Sets each word's mark to whether its id is in FavoriteStats, with one query for the whole
     * list.
     */
    public void markFavorites(List<Word> words) {
        if (null == words || words.isEmpty())
            return;

        StringBuilder wordString = new StringBuilder();

        // Builds a comma list, e.g. ids 4, 9 and 12 become 4,9,12.
        for (int i = 0; i < words.size(); i++) {
            int wordId = words.get(i).wordId;
            wordString.append(wordId);
            if (i != words.size() - 1)
                wordString.append(',');
        }

        // bindArgs inserts the list unquoted, so the SQL becomes WHERE WordID IN(4,9,12) rather
        // than a match against one string.
        Cursor cr = query("SELECT WordID FROM FavoriteStats WHERE WordID IN(?)", new String[]{wordString.toString()});

        Set<Integer> idSet = new HashSet<>();

        try {
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();

                do {
                    idSet.add(cr.getInt(0));
                } while (cr.moveToNext());
            } else {
                // With no matching row the method returns before the marking loop, so marks
                // already on the words stay as they were.
                return;
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        for (Word word : words) {
            word.setMarked(idSet.contains(word.wordId));
        }
    }

    /**
     * Inserts a row, with the word's level as Difficulty, when the word is marked and deletes it
     * otherwise; an SQLException is caught here, so the transaction then ends without being marked
     * successful and nothing is written.
     */
    public void updateFavorite(Word word) {
        String sql = word.getMarked()
                ? bindArgs("INSERT INTO    FavoriteStats(WordID, Difficulty) VALUES(?, ?)",
                new String[]{Integer.toString(word.wordId), Integer.toString(word.level)})
                : bindArgs("DELETE FROM FavoriteStats WHERE WordID = ?",
                new String[]{Integer.toString(word.wordId)});

        dbHelper.getDatabase().beginTransaction();
        try {
            dbHelper.getDatabase().execSQL(sql);
            dbHelper.getDatabase().setTransactionSuccessful();
        } catch (SQLException e) {

        } finally {
            dbHelper.getDatabase().endTransaction();
        }

    }

    /**
     * Finds the GameStats row for the game id (the stat's word id) and category (its language id),
     * updating Score if found and inserting otherwise, and returns the SQL it ran; called from
     * saveWordStats, its transaction nests inside that caller's.
     */
    private String saveGameStat(LearningState stats) throws SQLException {
        String saveStats = "";
        Cursor cr = query(
                "SELECT GameStatID FROM GameStats WHERE GameID = ? AND SCatID = ? ",
                new String[]{Integer.toString(stats.getWordId()), Integer.toString(stats.getLanguageId())});

        // moveToFirst is false on an empty cursor, which sends the first save of a game and
        // category to the INSERT branch.
        if (cr != null && cr.moveToFirst()) {
            int gameStatId = cr.getInt(0);
            saveStats = bindArgs(
                    "UPDATE GameStats SET Score = ? WHERE GameStatID = ? ",
                    new String[]{Integer.toString(stats.getAnswerBits()), Integer.toString(gameStatId)});
        } else {
            saveStats = bindArgs("INSERT INTO    GameStats(GameID, SCatID, Score) VALUES (?, ?, ?) ",
                    new String[]{
                            Integer.toString(stats.getWordId()),
                            Integer.toString(stats.getLanguageId()),
                            Integer.toString(stats.getAnswerBits())});
        }

        if (cr != null) {
            cr.close();
        }

        dbHelper.getDatabase().beginTransaction();
        try {
            dbHelper.getDatabase().execSQL(saveStats);
            // The stat is marked synced only after execSQL returns without throwing.
            stats.setSynced(true);
            dbHelper.getDatabase().setTransactionSuccessful();
        } catch (SQLException e) {
            throw e;
        } finally {
            dbHelper.getDatabase().endTransaction();
        }
        return saveStats;
    }

    /**
     * Expects columns WordID, Stat, ParentID in that order; a null cursor gives null and an empty
     * one an empty array, and otherwise the array is presized to the row count.
     */
    private static SparseArray<LearningState> readWordStats(Cursor cr) {
        SparseArray<LearningState> results;
        if (cr == null) {
            return null;
        } else if (cr.getCount() == 0) {
            results = new SparseArray<>();
            return results;
        } else {
            results = new SparseArray<>(cr.getCount());
        }
        int wordId;
        int langId;
        int stat;

        cr.moveToFirst();

        do
        {
            wordId = cr.getInt(0);
            stat = cr.getInt(1);
            langId = cr.getInt(2);

            LearningState ws = new LearningState(wordId, langId, stat);
            ws.setSynced(true);
            // Keyed by WordID alone, so when one word has rows under several parents, the row read
            // last replaces the earlier ones.
            results.put(wordId, ws);

        }
        while (cr.moveToNext());

        return results;
    }

    /**
     * Arguments are already in the SQL text, so rawQuery gets no selection arguments.
     */
    private Cursor query(String queryString, String[] params) throws SQLException {
        String finalString = bindArgs(queryString, params);
        try {
            Cursor cr = dbHelper.getDatabase().rawQuery(finalString, null);
            return cr;
        } catch (SQLException e) {
            throw e;
        }
    }

    // Replaces each '?' in order with the matching parameter; stops when no placeholder is left
    private static String bindArgs(String query, String[] params) {
        StringBuilder actualQuery = new StringBuilder(query);
        // A null params array leaves the query unchanged; values beyond the last placeholder are
        // ignored, and placeholders beyond the last value stay in the text.
        for (int i = 0; params != null && i < params.length; i++) {
            int argIndex = actualQuery.indexOf("?");
            if (argIndex < 0) {
                break;
            }
            // Each value is inserted verbatim without quotes, e.g. ParentID = ? with 7 becomes
            // ParentID = 7; the search starts from the beginning each time, so it finds the first
            // placeholder not yet replaced.
            actualQuery.replace(argIndex, argIndex + 1, params[i]);
        }
        return actualQuery.toString();
    }
}
