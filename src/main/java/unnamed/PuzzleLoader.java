/*
 * Drives the write-the-word puzzle pages: for each pager position it asks the nested
 * ChallengeBuilder for a word, the letter positions to blank out and a set of letter choices,
 * keeps that per-page WordLetters state and binds it to the fragment's label, hint, image and
 * letter buttons. Typed letters, hints and completion feed recordAnswer, and completion plays the
 * word's sound once per word until init. ChallengeBuilder owns the shuffled page-to-word order,
 * built lazily on the first setOptionsSeed call after words are ready, and the letter pool the
 * choices are drawn from. Images arrive through onBitmapLoaded and are matched to views by word
 * id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class PuzzleLoader extends BaseDataLoader implements
		WordListModel.OnBitmapLoadedListener {
	private final ChallengeBuilder generator;
	/**
	 * Views waiting for a bitmap, keyed by word id because bindCard passes the word id; weak
	 * references let a destroyed page's view be collected before its image arrives.
	 */
	private final SparseArray<WeakReference<ImageView>> imageViews;
	/**
	 * Per-page puzzle state keyed by pager position, so revisiting a page rebinds the letters
	 * already typed instead of building a new challenge.
	 */
	private final SparseArray<WordLetters> states;
	/**
	 * Word ids whose completion sound has already played since the last init.
	 */
	private final Set<Integer> selectedIds;
	private boolean pending;

	public PuzzleLoader(GamePager<PuzzleLoader> gamePager,
			Context context, int wordListId, ContentIndexer wordListInfos, int seed) {
		super(gamePager, new ChallengeBuilder(
				 new WordListModel.ModelOptions.Builder(context).setWispManager(wordListInfos).setWordSet(wordListId, true).enableImages(WordListModel.CacheMode.CACHE_FEW, gamePager.getLayoutWidth(), gamePager.getLayoutHeight()).enableSound().enableWordStats().setBuilderSeed(seed).build()));
		// The base class keeps the model as loader; the cast gives access to ChallengeBuilder's
		// order, words and challenge methods.
		generator = (ChallengeBuilder) loader;
		imageViews = new SparseArray<WeakReference<ImageView>>();
		states = new SparseArray<WordLetters>();
		pending = false;
		selectedIds = new HashSet<Integer>();
	}

	/**
	 * Returns 1000 unless the page has a card with a positive word id, sound is on in settings and
	 * the model reports a positive sound position for that word, in which case that position is
	 * returned. Without a card getItemId gives -1, and any exception also leaves 1000.
	 */
	public int getLimit(PuzzleGameFragment wordGame) {
		Integer id = getItemId(wordGame);
		int pos = 1000;
		try {
			if (loader != null && (int) id > 0) {
				int secondPos = loader.getSoundPosition((int) id);
				AppGlobal app = AppGlobal.requireInstance();
				if (app.getSettings().isSoundOn() && secondPos > 0) {
					pos = secondPos;
				}
			}
		} catch (Exception ex) {
		}
		return pos;
	}

	@Override
	protected Word getItemAt(int position) {
		// Items are available only once the model reports everything loaded, and they come in the
		// shuffled page order rather than list order.
		if (loader.allLoaded) {
			return generator.getItem(position);
		} else {
			return null;
		}
	}

	@Override
	public void onLoadingStateChanged(boolean allLoaded) {
		super.onLoadingStateChanged(allLoaded);
		if (pending) {
			pending = false;
		}
	}

	@Override
	public void onBitmapLoaded(int wordId, Bitmap bitmap) {
		// Each registration is served once: the entry is removed even when the view has already
		// been collected, and bitmaps for ids nobody registered are ignored.
		WeakReference<ImageView> vwRef = imageViews.get(wordId);
		if (vwRef != null) {
			if (vwRef.get() != null) {
				vwRef.get().setImageBitmap(bitmap);
			}
			imageViews.delete(wordId);
		}
	}

	@Override
	public void init() {
		// Drops cached views, per-page cards and played-sound ids and resets the builder's sample
		// counter before the base reinitialises, so no state from the previous round carries over.
		imageViews.clear();
		states.clear();
		generator.allTasksFinished();
		selectedIds.clear();
		super.init();
	}

	private void bindImage(ImageView imageView, int position) {
		// Registers the view before requesting images so the callback can find it; a second
		// registration for the same id replaces the first.
		imageViews.put(position, new WeakReference<ImageView>(imageView));

		loader.loadImagesAround(position, generator.order, this);
	}

	public void showCard(PuzzleGameFragment wordGame) {
		// Does nothing until the base has marked data loaded; the first visit builds the page's
		// challenge, later visits rebind the stored one.
		if (!loaded) {
			return;
		}
		WordLetters wordLetters = states.get(wordGame.getPosition());
		if (wordLetters == null) {
			createCard(wordGame);
		} else {
			bindCard(wordGame, wordLetters);
		}
	}

	/**
	 * Returns -1 when the page has no card yet or anything throws, otherwise the id of the word
	 * held by its WordLetters.
	 */
	public int getItemId(PuzzleGameFragment wordGame) {
		try {
			if (states == null) {
				return -1;
			}
			WordLetters letters = states.get(wordGame.getPosition());
			if (letters == null) {
				return -1;
			}
			return letters.getWordListener().wordId;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Updates the word label, with underscores for the missing letters.
	 */
	public void showTitle(PuzzleGameFragment wordGame) {
		// Expects showCard to have created this page's card already; the word's article is
		// prefixed to the HTML of the partly filled word.
		WordLetters word = states.get(wordGame.getPosition());
		wordGame.letterView.setText(AppUtils.fromHtml(word.getWordListener().article + word.toHtml()));
	}

	public void showChoices(PuzzleGameFragment wordGame) {
		WordLetters word = states.get(wordGame.getPosition());

		if (word != null) {
			List<String> letters = word.getDisplayWords();
			// One button per choice letter gets the padded letter, the normal background and
			// setButtonLocked true; surplus buttons get the alternate background, empty text and
			// false. Nothing changes when the page has no card.
			for (int index = 0; index < wordGame.letterButtons.size(); index++) {
				Button btn = wordGame.letterButtons.get(index);
				if (index < letters.size()) {
					btn.setBackgroundResource(R.drawable.layout_bg_lt_flat);
					btn.setText(WordLetters.pad(letters.get(index)));
					wordGame.setButtonLocked(btn, true);
				} else {
					btn.setBackgroundResource(R.drawable.layout_bg_ltg_flat);
					btn.setText("");
					wordGame.setButtonLocked(btn, false);
				}
			}
		}
	}

	public boolean revealIfReady(PuzzleGameFragment wordGame) {
		// Needs an existing card. On completion it resolves the word index through setOptionsSeed,
		// which also advances the builder's cursor, and records a correct answer on every call
		// that finds the word complete; the sound plays only the first time per word id since
		// init.
		WordLetters word = states.get(wordGame.getPosition());
		if (word.isComplete()) {
			int ipos = this.generator.setOptionsSeed(wordGame.getPosition());
			int wordId = generator.words.get(ipos).wordId;
			recordAnswer(wordId, true);
			if (!selectedIds.contains(wordId)) {
				generator.playSoundIfAllowed(wordId, false, false);
				selectedIds.add((Integer) wordId);
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean checkLetter(PuzzleGameFragment wordGame, Button btn) {
		WordLetters word = states.get(wordGame.getPosition());
		// The pressed button's letter goes to WordLetters; only a rejected letter is recorded, as
		// a wrong answer for this word.
		char chr = WordLetters.readButtonLetter(btn);
		boolean ok = word.typeLetter(chr);
		if (!ok) {
			recordAnswer(word.getWordListener().wordId, false);
		}
		return ok;
	}

	private void createCard(PuzzleGameFragment wordGame) {
		if (!loaded) {

			return;
		}
		int ipos = wordGame.getPosition();
		// buildChallenge returns the word index, then the letter positions to hide and the choice
		// letters; the WordLetters keeps the Word so later calls can reach its id, article and
		// hint.
		Pair<Integer, Pair<List<Integer>, List<String>>> pair = generator
				.buildChallenge(ipos);
		int moved = pair.first;
		Word word = generator.words.get(moved);
		WordLetters letters = new WordLetters(word.text, word.translation,
				pair.second.first, '_', 0);
		letters.setWordListener(word);
		letters.setWords(pair.second.second);

		states.append(wordGame.getPosition(), letters);
		bindCard(wordGame, letters);
	}

	public Character consumeLetter(PuzzleGameFragment wordGame) {
		WordLetters l = states.get(wordGame.getPosition());
		if (l == null) {
			return null;
		}
		// A revealed hint letter is scored as a wrong answer for the word; peekLetter returns the
		// same letter without recording anything.
		Character next = l.getNextLetter();
		if (next != null) {
			recordAnswer(l.getWordListener().wordId, false);
		}
		return next;
	}

	public Character peekLetter(PuzzleGameFragment wordGame) {
		WordLetters l = states.get(wordGame.getPosition());
		if (l == null) {
			return null;
		}
		Character next = l.getNextLetter();
		return next;
	}

	private void bindCard(PuzzleGameFragment wordGame, WordLetters letters) {
		// Serves both new and restored cards: requests the word image, then writes the label, hint
		// and buttons the same way showTitle and showChoices do.
		bindImage(wordGame.hintIcon, letters.getWordListener().wordId);

		wordGame.letterView.setText(AppUtils.fromHtml(letters.getWordListener().article + letters.toHtml()));
		wordGame.hintLabel.setText(letters.getHint());

		List<String> pickup = letters.getDisplayWords();
		for (int index = 0; index < wordGame.letterButtons.size(); index++) {
			Button btn = wordGame.letterButtons.get(
					index);
			if (index < pickup.size()) {
				btn.setBackgroundResource(R.drawable.layout_bg_lt_flat);
				btn.setText(WordLetters.pad(pickup.get(index)));
				wordGame.setButtonLocked(btn, true);
			} else {
				btn.setBackgroundResource(R.drawable.layout_bg_ltg_flat);
				btn.setText("");
				wordGame.setButtonLocked(btn, false);
			}
		}
	}

	@Override
	public void updateTimeout(GamePager.GameTracker command) {
		super.updateTimeout(command);
	}

	/**
	 * Picks the words and the letters to type for the write-word game.
	 */
	static final class ChallengeBuilder extends WordListModel {
		/**
		 * Indexed by the difficulty level from AppPreferences.previous, so that level must be 0, 1
		 * or 2. pickPositions hides min(size, round(length × ratio)) letters: a 10-letter word
		 * hides min(5, 4) = 4 at level 0 and min(7, 5) = 5 at level 2.
		 */
		private static final int[] SAMPLE_SIZES = {5, 6, 7};
		private static final double[] SAMPLE_RATIOS = {0.4, 0.4, 0.5};
		public static final GameTypes.GameType GAME_TYPE = GameTypes.GameType.GAMETYPE_WRITE_WORD;

		private Random random;
		/**
		 * -1 until the order has been built for the current word set; onWordsReady resets it so
		 * the next setOptionsSeed rebuilds the order.
		 */
		private int cursor;
		/**
		 * Permutation of word indexes; entry i is the word shown on page i.
		 */
		final List<Integer> order;
		/**
		 * Accent-stripped letters from every word, topped up from the alphabet resource; built
		 * once and then reused.
		 */
		private Set<Character> charPool;
		/**
		 * Sum of the sample sizes chosen since the last allTasksFinished.
		 */
		private int usedCount;
		/**
		 * Per-word shuffle weights, either handed in through loadWords or computed from learning
		 * state in onAllLoaded; getWordIds returns this same list.
		 */
		private List<Integer> weights;

		public ChallengeBuilder(ModelOptions options) {

			super(options);
			random = null;
			cursor = -1;
			order = new ArrayList<Integer>();
			charPool = null;
			usedCount = 0;
			weights = null;
		}

		@Override
		protected void onWordsReady() {
			// A new random source for each word set; the char pool is built only the first time,
			// so later word sets reuse it.
			random = createRandom(false);
			cursor = -1;
			if (charPool == null) {
				computeTotalProgress();
			}
		}

		public void allTasksFinished() {
			usedCount = 0;
		}

		private void onAllLoaded() {
			// Starts from identity order, draws a weight per word from its answer state when none
			// are set, and shuffles by weight. If a seed word id is set and found, that word swaps
			// to page 0: order [3, 0, 2, 1] with the seed at index 2 becomes [2, 0, 3, 1].
			order.clear();
			int count = words.size();
			for (int index = 0; index < count; index++) {
				order.add(index);
			}
			if (weights == null) {
				weights = new ArrayList<Integer>(count);
				for (int index = 0; index < count; index++) {
					Word word = words.get(index);
					LearningState.AnswerState state = getWordStatus(word.wordId);
					weights.add(BaseDataLoader.pickWeight(state, random));
				}
			}
			AppUtils.weightedShuffle(order, weights, random);
			if (seed != -1) {
				Word wordById = Word.WordLists.findById(words, seed);
				int wordIndex = words.indexOf(wordById);
				if (wordIndex >= 0) {
					int indexOfVisible = order.indexOf(wordIndex);
					if (indexOfVisible >= 0 && order.size() > 0) {
						// move the seed word to the front
						int incumbent = order.get(0);
						order.set(0, wordIndex);
						order.set(indexOfVisible, incumbent);
					}
				}
			}
		}

		int setOptionsSeed(int wordIndex) {
			// Builds the order on first use, then returns the word index for the given page;
			// positions outside the order throw. The cursor otherwise just counts calls.
			if (cursor < 0) {
				onAllLoaded();
				cursor = 0;
			}
			cursor++;
			int pos = (int) order.get(wordIndex);
			return pos;
		}

		public Word getItem(int position) {
			// Bounds are checked against words, while the lookup goes through order, which the
			// first setOptionsSeed call fills.
			if (position < 0 || position >= words.size()) {
				return null;
			} else {
				return words.get(order.get(position));
			}
		}

		public Pair<Integer, Pair<List<Integer>, List<String>>> buildChallenge(
				int side) {
			// side is the page position; the hidden positions are chosen first because the choice
			// set must include their letters.
			int moved = setOptionsSeed(side);
			String word = words.get(moved).text;
			List<Integer> targets = pickPositions(word);
			List<String> alternatives = pickDistractors(word, targets, 10);
			Pair<Integer, Pair<List<Integer>, List<String>>> pair = new Pair<Integer, Pair<List<Integer>, List<String>>>(
					moved, new Pair<List<Integer>, List<String>>(targets,
					alternatives));
			return pair;
		}

		private List<Integer> pickPositions(String text) {
			// Shuffles all indexes, then keeps the first ones holding word characters until
			// sampleSize is reached. removeSuffixPositions may drop positions again, and count is
			// lowered by that number so more are drawn. A word with too few word characters yields
			// fewer positions; a one-letter word at ratio 0.4 rounds to 0 and is raised to 1.
			List<Integer> indexes = new ArrayList<Integer>(text.length());
			int count = 0;
			for (int index = 0; index < text.length(); index++) {
				indexes.add(index);
			}
			AppUtils.shuffleList(indexes, random);

			int sampleSize;
			int difficultyLevel = AppPreferences
					.previous(AppGlobal.requireInstance().getSettings()
							.getDifficulty());

			sampleSize = Math.min(SAMPLE_SIZES[difficultyLevel],
					(int) Math.round((text.length() * SAMPLE_RATIOS[difficultyLevel])));
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			List<Integer> target = new ArrayList<Integer>(sampleSize);
			for (int q = 0; count < sampleSize && q < text.length(); q++) {
				int current = indexes.get(q);
				if (TextHelper.isWordChar(text.charAt(current))) {
					target.add(current);
					count++;
					count -= TextHelper.removeSuffixPositions(target, text);
				}
			}
			// Adds the planned size, not the number of positions actually returned.
			usedCount += sampleSize;
			return target;
		}

		private void computeTotalProgress() {
			charPool = new HashSet<Character>();
			for (Word word : words) {
				String remaining = AppUtils.removeAccents(word.text);
				for (int index = 0; index < remaining.length(); index++) {
					char chr = remaining.charAt(index);
					charPool.add(chr);
				}
			}
			int lim = 10;
			try {
				String alphabet = null;
				// too few letters in the words: fill up from the alphabet
				if (charPool.size() < 10) {
					alphabet = AppUtils.getItalianString(getContext(), R.string.alphabet);
					if (alphabet != null && alphabet.length() > 0) {
						for (int index = 0; index < alphabet.length(); index++) {
							Character charC = (Character) alphabet.charAt(index);
							boolean isLetter = Character.isLetter(charC);
							if (isLetter) {
								charPool.add(charC);
								if (charPool.size() >= lim) {
									break;
								}
							}
						}
					}
				}

			} catch (Exception ex) {
			}
		}

		/**
		 * Pick some fake letters used as distractors
		 */
		private List<String> pickDistractors(String word,
											 List<Integer> targets, int targetCount) {
			// Starts with the letters at the hidden positions, then draws random pool letters
			// without replacement, keeping only new word characters, until the set holds
			// targetCount letters or the pool is empty. For "casa" with hidden positions 0 and 2
			// the set begins as {c, s} and at most 8 more are added. The result follows HashSet
			// iteration order, not word order.
			Set<Character> selectedChars = new HashSet<Character>(targetCount);
			String remaining = AppUtils.removeAccents(word);
			int targetAmount = 0;
			for (int index = 0; index < targets.size(); index++) {
				char chr = remaining.charAt(targets.get(index));
				selectedChars.add(chr);
			}
			int amount = targetCount - selectedChars.size();
			List wholePool = new ArrayList<Character>(charPool);
			wholePool.remove(selectedChars);
			while (targetAmount < amount && wholePool.size() > 0) {
				int pos = random.nextInt(wholePool.size());
				Character chr = (Character) wholePool.remove(pos);
				if (TextHelper.isWordChar(chr) && selectedChars.add(chr)) {
					targetAmount++;
				}
			}
			List<String> targetStrings = new ArrayList<String>();
			for (Character chr : selectedChars) {
				targetStrings.add(Character.toString(chr.charValue()));
			}
			return targetStrings;
		}

		@Override
		public GameTypes.GameType getMode() {
			return GAME_TYPE;
		}

		@Override
		protected void loadWords(List<Integer> weights) {
			this.weights = weights;
		}

		@Override
		protected List<Integer> getWordIds() {
			return weights;
		}
	}
}
