/*
 * Models a vocabulary entry whose equality and hash depend only on wordId, together with helpers
 * that load and filter lists of entries. WordLists starts a background WordQueryTask in one of
 * three modes. The task asks WordRepository.getInstance for the repository with a null Context, so
 * it relies on an instance created earlier, as Initializer does; it then runs the matching queries
 * and hands the words to a WordLoadListener, plus per-level counts in the parent mode. ValueMap
 * pairs words with values in a SparseArray keyed by word id, optionally adding a second, extended
 * key per word.
 */
package unnamed;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Word {
	public interface WordLoadListener {
		void onLoadingWordsProgress(int progress);
        void onLoadingWordsFinished(List<Word> words, SparseIntArray wordsPerLevel);
        void onException(Exception e);
	}

	@SuppressWarnings("WeakerAccess")
    public final static class ValueMap<Value> {
		final SparseArray<Value> values;

        /**
         * values must follow key order, with two per word when appendExtended is set: plain, then
         * extended. Example: with appendExtended, the word at i=1 takes values 2 and 3.
         * SparseArray.append is fastest for ascending keys; out-of-order keys still end up sorted.
         */
        public ValueMap(List<Word> keys, List<Value> values, boolean appendExtended) {
			this.values = new SparseArray<>(keys.size());
			for (int i = 0; i < keys.size(); i++) {
				int wordIndex = appendExtended ? i * 2 : i;
				this.values.append(keys.get(i).wordId, values.get(wordIndex));
				if(appendExtended) {
					// The extended value follows the plain one and is keyed by the offset id
					this.values.append(keys.get(i).wordId + 17576, values.get(wordIndex + 1));
				}
			}
		}
		/**
		 * A missing key gives null from SparseArray, and the catch turns any other error into null
		 * as well.
		 */
		public Value get(int key) {
			try {
				return values.get(key);
			} catch (Exception e) {
				return null;
			}
		}
		/**
		 * indexOfValue compares by reference, so the loop retries with equals(). The method
		 * returns -1 when nothing matches.
		 */
		public int keyOf(Value value) {
			int index = values.indexOfValue(value);
			if(index >= 0) {
				return values.keyAt(index);
			}
			// Fall back to comparing with equals()
			for(int i = 0; i < values.size(); i++) {
				if(values.valueAt(i).equals(value))
					return values.keyAt(i);
			}
            return -1;
        }
        @Override
        public String toString() {
			final StringBuilder bld = new StringBuilder("{ ");
			for(int i = 0; i < values.size(); i++) {
				bld.append("[").append(Integer.toString(values.keyAt(i)))
					.append(",").append(values.valueAt(i).toString()).append("] ");
			}
			return bld.append("}").toString();
		}
	}
	public static class WordLists {
		/**
		 * Parameters travel as three Integers: the id, the media flag as 1 or 0, and the word id
		 * that must appear in the result.
		 */
		public static void queryWordsWithParent(WordLoadListener listener, int parentId, boolean withMedia, int ensureWordId) {
			new WordQueryTask(listener, WordQueryTask.QueryType.QUERY_WORDS_WITH_PARENT)
				.execute(parentId, withMedia ? 1:0, ensureWordId);
		}
		public static void queryNodesFromRoot(WordLoadListener listener, int rootId) {
			// The -1 is never read, because only QUERY_WORDS_WITH_PARENT uses the third parameter.
			new WordQueryTask(listener, WordQueryTask.QueryType.QUERY_NODES_FROM_ROOT)
				.execute(rootId, 0, -1);
		}
		public static void queryWordsInCategory(WordLoadListener listener, int categoryId) {
			new WordQueryTask(listener, WordQueryTask.QueryType.QUERY_WORDS_IN_CATEGORY)
                .execute(categoryId, 0, -1);
        }
		public static Word findById(List<Word> words, int wordId) {
			if(words == null)
				return null;
			for(Word w : words) {
				if (w != null && w.wordId == wordId)
					return w;
            }
            return null;
        }
        /**
         * Returns a new list in input order; null input gives null rather than an empty list.
         */
        public static List<Word> filterByParent(List<Word> words, int wordId) {
            if(words == null)
                return null;
            List<Word> filtered = new ArrayList<>();
            for(Word w : words) {
                if(w.parentId == wordId)
                    filtered.add(w);
            }
            return filtered;
        }
		/**
		 * With includeExtended, each word contributes two ids, plain then extended, which matches
		 * the layout ValueMap expects.
		 */
		public static List<Integer> toIds(List<Word> words, boolean includeExtended) {
			List<Integer> ids = new ArrayList<>(words.size());
			for(Word w : words) {
				ids.add(w.wordId);
				if(includeExtended) ids.add(w.wordId + 17576);
			}
			return ids;
		}
		public static boolean isValidGameType(int gameTypeOrdinal) {
			return gameTypeOrdinal < GameTypes.GameType.values().length;
		}
		public static boolean isExtendedId(int id) { return id >= 16900; }

		static class WordQueryTask extends BackgroundTask<Integer, Integer, Pair<List<Word>, SparseIntArray>> {
			final QueryType queryType;
			private final WordLoadListener listener;
			public enum QueryType { QUERY_WORDS_WITH_PARENT, QUERY_NODES_FROM_ROOT, QUERY_WORDS_IN_CATEGORY }

            public WordQueryTask(WordLoadListener listener, QueryType queryType) {
				this.listener = listener;
				this.queryType = queryType;
			}
			public Pair<List<Word>, SparseIntArray> loadWords(Integer... params) {
				final int parentId = params[0];
				final boolean withMedia = (params[1] != 0);
                final int ensureWordId = params[2];
                boolean notRestricted = !AppGlobal.requireInstance().getSettings().isPrevDiff();

				WordRepository dbRepo = WordRepository.getInstance(null);
                dbRepo.acquire();

                publishProgress(10);

                List<Word> wordArg = null;
                SparseIntArray wlArg = null;
                if (queryType == QueryType.QUERY_WORDS_WITH_PARENT) {
					wordArg = dbRepo.getWordsForLevel(parentId, withMedia, notRestricted);
					// A missing word is fetched by id and added after the level's words, so it
					// comes last in the list.
					if (WordLists.findById(wordArg, ensureWordId) == null) {
						// Make sure the requested word is part of the result
						Set<Integer> ensureWordIds = new HashSet<>();
						ensureWordIds.add(ensureWordId);
						wordArg.addAll(dbRepo.getWordsByIds(ensureWordIds, withMedia, false, true));
                    }
					// Only this mode fills the per-level counts; the other two modes hand the
					// listener null.
					wlArg = dbRepo.countWordsPerLevel(parentId);
				} else if (queryType == QueryType.QUERY_NODES_FROM_ROOT) {
                    wordArg = dbRepo.getWordsWithChildren(parentId);
                } else if (queryType == QueryType.QUERY_WORDS_IN_CATEGORY) {
					wordArg = new ArrayList<>();
                    List<Integer> mediaIds = dbRepo.getMediaIds(parentId);

                    publishProgress(30);

                    // Words from each media id are concatenated in the order getMediaIds returns,
                    // and duplicates are not removed.
                    for(int i = 0; i < mediaIds.size(); i++) {
						List<Word> level = dbRepo.getWordsForLevel(mediaIds.get(i), withMedia, notRestricted);
						wordArg.addAll(level);
					}
				}
				dbRepo.release();

                publishProgress(100);
                return new Pair<>(wordArg, wlArg);
			}
			@Override
			public Pair<List<Word>, SparseIntArray> doInBackground(Integer... params) {
				return loadWords(params);
			}
			public void reportProgress(Integer... values) {
				super.onProgressUpdate(values);
				this.listener.onLoadingWordsProgress(values[0]);
			}
			@Override
			public void onProgressUpdate(Integer... values) { reportProgress(values); }

			public void deliverResult(Pair<List<Word>, SparseIntArray> data) {
				super.onPostExecute(data);
				this.listener.onLoadingWordsFinished(data.first, data.second);
			}
			@Override
			public void onPostExecute(Pair<List<Word>, SparseIntArray> data) {
				this.deliverResult(data);
			}

			@Override
			public void onFailure(Exception exception) {
				super.onFailure(exception);
				if(this.listener != null)
					this.listener.onException(exception);
				else exception.printStackTrace();
			}
		}
	}

	public final int wordId;
	public int parentId;
	public String text = null;
	public String translation = null;
	public String meaning;
	public final int level;
	public final boolean accented;
	public final boolean special;
	public String article;
	public boolean favorite;
	public boolean marked;

	// text and translation stay null here, so splitArticle must not be called until text is set.
	public Word() {
		level = 0;
		wordId = 0;
		parentId = 0;
		special = false;
		accented = false;
		article = "";
		favorite = false;
	}
	public Word(int wordId, int mediaId, String text, String translation, int level, boolean accented, boolean special) {
		this.wordId = wordId;
		// The mediaId argument is stored as parentId.
		this.parentId = mediaId;
		this.text = text;
		this.translation = translation;
		this.level = level;
		this.accented = accented;
		this.special = special;
		this.article = "";
		this.favorite = false;
	}
	// Resets only the mutable fields; id, level, accented and special are final and keep their
	// values.
	public void clear() {
		translation = "";
		text = "";
		article = "";
		parentId = 0;
		meaning = "";
		favorite = false;
		marked = false;
	}


	// Only the first matching prefix is removed, so the order of FeatureFlags.frenchArticles decides
	// overlaps. text must not be null.
	public void splitArticle() {
		for (int i = 0; i < FeatureFlags.frenchArticles.length; i++) {
			if (text.startsWith(FeatureFlags.frenchArticles[i])) {
				text = text.substring(FeatureFlags.frenchArticles[i].length(), text.length());
                article = FeatureFlags.frenchArticles[i];
                break;
            }
		}
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
	public boolean getMarked() {
		return this.marked;
	}
	@Override
	public boolean equals(Object otherObj) {
		// Requires an exact class match rather than instanceof; because Word is final, the two
		// checks agree.
		if(otherObj == null || !(otherObj.getClass().equals(this.getClass()))) return false;
		return (((Word) otherObj).wordId == this.wordId);
	}

	// Consistent with equals, so Words can serve as hash set and map keys by id.
	@Override
	public int hashCode() { return wordId; }
	@Override
	public String toString() { return "{" + this.wordId + ", " + this.parentId + ", " + this.text + ", "
			+ this.translation + ", " + this.level + ", " + this.favorite + "}"; }
}
