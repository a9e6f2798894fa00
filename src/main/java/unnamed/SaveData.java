/*
 * Holds a snapshot of saved learning progress: word learning states, per-category game stats,
 * favorites and two session-statistics objects. It converts to and from JSON with version "2.0",
 * and loading also accepts "1.0". Snapshots come from live data, from bytes or a string via load,
 * or from merge, which copies this snapshot with getStatus and folds another snapshot into it by
 * id. save pushes a snapshot into the player profile, score tracker, LearningStateStore and
 * dictionary statistics through AppGlobal. reset leaves every collection non-null, since toString,
 * merge and save iterate them without null checks.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveData implements LearningState.LearningStateStore.SaveListener {
    /**
     * Keyed by word id.
     */
    SparseArray<LearningState> words;
    List<GameStats> games;
    /**
     * Keyed by group id.
     */
    SparseArray<ProgressItem> favorites;
    StatisticsManager.SessionStats gameStats;
    StatisticsManager.SessionStats reviewStats;

    /**
     * Builds a new SaveData through getStatus instead of Object.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return this.getStatus();
    }

    public SaveData() {
        reset();
    }

    /**
     * The bytes are decoded with the platform default charset; null data gives an empty snapshot.
     */
    public SaveData(byte[] data) {
        reset();
        if (data == null) {
            return;
        }
        String saveString = new String(data);
        load(saveString);
    }

    public SaveData(SparseArray<LearningState> words, List<GameStats> games,
                    SparseArray<ProgressItem> favorites, StatisticsManager.SessionStats gameStats,
                    StatisticsManager.SessionStats reviewStats) {

        reset();

        // If either games or words is null, the remaining arguments are ignored and the snapshot
        // stays as empty as reset left it.
        if (games == null || words == null) {
            return;
        }
        // The SparseArrays are new, but they hold the same LearningState and ProgressItem objects.
        // Only the game stats are duplicated, through copy().
        this.words = new SparseArray<LearningState>(words.size());
        for (int i = 0; i < words.size(); i++) {
            this.words.append(words.keyAt(i), words.valueAt(i));
        }

        if (favorites==null){
            this.favorites = new SparseArray<ProgressItem>();
        } else {
            this.favorites = new SparseArray<ProgressItem>(favorites.size());
            for (int i = 0; i < favorites.size(); i++) {
                this.favorites.append(favorites.keyAt(i), favorites.valueAt(i));
            }
        }
        this.games = new ArrayList<GameStats>(games.size());
        for (GameStats g : games) {
            this.games.add(g.copy());
        }
        this.gameStats = gameStats;
        this.reviewStats = reviewStats;
    }

    public void load(String trackingString) {

        reset();

        // Null, empty or blank input leaves an empty snapshot.
        if (trackingString == null || trackingString.trim().equals("")) {
            return;
        }

        try {
            JSONObject container = new JSONObject(trackingString);
            String version = container.getString("version");
            // An unknown version throws a RuntimeException that the catches below do not handle.
            if (!version.equals("2.0") && !version.equals("1.0")) {
                throw new RuntimeException("Unexpected save format " + version);
            }

            JSONArray obj = container.getJSONArray("games");
            for (int i = 0; i < obj.length(); i++) {
                JSONArray scoreArray = obj.getJSONArray(i);

                GameStats g = new GameStats(scoreArray);
                games.add(g);
            }

            obj = container.getJSONArray("words");
            for (int i = 0; i < obj.length(); i++) {
                JSONArray wordState = obj.getJSONArray(i);

                LearningState l = new LearningState(wordState);
                words.put(l.getWordId(), l);
            }

            // Version 1.0 data holds only games and words, so favorites stay empty and both
            // session stats stay null.
            if (version.equals("1.0")) {
                return;
            }

            obj = container.getJSONArray("favorites");
            for (int i = 0; i < obj.length(); i++) {
                JSONArray item = obj.getJSONArray(i);

                ProgressItem p = new ProgressItem(item);
                favorites.put(p.getGroupId(), p);
            }

            JSONArray item = container.getJSONArray("game_stats");
            gameStats = new StatisticsManager.SessionStats(StatisticsManager.SessionStats.GameStatsType.GST_DEFAULT, item);
            item = container.getJSONArray("review_stats");
            reviewStats = new StatisticsManager.SessionStats(StatisticsManager.SessionStats.GameStatsType.GST_REVIEW, item);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SG", "Save data has a syntax error: " + trackingString, e);
            reset();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Number errors are not swallowed; they are rethrown with the whole input attached.
            throw new RuntimeException("Save data has an invalid number in it: " + trackingString, e);
        }
    }

    /**
     * Returns the JSON text in the default charset, in the form the byte[] constructor reads back.
     */
    public byte[] getContext2() {
        return this.toString().getBytes();
    }
    /**
     * Always writes version 2.0 with all six keys; a null session-stats object is written as an
     * empty array.
     */
    public String toString() {
        try {
            JSONArray games = new JSONArray();
            for (GameStats item : this.games) {
                games.put(item.toJson());
            }

            JSONArray lStats = new JSONArray();
            for (int i = 0; i < words.size(); i++) {
                LearningState l = words.valueAt(i);
                lStats.put(l.toJson());
            }


            JSONArray favs = new JSONArray();
            for (int i = 0; i < favorites.size(); i++) {
                ProgressItem j = favorites.valueAt(i);
                favs.put(j.toJson());
            }

            JSONArray gameStats = this.gameStats == null
                    ? new JSONArray()
                    : this.gameStats.toJsonArray();

            JSONArray reviewStats = this.reviewStats == null
                    ? new JSONArray()
                    : this.reviewStats.toJsonArray();

            JSONObject root = new JSONObject();
            root.put("version", "2.0");
            root.put("games", games);
            root.put("words", lStats);
            root.put("favorites", favs);
            root.put("game_stats", gameStats);
            root.put("review_stats", reviewStats);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }

    public SaveData merge(SaveData other) {

        // Works on a copy, so this snapshot's collections are not changed. Word and favorite
        // values are shared objects, though, so mergeFrom and updateFrom also change entries this
        // snapshot holds.
        SaveData status = this.getStatus();

        List<GameStats> left = status.getGames();
        List<GameStats> right = other.getGames();

        for (GameStats rightGame : right) {

            if (rightGame == null) {
                continue;
            }

            // A game id missing on the left is added as a copy; a matching one keeps the higher
            // score per cell.
            GameStats maxGame = GameStats.GameStatsHelper.findById(left, rightGame.getId());
            if (maxGame == null) {
                left.add(rightGame.copy());
            } else {
                maxGame.mergeFrom(rightGame);
            }
        }

        SparseArray<LearningState> left_states = status.getWords();
        for (int i =0; i < other.getWords().size(); i++) {
            LearningState word = other.getWords().valueAt(i);
            LearningState maxWord = left_states.get(word.getWordId());
            if (maxWord == null) {
                left_states.put(word.getWordId(), word.copy());
            } else {
                maxWord.mergeFrom(word);
            }
        }

        SparseArray<ProgressItem> left_favs = status.getFavorites();
        for (int i = 0; i < other.favorites.size(); i++) {
            ProgressItem fav = other.favorites.valueAt(i);
            ProgressItem maxFav = left_favs.get(fav.getGroupId());
            if (maxFav == null) {
                // Favorites found only on the right are inserted as the same object, not a copy.
                left_favs.put(fav.getGroupId(), fav);
            } else {
                maxFav.updateFrom(fav);
            }
        }

        // A null left side takes the other snapshot's object by reference.
        if (status.gameStats == null) {
            status.gameStats = other.gameStats;
        } else {
            status.gameStats.mergeFrom(other.gameStats);
        }

        if (status.reviewStats == null) {
            status.reviewStats = other.reviewStats;
        } else {
            status.reviewStats.mergeFrom(other.reviewStats);
        }
        return status;
    }

    public SaveData getStatus() {
        return new SaveData(words, games, favorites, gameStats, reviewStats);
    }

    /**
     * Empties the old collections and then replaces them with new empty ones, and sets both
     * session stats to null.
     */
    public void reset() {
        if (this.words != null) {
            this.words.clear();
        }
        if (this.games != null) {
            this.games.clear();
        }
        if (this.favorites != null) {
            this.favorites.clear();
        }

        this.words = new SparseArray<LearningState>();
        this.games = new ArrayList<GameStats>();
        this.favorites = new SparseArray<ProgressItem>();
        this.gameStats = null;
        this.reviewStats = null;
    }

    /**
     * save passes this object to saveStateList as its listener, and these callbacks do nothing
     * with the results.
     */
    @Override
    public void onSaveProgress(int progress) {

    }

    @Override
    public void onSaved(Boolean success) {

    }

    @Override
    public void onException(Exception e) {

    }

    /**
     * Returns the total count of word states and game-stat entries.
     */
    public int onCancelled() {
        return this.words.size() + this.games.size();
    }

    /**
     * Collects the word states that filterWords returns plus those that diffUpdates derives from
     * the game stats, and saves them all in one list. It then filters the favorites and merges
     * both session stats into the dictionary's statistics.
     */
    public void save() {
        List<LearningState> wordStates = new ArrayList<LearningState>();
        List<LearningState> tmp = AppGlobal.requireInstance().getPlayerProfile().filterWords(this.words);
        wordStates.addAll(tmp);

        tmp = AppGlobal.requireInstance().getScoreTracker().diffUpdates(this.games);
        wordStates.addAll(tmp);

        new SparseArray<>(wordStates.size());

        LearningState.LearningStateStore.saveStateList(this, wordStates, true);

        AppGlobal.requireInstance().getPlayerProfile().filterSentences(this.favorites);

        AppGlobal.requireInstance().getDictionary().getDefaultStats().mergeFrom(this.gameStats);
        AppGlobal.requireInstance().getDictionary().getReviewStats().mergeFrom(this.reviewStats);
    }

    private SparseArray<LearningState> getWords() {
        return this.words;
    }

    private List<GameStats> getGames() {
        return this.games;
    }

    private SparseArray<ProgressItem> getFavorites() {
        return this.favorites;
    }
}
