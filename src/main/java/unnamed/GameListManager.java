/*
 * Builds category and level lists plus their images from a word set. ImageGameLoader wraps a
 * GameDataSource model whose images are cached in full and sized from the screen. GameDataSource
 * sorts loaded words by parentId into top-level, child and orphan lists, adds a generated child
 * entry for each qualifying top-level category, and answers filtered queries by view type. When
 * the model's load is cancelled, fixed category entries are appended to its words. After loading
 * ends, ImageGameLoader also loads score hierarchy and tutorial data for the current stage.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ImageView;

import com.norvotix.base.ui.components.ISImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameListManager {

	private final ImageGameLoader loader;

	public GameListManager (Context context, int wordSet, ContentIndexer settings) {
		Point size = AppUtils.getScreenSize (context);

		int totalWidth = size.x;
		int totalHeight = size.y;

		// Example: on a 1080x1920 screen with 3 items per side, imageWidth = 1080 / 4 = 270,
		// cellSize = 480 and imageHeight = 336. Both sides then take the larger value, so images
		// are requested at 336x336.
		int cellSize = totalHeight / 4;

		int imageWidth = (totalWidth / (LevelListFragment.computeItemsPerSide (context) + 1));
		int imageHeight = (int)(cellSize * 0.7);

		int width = Math.max (imageWidth, imageHeight);
		int height = Math.max (imageWidth, imageHeight);

		// Built without a pager; this loader serves list data and images only.
		this.loader = new ImageGameLoader (null, context, wordSet, settings, width, height);
	}

	public void load () {
		this.loader.loader.release ();
	}

	public ImageGameLoader getLoader () {
		return this.loader;
	}

	public static final class ImageGameLoader extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener {

		private final Context context;
		private final SparseArray<WeakReference<ImageView>> viewsById;
		/**
		 * Holds views waiting for a bitmap, keyed by level for the normal image and by level plus
		 * 17576 for the checked image.
		 */
		private final SparseArray<WeakReference<ISImageView>> imageViewsById;
		private final GameDataSource dataSource2;

		private boolean loaded2;

		public ImageGameLoader (GamePager<ImageGameLoader> dataSource, Context context, int wordSet, ContentIndexer settings, int imageWidth, int imageHeight) {
			super (dataSource, new GameDataSource (new WordListModel.ModelOptions.Builder (context)
				.setWispManager (settings).setWordSet (wordSet, false)
				.enableImagesShuffled(WordListModel.CacheMode.CACHE_ALL, imageWidth, imageHeight, true).build ()));

			this.context = context;
			this.dataSource2 = (GameDataSource)this.loader;
			this.viewsById = new SparseArray<> ();
			this.imageViewsById = new SparseArray<>();
			this.loaded2 = false;
		}

		public List<Word> getWords (int level, int type) {
			return this.getItemsFiltered (level, type, true);
		}

		public List<Word> getItemsFiltered (int level, int type, boolean favs) {
			// Throws until the model has loaded all words, instead of returning partial lists.
			if (!this.loader.allLoaded) throw new IllegalStateException ("data not loaded");
			return (this.dataSource2.getItems (level, type, favs));
		}

		public void loadImage (int level, ISImageView imageView) {

			// Any level at or above 16926 shares the image stored under 16926. This also keeps
			// every normal key below the 17576 offset used for checked images.
			if (level >= 16926) {
				level = 16926;
			}

			// The normal image is kept under the level, the checked one 17576 above it
			WeakReference<ISImageView> view = new WeakReference<>(imageView);
			this.imageViewsById.put (level, view);
			this.dataSource2.loadImagesAround (level, null, this);

			// Example: level 5 requests id 5 for the normal image and id 17581 for the checked
			// one. onBitmapLoaded treats ids of 17576 and above as checked.
			this.imageViewsById.put (level + 17576, view);
			this.dataSource2.loadImagesAround (level + 17576, null, this);
		}

		public Word getItem (int wordId) {
			return dataSource2.setOptionsSeed(wordId);
		}

		public int getItemIndex (int wordId) {
			return(this.dataSource2.getItemIndex (wordId));
		}

		@Override
		public Word getItemAt (int id) {
			// This loader has no pages, so it always returns null.
			return null;
		}

		@Override
		public void onLoadingStateChanged (boolean success) {
			// The base class settles the listener and the loaded flag first. The score hierarchy
			// and tutorial data are then loaded for the current stage on success and on failure
			// alike.
			super.onLoadingStateChanged(success);
			if(loaded2 == false){
				loaded2 = true;
			}

			AppGlobal.requireInstance ().getScoreTracker().loadHierarchy(AppGlobal.requireInstance().getGameSession().getCurrentStage());
			AppGlobal.requireInstance().getTutorialManager().setGameData(AppGlobal.requireInstance().getGameSession().getCurrentStage());
		}

		@Override
		public void onBitmapLoaded (int seed, Bitmap bitmap) {
			boolean hasSeedM = seed >= 17576;

			// An ISImageView registered through loadImage takes precedence; the plain ImageView
			// map is only a fallback.
			WeakReference<ISImageView> view = this.imageViewsById.get (seed);

			if (view == null || view.get () == null) {
				WeakReference<ImageView> view3 = this.viewsById.get (seed);
				if ((view3 != null) && (view3.get () != null)) {
					view3.get ().setImageBitmap (bitmap);
				}
			}

			else {
				if (hasSeedM) {
					view.get().setCheckedImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
				}
				else {
					view.get().setNormalImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
				}
			}

			// Both entries are removed after any bitmap, so each request is served at most once.
			this.viewsById.remove (seed);
			this.imageViewsById.remove(seed);
		}
	}

	public static final class GameDataSource extends WordListModel {

		private List<Word> topLevel = null;
		private List<Word> children = null;
		private List<Word> orphans = null;
		/**
		 * Maps a child word's id to its parent's id, so getItemIndex returns a parent id, or -1
		 * when the word is not a child.
		 */
		private SparseIntArray indexByKey = null;

		public GameDataSource (WordListModel.ModelOptions options) {
			super (options);
		}

		@Override
		public GameTypes.GameType getMode () {
			return(GameTypes.GameType.GAMETYPE_INVALID);
		}

		@Override
		public void startLoading () {
			// Words come from a query starting at the word set's root rather than from an id list.
			// Stats are loaded only when enabled in the options.
			this.initTasks ();

			Word.WordLists.queryNodesFromRoot (this, options.wordSetId);

			if (options.wordStatsEnabled) {
				LearningState.LearningStateStore.loadLanguage (this, options.wordSetId);
			}
		}

		@Override
		protected List<Integer> getWordIds () {
			return(null);
		}

		@Override
		protected void loadWords (List<Integer> optionalList) {
		}

		@Override
		protected void onCancelled () {
			this.allTasksFinished ();
		}

		@Override
		protected void onWordsReady () {

			this.topLevel = new ArrayList<Word> ();
			this.children = new ArrayList<Word> ();
			this.orphans = new ArrayList<Word> ();
			this.indexByKey = new SparseIntArray ();

			for (int i = 0; i < this.words.size (); ++i) {
				Word word = this.words.get (i);

				// Classification by parentId: 0 is top level, -2 is an orphan, -1 is dropped, and
				// any other value is a child recorded in indexByKey.
				if (word.parentId == 0) {
					this.topLevel.add (word);
				}
				else if (word.parentId == -2) {
					this.orphans.add (word);
				}
				else if (word.parentId != -1) {
					this.children.add (word);
					this.indexByKey.append (word.wordId, word.parentId);
				}
			}

			// Each top-level category whose id is neither extended nor -1 gets a generated child
			// with id 16926 plus the category id and the category as parent, titled from a format
			// string. These entries are not added to indexByKey.
			String iconCollectionName = getContext ().getString(2131624312);

			for (int i = 0; i < this.topLevel.size (); ++i) {
				Word cat = this.topLevel.get (i);

				if (!Word.WordLists.isExtendedId (cat.wordId) && (cat.wordId != -1)) {
					addItem (this.children, 16926 + cat.wordId,
						cat.wordId, String.format (iconCollectionName, cat.translation));
				}
			}

			// Orders by parentId and then by wordId, which groups children under their parent in
			// id order.
			Comparator<Word> order0 = new Comparator<Word> () {
				@Override
				public int compare (Word word1, Word word2) {
					if (word1.parentId == word2.parentId) {
						return (word1.wordId - word2.wordId);
					}
					return (word1.parentId - word2.parentId);
				}
			};

			Collections.sort (this.topLevel, order0);
			Collections.sort (this.children, order0);

			Comparator<Word> order1 = new Comparator<Word> () {
				@Override
				public int compare (Word word1, Word word2) {
					// Orders orphans by GameTypes.slotOrder indexed by word id, so each orphan's
					// id must be a valid index into that array.
					int type1 = GameTypes.slotOrder[word1.wordId];
					int type2 = GameTypes.slotOrder[word2.wordId];
					return (type1 - type2);
				}
			};

			Collections.sort (this.orphans, order1);
		}

		private void allTasksFinished () {
			// Under onWordsReady's classification, 16901 (parent 0) becomes top level, 16902 to
			// 16905 become its children, and 16926 (parent -1) is left out of every list.
			this.addCategory (16901, 0, 2131624053);
			this.addCategory (16902, 16901, 2131624321);
			this.addCategory (16903, 16901, 2131624322);
			this.addCategory (16904, 16901, 2131624324);
			this.addCategory (16905, 16901, 2131624323);
			this.addCategory (16926, -1, 2131624312);
		}

		private void addCategory (int catId, int parentsCatId, int titleId) {
			this.addItemTo (this.words, catId, parentsCatId, titleId);
		}

		private void addItemTo (List<Word> container, int catId, int parentCatId, int titleId) {
			String title = getContext ().getString(titleId);
			GameListManager.GameDataSource.addItem (container, catId, parentCatId, title);
		}

		private static void addItem (List<Word> container, int catId, int parentCatId, String title) {
			Word item = new Word (catId, parentCatId, title, title, 0, true, false);
			// Generated entries are favorites, so queries with favsOnly false skip them in view
			// types 1 and 2.
			item.favorite = true;
			container.add (item);
		}

		/**
		 * View type 1 returns all top-level words when favsOnly is set, and otherwise only the
		 * non-favorites. Type 2 returns all children for seed 0, or else the children of parent
		 * seed, dropping favorites when favsOnly is false. Type 3 sets every orphan's parentId to
		 * seed and returns the shared orphan list itself, so callers see and change the same
		 * objects. Any other type returns null.
		 */
		public List<Word> getItems (int seed, int viewType, boolean favsOnly) {
			switch (viewType) {
				case 1:
					if (favsOnly == true) return(new ArrayList<> (this.topLevel));
					List<Word> filteredRoot = new ArrayList<Word> ();
					for (Word word : this.topLevel) {
						if (word.favorite != false) continue;
						filteredRoot.add (word);
					}
					return(filteredRoot);
				case 2:
					if (seed == 0) return(new ArrayList<> (this.children));
					List<Word> filteredSet = new ArrayList<Word> ();
					for (Word word : this.children) {
						if (word.parentId != seed) continue;
						if ((favsOnly == false) && (word.favorite != false)) continue;
						filteredSet.add (word);
					}
					return(filteredSet);
				case 3:
					for (Word word : this.orphans) {
						word.parentId = seed;
					}
					return(this.orphans);
			}
			return(null);
		}

		public Word setOptionsSeed (int wordId) {
			// Null until onWordsReady has run; after that, a linear search over the children only.
			if (this.children == null) return(null);
			for (Word word : this.children) {
				if (word.wordId != wordId) continue;
				return(word);
			}
			return(null);
		}

		public int getItemIndex (int wordId) {
			if (this.indexByKey == null) return(-1);
			return(this.indexByKey.get (wordId, -1));
		}
	}

	public static enum ISLevel {
		IS_L1,
		IS_L2,
		IS_L3;
    }
}
