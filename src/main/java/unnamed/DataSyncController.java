/*
 * Coordinates two independent loads and forwards their outcomes to weakly held listeners. The
 * language path runs loadInventory, then Initializer, then onInitFinished, which initializes the
 * player profile and starts the category load; that load reports through onLoaded, onProgress and
 * onError to the LangListener. The stats path runs requestUpdate, then
 * GameStats.GameStatsHelper.loadStats, reporting through onLoaded2, onProgress2 and onError2 to
 * the UpdateListener. Billing runs connectBilling, then setup, then the purchase query, and every
 * outcome of it ends in onHasPurchased, which starts the language load. The flags langRequested,
 * langLoaded and updateStarted decide when a request replays cached results instead of loading
 * again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/*  helper class that coordinates loading of language data and stats updates,
so activities don't need to know what is required and where to load from */
public class DataSyncController implements GameStats.GameStatsHelper.GameStatsListener,
		Category.CategoryHelper.CategoryListener, Initializer.InitListener,
		PurchaseManager.PurchaseStateListener, PurchaseManager.SetupListener
{
	/**
	 * Both listeners are held weakly so the controller does not keep an activity alive; every
	 * callback checks both the reference and its referent before calling.
	 */
	private WeakReference<LangListener> langListener = null;
	private WeakReference<UpdateListener> updateListener = null;

	/**
	 * Application context rather than the activity, so it outlives any single activity; it is what
	 * getContext hands to the loaders.
	 */
	private Context appContext = null;
	/**
	 * Set once initialization succeeds, cleared when it fails; together with langLoaded it lets
	 * loadInventory replay the stored inventory instead of initializing again.
	 */
	private boolean langRequested;
	/**
	 * Set before the category load starts, cleared on an init failure or a category error, so on
	 * its own it does not mean the categories have arrived.
	 */
	private boolean langLoaded;
	/**
	 * True after the first requestUpdate; it enables the cached shortcut once the score tracker
	 * reports loaded.
	 */
	private boolean updateStarted;
	private List<GameStats> pendingUpdates = null;
	private List<Category> inventory = null;

	public DataSyncController(Context activity)
	{
		appContext = activity.getApplicationContext();
		langLoaded = false;
		updateStarted = false;
		langRequested = false;
		pendingUpdates = null;
	}

	public void setLangListener(LangListener listener)
	{
		langListener = new WeakReference<>(listener);
	}

	public void setUpdateListener(UpdateListener listener)
	{
		updateListener = new WeakReference<>(listener);
	}

	public void connectBilling(Activity activity)
	{
		// Passes this as the setup listener; setup success leads to queryPurchases, and setup
		// failure goes straight to onHasPurchased, so the language load starts either way.
		AppGlobal.requireInstance().getProgressTracker().setup(activity, this);
	}

	public boolean isLangReady()
	{
		// Both checks are needed, because langLoaded becomes true as soon as the category load is
		// started, before any list arrives.
		return langLoaded && inventory != null;
	}

	public List<Category> getInventory()
	{
		return inventory;
	}

	public void requestUpdate()
	{
		if(updateStarted && AppGlobal.requireInstance().getScoreTracker().isLoaded())
		{
			// A null list tells onLoaded2 to skip initStats and only report success, since the
			// tracker already holds the stats.
			onLoaded2(null);
		}
		else
		{
			updateStarted = true;
			// The flag is raised before loading, so a later call can take the shortcut once the
			// tracker has been filled.
			GameStats.GameStatsHelper.loadStats(this);
		}
	}

	public void loadInventory()
	{
		if(langRequested && langLoaded)
		{
			// Replays the stored inventory to the lang listener synchronously, without touching
			// the initializer.
			onLoaded(inventory);
		}
		else
		{
			// Clearing the flag makes onInitFinished start the profile and category load after
			// this initialization.
			langLoaded = false;
			Initializer.initialize(this);
		}
	}

	@Override
	public void onInitFinished(Exception error)
	{
		if(error != null)
		{
			if(langListener != null && langListener.get() != null)
				langListener.get().onLangLResult(error);

			// Both flags are cleared so the next loadInventory initializes from scratch.
			langRequested = false;
			langLoaded = false;
			return;
		}
		else
		{
			langRequested = true;
		}

		// Guards against starting the profile initialization and the category load a second time
		// while a load is already marked as started.
		if(!langLoaded)
		{
			langLoaded = true;
			AppGlobal.requireInstance().getPlayerProfile().initialize();
			Category.CategoryHelper helper = null;
			helper.loadAll(this);
		}
	}

	@Override
	public void onInitProgress(int progress) { }

	@Override
	public void onLoaded(List<Category> data)
	{
		// Storing the list is what makes isLangReady true, given that langLoaded is already set.
		this.inventory = data;
		if(langListener != null && langListener.get() != null)
			langListener.get().onLangLResult(null);
	}

	@Override
	public void onProgress(int progress, int total)
	{
		if(langListener != null && langListener.get() != null)
			langListener.get().onLangLProgress(progress, total);
	}

	@Override
	public Context getContext() { return appContext; }

	@Override
	public void onError(Exception error)
	{
		// Clearing both fields makes isLangReady false and forces the next loadInventory to
		// initialize again.
		inventory = null;
		langLoaded = false;
		if(langListener != null && langListener.get() != null)
			langListener.get().onLangLResult(error);
	}

	@Override
	public void onLoaded2(List<GameStats> stats)
	{
		if(stats != null)
			AppGlobal.requireInstance().getScoreTracker().initStats(stats);

		if(updateListener != null && updateListener.get() != null)
			updateListener.get().onUProgressLResult(null);
	}

	@Override
	public void onProgress2(int progress, int total)
	{
		if(updateListener != null && updateListener.get() != null)
			updateListener.get().onUProgress(progress, total);
	}

	@Override
	public void onError2(Exception error)
	{
		pendingUpdates = null;
		// The score tracker is emptied before the listener hears of the failure.
		AppGlobal.requireInstance().getScoreTracker().clear();
		if(updateListener != null && updateListener.get() != null)
			updateListener.get().onUProgressLResult(error);
	}

	@Override
	public void onIABSetupFinished()
	{
		// The query result arrives in onHasPurchased, or in onInventoryError if the query fails.
		AppGlobal.requireInstance().getProgressTracker().queryPurchases(this);
	}

	@Override
	public void onIABSetupError(Exception error)
	{
		Analytics.logException(error, false);
		// Setup failure is logged and treated as an unknown purchase state, so the language load
		// still starts.
		onHasPurchased(PurchaseManager.PremiumState.IPS_UNKNOWN, PurchaseManager.RemoveAdsState.IRS_UNKNOWN);
	}

	@Override
	public void onHasPurchased(PurchaseManager.PremiumState premiumState, PurchaseManager.RemoveAdsState removeAdsState)
	{
		// The purchase states are not used here; the language load is started and then the billing
		// helper is disposed.
		loadInventory();
		AppGlobal.requireInstance().getProgressTracker().dispose();
	}

	@Override
	public void onInventoryError(Exception error)
	{
		Analytics.logException(error, false);
		// Same fallback as a setup failure: log, then continue as if the state were unknown.
		onHasPurchased(PurchaseManager.PremiumState.IPS_UNKNOWN, PurchaseManager.RemoveAdsState.IRS_UNKNOWN);
	}

	public interface LangListener
	{
		// exception is null on success
		void onLangLResult(Exception error);
		void onLangLProgress(int progress, int total);
	}

	public interface UpdateListener
	{
		// exception is null on success
		void onUProgressLResult(Exception error);
		void onUProgress(int progress, int total);
	}

}
