/*
 * Drives a multiple-choice word game: each page shows a word's translation and a set of buttons
 * holding candidate words. The button tagged true is the correct one. Once its words are ready,
 * ChooseWordData builds a weighted-shuffled answer order plus one random seed per page. That makes
 * pickOptions return the same options in the same order every time for a given page, which
 * bindQuestion and setAnswerFlag both rely on. The loader keeps each page's answers so that a page
 * bound again shows its wrong marks. It also hands asynchronously loaded images to the fragment
 * that is still waiting for them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ChooseWordLoader extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener {

	/**
	 * The same object as the inherited loader, kept with its concrete type for the choice-specific
	 * calls.
	 */
	private final ChooseWordData adapter;
	/**
	 * Keyed by the title word id. Weak references let fragments be collected while their image is
	 * still loading.
	 */
	private final SparseArray<WeakReference<ChoiceGameFragment>> viewsById;
	/**
	 * Page position mapped to (word id → whether that answer was correct).
	 */
	private final SparseArray<SparseBooleanArray> answeredFlags;

	public ChooseWordLoader (GamePager<ChooseWordLoader> dataSource, Context context, int wordSet, ContentIndexer settings, int builderSeed) {
		super (dataSource, new ChooseWordData (new WordListModel.ModelOptions.Builder (context)
				.setWispManager (settings).setWordSet (wordSet, false)
				.enableWordStats ().enableImages(WordListModel.CacheMode.CACHE_FEW, dataSource.getLayoutWidth(), dataSource.getLayoutHeight())
				.setBuilderSeed (builderSeed).enableSound ().build ()));
		this.adapter = (ChooseWordData)this.loader;
		this.viewsById = new SparseArray<WeakReference<ChoiceGameFragment>> ();
		this.answeredFlags = new SparseArray<> ();
	}

	public int getDisplayTime (ChoiceGameFragment question) {
		final int defaultTime = 1250;

		try {
			// Takes the correct button's id from the first two buttons: the first one if its tag
			// is true, otherwise the second. Any exception, such as a null tag or fewer buttons,
			// falls back to the default of 1250.
			Integer id = ((Boolean) question.choiceButtons.get (0).getTag ()) ? question.choiceButtons.get (0).getId () : question.choiceButtons.get (1).getId ();

			if (loader != null && id > 0) {
				// The sound's length is used only when sound is enabled and the length is
				// positive; otherwise the default applies.
				int duration = loader.getSoundPosition (id);

				if (AppGlobal.requireInstance ().getSettings ().isSoundOn () && (duration > 0)) {
					return (duration);
				}
			}
		} catch (Exception e) {}

		return (defaultTime);
	}

	@Override
	protected Word getItemAt (int id) {
		// Returns null until the model reports all words loaded; after that, position is mapped
		// through answerOrder.
		if (this.loader.allLoaded == false) return(null);
		return(this.adapter.setOptionsSeed (id));
	}

	public boolean onAnswerClicked (ChoiceGameFragment question, Button answer) {
		int id = answer.getId();
		Boolean yes = (Boolean)answer.getTag ();

		// On a wrong tap, the word stat is recorded against the correct word (the button tagged
		// true) rather than the tapped one. storeAnswer below still keys the answer by the tapped
		// button's id.
		if (yes == false) {
			for (Button button : question.choiceButtons) {
				Boolean val = (Boolean)button.getTag ();
				if (val != null && val) {
					id = button.getId ();
					break;
				}
			}
		}

		this.recordAnswer (id, yes);
		storeAnswer(question.getPosition(), answer.getId(), yes);

		return(yes);
	}

	public void bindQuestion (ChoiceGameFragment question) {
		// Deterministic per page position because of the stored per-page seed, so rebinding a page
		// shows the same buttons.
		Pair<Integer, List<Integer>> answer = this.adapter.pickOptions (question.getPosition (), question.choiceButtons.size ());
		Word title = this.adapter.words.get (answer.first);

		question.titleText.setText (title.translation);
		this.viewsById.put (title.wordId, new WeakReference<>(question));
		// Requests images near the title word; each bitmap comes back through onBitmapLoaded keyed
		// by word id, which is how it finds this fragment.
		this.adapter.loadImagesAround (title.wordId, this.adapter.answerOrder, this);

		for (int i = 0; i < question.choiceButtons.size (); ++i) {
			Button button = question.choiceButtons.get (i);
			Word word = this.adapter.words.get (answer.second.get (i));
			button.setText (word.text);
			// The button's view id becomes the word id, so onAnswerClicked and getDisplayTime can
			// map a button back to its word.
			button.setId (word.wordId);

			// A button also counts as correct when its text equals the title word's text, so a
			// different word with the same spelling is accepted.
			if ((title.wordId == word.wordId) || (title.text.equals (word.text))) {
				button.setTag (true);
			}
			else {
				button.setTag (false);
			}

			Boolean answeredFlag = getStoredAnswer (question.getPosition (), word.wordId);
			// Only stored wrong answers are restored on rebinding; correct ones are not re-marked.
			if (answeredFlag != null && answeredFlag == false) {
				question.setButtonState(button, answeredFlag);
			}
		}
	}

	private void storeAnswer(int page, int id, boolean correct){
		if(answeredFlags.get(page) == null){
			// The inner map for a page is created on the first answer given on that page.
			answeredFlags.append(page, new SparseBooleanArray());
		}

		answeredFlags.get(page).put(id, correct);
	}

	/**
	 * Looks up by the word id that storeAnswer keyed on. Returns null when nothing is stored,
	 * which callers must tell apart from false.
	 */
	private Boolean getStoredAnswer(int page, int buttonIndex){
		if(answeredFlags.get(page) == null)
			return null;

		if(answeredFlags.get(page).indexOfKey(buttonIndex) >= 0)
			return answeredFlags.get(page).get(buttonIndex);

		return null;
	}

	public void setAnswerFlag (ChoiceGameFragment question, boolean flag) {
		Pair<Integer, List<Integer>> answer = this.adapter.pickOptions (question.getPosition (), question.choiceButtons.size ());
		Word word = this.adapter.words.get (answer.first);
		// Recomputes the page's options only to find its correct word, then passes the flag on to
		// the sound playback.
		this.adapter.playSoundIfAllowed (word.wordId, flag, false);
	}

	@Override
	public void onBitmapLoaded (int wordId, Bitmap bitmap) {
		WeakReference<ChoiceGameFragment> view = this.viewsById.get (wordId);
		if (view != null) {
			if (view.get () != null) view.get ().imageView.setImageBitmap(bitmap);
			// The entry is dropped after the first bitmap, so later bitmaps for the same id are
			// ignored until the page is bound again.
			this.viewsById.delete (wordId);
		}
	}

	@Override
	public void init () {
		// Both maps are cleared before super.init re-runs onWordsReady and reshuffles the order;
		// otherwise stored answers and views keyed by page or word would carry over to different
		// pages.
		this.viewsById.clear ();
		this.answeredFlags.clear();

		super.init();
	}

	public static final class ChooseWordData extends WordListModel {

		static final GameTypes.GameType gameType = GameTypes.GameType.GAMETYPE_CHOOSE_WORD;

		/**
		 * answerOrder.get(position) is the index into words of the word shown on that page.
		 */
		List<Integer> answerOrder = null;
		private List<Integer> seeds = null;
		/**
		 * The list handed to loadWords is kept as the weights and returned by getWordIds.
		 * onWordsReady recomputes it when it is null or its size does not match the word count.
		 */
		private List<Integer> weights = null;

		private Random random = null;

		public ChooseWordData (WordListModel.ModelOptions options) {
			super (options);
		}

		@Override
		public GameTypes.GameType getMode () {
			return(ChooseWordData.gameType);
		}

		@Override
		protected void loadWords (List<Integer> optionalList) {
			this.weights = optionalList;
		}

		@Override
		protected List<Integer> getWordIds () {
			return(this.weights);
		}

		@Override
		protected void onWordsReady () {
			// One Random draws the page seeds, then the weights and then the shuffle, in that
			// fixed order. Changing the sequence of draws changes every page's seed.
			this.random = this.createRandom (false);
			int subcount = this.words.size ();

			this.answerOrder = new ArrayList<Integer> (subcount);
			this.seeds = new ArrayList<Integer> (subcount);
			Random shuffles = this.random;

			for (int i = 0; i < subcount; ++i) {
				this.answerOrder.add (i);
				this.seeds.add (shuffles.nextInt ());
			}

			if ((this.weights == null) || (this.weights.size () != subcount)) {
				this.weights = new ArrayList<> (subcount);

				LearningState.AnswerState status;

				for (int i = 0; i < subcount; ++i) {
					status = super.getWordStatus (this.words.get (i).wordId);
					int weight = BaseDataLoader.pickWeight (status, shuffles);
					this.weights.add (weight);
				}
			}

			// Reorders the page order by weight, so heavier words (for example, never-answered
			// ones at 1000) tend toward the front.
			AppUtils.weightedShuffle (this.answerOrder, this.weights, shuffles);

			// Move the word selected by the seed to the first position
			if (seed != -1) {
				// Swaps the seeded word into page 0, reusing subcount as a temporary. Example:
				// answerOrder [3,0,2,1] with the seeded word at index 2 gives indexTarget 2 and
				// the result [2,0,3,1].
				int index = this.words.indexOf (Word.WordLists.findById (this.words, this.seed));

				if (index >= 0) {
					int indexTarget = this.answerOrder.indexOf (index);

					if ((indexTarget >= 0) && (this.answerOrder.size () > 0)) {
						subcount = this.answerOrder.get (0);
						this.answerOrder.set (0, index);
						this.answerOrder.set (indexTarget, subcount);
					}
				}
			}
		}

		public Pair<Integer, List<Integer>> pickOptions (int position, int maxOptions) {
			// A fresh Random built from the page's stored seed makes both shuffles below repeat
			// exactly on every call for that page.
			Random shuffles = new Random(this.seeds.get (position));
			List<Integer> wrongOnes = new ArrayList<Integer> (this.words.size ());

			int iGood = this.answerOrder.get (position);
			Word wordHandle = this.words.get (iGood);
			String text = wordHandle.text;

			for (int i = 0; i < this.words.size (); ++i) {
				if (i == iGood) {
					continue;
				}

				// Words spelled like the correct one are left out, so no distractor looks
				// identical to the answer.
				if (this.words.get (i).text.equals (text)) {
					continue;
				}

				wrongOnes.add (i);
			}

			// With at most one distractor left, every other word is added up to maxOptions,
			// same-text words included. Example: words A, B and a second A with the first A
			// correct leaves [1]; the refill then adds 1 and 2, giving [1,1,2].
			if (wrongOnes.size () <= 1) {

				int count = 0;
				for (int i = 0; (count < maxOptions) && (i < this.words.size ()); ++i) {

					if (i == iGood) {
						continue;
					}

					wrongOnes.add (i);
					++count;
				}
			}

			AppUtils.shuffleList (wrongOnes, shuffles);

			// The result holds keep entries: the correct index plus keep - 1 distractors. For
			// example, maxOptions 4 with 10 distractors gives 4 options.
			int keep = Math.min (maxOptions,wrongOnes.size());
			List<Integer> bothOnes = new ArrayList<> (keep);

			bothOnes.add (iGood);

			if (wrongOnes.size() > 1) {
				bothOnes.addAll (wrongOnes.subList (0,keep - 1));
			}

			else {
				// With one or no distractors, the correct index is added a second time, so the
				// list still has two entries.
				bothOnes.add (iGood);
			}

			// The final shuffle varies where the correct option sits, and it stays stable per page
			// because it uses the same seeded Random.
			AppUtils.shuffleList (bothOnes, shuffles);

			return(new Pair<> (iGood, bothOnes));
		}

		/**
		 * Maps a page position to its word through the shuffled order; it assumes onWordsReady has
		 * already built answerOrder.
		 */
		public Word setOptionsSeed (int position) {
			position = this.answerOrder.get (position);
			return (this.words.get (position));
		}
	}
}
