/*
 * Holds one word's quiz results for one language as a packed int, with four bits per game type
 * indexed by the enum ordinal. A modified flag marks states that are not yet synced. A state
 * converts to and from a three-element JSON array and can merge answers from another state without
 * downgrading a correct answer. The nested LearningStateStore runs background tasks that read
 * states from the StatsDatabase singleton or write a list of them to it. Results and exceptions go
 * back through listener interfaces.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LearningState {
	// Each 4-bit field stores one of these by ordinal, so reordering the constants changes the
	// meaning of stored answerBits.
	public enum AnswerState {
		WSL_NONE, WSL_CORRECT, WSL_WRONG, WSL_LEGACY
	}
	private final int wordId;
    private final int languageId;
    private int answerBits;
    private boolean modified;
	public LearningState(int wordId, int languageId, int answerBits) {
		this.wordId = wordId;
        this.languageId = languageId;
        this.answerBits = answerBits;
        // Nonzero bits count as unsynced data; a zero value starts clean.
        this.modified = (answerBits != 0);
    }
    public LearningState(int wordId, int languageId) {
        this.wordId = wordId;
        this.languageId = languageId;
        this.answerBits = 0;
        this.modified = false;
    }
    // Reads the order toJson writes: word id, language id, bits. The modified flag keeps its
    // default of false.
    public LearningState(JSONArray json) throws JSONException {
        wordId = json.getInt(0);
        languageId = json.getInt(1);
        answerBits = json.getInt(2);
    }
	public LearningState(LearningState other) {
		this.wordId = other.wordId;
		this.languageId = other.languageId;
		this.answerBits = other.answerBits;
        this.modified = other.modified;
	}

	public JSONArray toJson() {
        final JSONArray json = new JSONArray();
        json.put(wordId);
        json.put(languageId);
        json.put(answerBits);
        return json;
    }

    /**
     * Update this object from data in the supplied object
     * @param other the state to take the answers from
     * @return True if some field has been changed
     */
    public boolean mergeFrom(LearningState other) {
		// For each game type, a local correct or legacy answer is kept. Otherwise a received
		// correct answer overrides, a received wrong answer is copied, and a received none leaves
		// the local value. Example: mine WSL_WRONG and received WSL_CORRECT gives WSL_CORRECT and
		// changed true. changed is also reported when the written value equals the old one, as
		// with WRONG over WRONG.
		boolean changed = false;
		for(GameTypes.GameType gt : GameTypes.GameType.values()) {
			if(gt == GameTypes.GameType.GAMETYPE_INVALID) continue;

			AnswerState mine = this.getAnswer(gt);
			if(mine == AnswerState.WSL_CORRECT || mine == AnswerState.WSL_LEGACY) continue;

			AnswerState received = other.getAnswer(gt);
			if(received == AnswerState.WSL_CORRECT || mine == AnswerState.WSL_LEGACY) {
				this.setAnswer(gt, AnswerState.WSL_CORRECT);
				changed = true;
			} else if(received == AnswerState.WSL_WRONG) {
				this.setAnswer(gt, AnswerState.WSL_WRONG);
				changed = true;
			}
        }
        return changed;
    }
    // Unlike the copy constructor, this recomputes modified from the bits, so a synced state with
    // nonzero bits comes back as modified.
    public LearningState copy() {
        return new LearningState(wordId, languageId, answerBits);
    }

	public int getWordId() { return wordId; }
    public int getLanguageId() { return languageId; }
    public int getAnswerBits() { return answerBits; }
    public boolean isModified() { return modified; }
    public void setSynced(boolean synced) {
        this.modified = !synced;
    }

    // A stored correct answer is final, and the call returns without marking the state modified. A
    // legacy answer is upgraded to correct whatever state is passed. The offset is ordinal*4, so
    // game ordinal 2 uses bits from offset 8. A 32-bit int has room only for ordinals 0 to 7.
    public void setAnswer(GameTypes.GameType game, AnswerState state) {
		final int index = game.ordinal();
		AnswerState current = getAnswer(game);
		if (current == AnswerState.WSL_CORRECT)
			return;
		else if(current == AnswerState.WSL_LEGACY)
			state = AnswerState.WSL_CORRECT;
		final int gameOffset = index*4;
        answerBits = AppUtils.setBits(answerBits, gameOffset, 0xF, state.ordinal());
        this.modified = true;
	}
	public AnswerState getAnswer(GameTypes.GameType game) {
		final int index = game.ordinal();
		final int gameOffset = index*4;
		int stateVal = AppUtils.extractBits(answerBits, gameOffset, 0xF);
		AnswerState answer = AnswerState.WSL_NONE;
		// Field values with no matching constant (4 to 15) read as WSL_NONE instead of throwing.
		if(stateVal < AnswerState.values().length) answer = AnswerState.values()[stateVal];
		return answer;
	}
	public boolean isMastered() {
		return ((this.answerBits & 0x11111110) == 0x11111110);
	}

    // GameStats.computeStat does the bit arithmetic. Every call marks the state modified, even if
    // the bits come back unchanged.
    public void setField(int answerIndex, int value) {
        answerBits = GameStats.computeStat(this.answerBits, answerIndex, value);
        this.modified = true;
    }
    public int getField(int answerIndex) {
        return GameStats.clampStat(this.answerBits, answerIndex);
    }
    @Override
    public String toString() { return "[" +  wordId + "," + languageId + "," + answerBits + "," + modified + "]"; }

    public static class LearningStateStore {
		public interface LoadListener {
			void onLoaded(SparseArray<LearningState> learningData);
			void onLoadProgress(int progress);
			void onException(Exception exception);
		}
		/**
		 * Takes a single Integer: 0 loads every stored state, and any other value loads the states
		 * under that parent id.
		 */
		static final class LoadTask extends BackgroundTask<Integer, Integer, SparseArray<LearningState>> {
			private final LoadListener listener;

            public LoadTask(LoadListener listener) {
				this.listener = listener;
			}
			public SparseArray<LearningState> loadInBackground(Integer... params) {
				StatsDatabase statsDatabase = StatsDatabase.getInstance((Context) null);
				publishProgress(10);

                SparseArray<LearningState> wordStats;
				// Release sits in finally, so an exception from either query still balances this
				// acquire.
				statsDatabase.acquire();
				try {
					if(params[0] == 0)
						wordStats = statsDatabase.getAllWordStats();
					else
						wordStats = statsDatabase.getWordStatsByParent(params[0]);
				} finally {
					statsDatabase.release();
				}

				publishProgress(100);

				return wordStats;
			}
			@Override
			public SparseArray<LearningState> doInBackground(Integer... params) {
				return loadInBackground(params);
			}
			/**
			 * values[0] is the percentage: 10 before the query, 100 after it.
			 */
			public void reportProgress(Integer... values) {
				super.onProgressUpdate(values);
				this.listener.onLoadProgress(values[0]);
			}
			@Override
			public void onProgressUpdate(Integer... values) { reportProgress(values); }
			public void deliverResult(SparseArray<LearningState> result) {
				super.onPostExecute(result);
				this.listener.onLoaded(result);
			}
			@Override
			public void onPostExecute(SparseArray<LearningState> result) {
				deliverResult(result);
            }
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                if(this.listener != null)
                    this.listener.onException(exception);
                else exception.printStackTrace();
            }
		}
		public interface SaveListener {
			void onSaved(Boolean result);
            void onSaveProgress(int progress);
            void onException(Exception exception);
        }
        static final class SaveTask extends BackgroundTask<List<LearningState>, Integer, Boolean> {
            private final SaveListener listener;
            private final boolean merge;
            public SaveTask(SaveListener listener, boolean merge) {
                this.listener = listener;
                this.merge = merge;
            }
            @SafeVarargs
            public final Boolean saveInBackground(List<LearningState>... params) {
                StatsDatabase statsDatabase = StatsDatabase.getInstance((Context) null);
                publishProgress(10);
                try {
                    // An SQLException becomes a false result for onSaved instead of reaching
                    // onFailure, and progress then stops at 10.
                    statsDatabase.acquire();
                    try {
                        statsDatabase.saveWordStats(params[0], this.merge);
                    } finally {
                        statsDatabase.release();
                    }
                } catch (SQLException exception) {
                    return false;
                }
                publishProgress(100);
                return true;
            }

            @SafeVarargs
            @Override
            public final Boolean doInBackground(List<LearningState>... params) {
                return saveInBackground(params);
            }

            public void reportProgress(Integer... values) {
                super.onProgressUpdate(values);
                this.listener.onSaveProgress(values[0]);
            }
            @Override
            public void onProgressUpdate(Integer... values) { reportProgress(values); }
            public void deliverResult(Boolean result) {
                super.onPostExecute(result);
                this.listener.onSaved(result);
            }

            @Override
            public void onPostExecute(Boolean result) {
                deliverResult(result);
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                if(this.listener != null)
                    this.listener.onException(exception);
                else exception.printStackTrace();
            }
        }
        public static void loadLanguage(LoadListener listener, int langId) {
            new LoadTask(listener).execute(langId);
        }
        public static void saveStates(SaveListener listener, SparseArray<LearningState> states,
                                      boolean merge) {
            // toList drops null entries and returns null for a null array; that null is passed on
            // to the task unchanged.
            new SaveTask(listener, merge).execute(toList(states));
        }
        public static void saveStateList(SaveListener listener, List<LearningState> stateList,
                boolean merge) {
            new SaveTask(listener, merge).execute(stateList);
        }

        /**
         * Keeps SparseArray order, which is ascending by key.
         */
        private static List<LearningState> toList(SparseArray<LearningState> svector) {
            if(svector == null) return null;
            List<LearningState> lv = new ArrayList<>(svector.size());
            for(int i = 0; i < svector.size(); i++) {
                if(svector.valueAt(i) != null)
                    lv.add(svector.valueAt(i));
            }
            return lv;
        }
    }
}
