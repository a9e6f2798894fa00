/*
 * Shows and manages banner ads, and skips them whenever the settings report a purchase or an
 * expired trial. There are two paths. AdView instances are kept in adViews under an integer key:
 * loadBanner creates and loads them into a parent found by view id, and pause, resume and removal
 * go through that key. A single AdBannerView is created in initialize, and its load and error
 * state is driven by the host callbacks. requestAvailability answers a weakly held listener,
 * either with a posted callback when reachability is already known or after a reachability test
 * reports back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norvotix.base.R;

import java.lang.ref.WeakReference;

/**
 * Acts both as host for the AdBannerView and as listener for reachability tests.
 */
public class BannerAdManager implements AdBannerView.AdHost, ReachabilityChecker.ReachabilityListener {
    /**
     * This interface is implemented by classes that receive a callback when a test for banner
     * availability has completed.
     */
    public interface BannerAdListener {
        public void onBannerAdAvailable(boolean available);
    }

	/**
	 * Key under which showBanner, hideBanner and the default pause and resume methods share one
	 * AdView.
	 */
	private static final int DEFAULT_ANID = 1;
	/**
	 * Indexed by the size index from getAdIcon: 0 for the fallback version and 1 to 3 for
	 * screen-size banners.
	 */
	private static final int iconIds[] = { R.drawable.ic_phone_banner, R.drawable.ic_small_short, R.drawable.ic_medium_short, R.drawable.ic_large_short };
	/**
	 * Held weakly, so a pending reachability test does not keep the listener alive.
	 */
	private WeakReference<BannerAdListener> bannerListener;
    private AdBannerView banner;
	private final Context context;
	private final SparseArray<AdView> adViews;
	/**
	 * The default request is built lazily once and reused. altAdRequest is rebuilt on every call.
	 */
	private AdRequest defaultAdRequest;
	private AdRequest altAdRequest;
	private final long startTime;
    private boolean loading;
    /**
     * Last reachability result. Once true, later availability requests are answered without a new
     * test.
     */
    private boolean reachable;
    private boolean paused;
    /**
     * Set by onFailed and cleared by onLoaded. hasError reports it only while a banner exists.
     */
    private boolean bannerError;
    private final boolean enabled;

    public BannerAdManager(Context context) {
		this.context = context;
		this.adViews = new SparseArray<AdView>();
		this.defaultAdRequest = null;
		this.altAdRequest = null;
		this.startTime = System.currentTimeMillis();
        this.enabled = false;
        this.bannerListener = null;
        this.reachable = false;
	}

    /**
     * Purchased or trial-expired users get no callback at all.
     */
    public void requestAvailability(BannerAdListener listener) {
        if (AppGlobal.requireInstance().getSettings().isPurchased()) {
            return;
        }
        if (AppGlobal.requireInstance().getSettings().isTrialExpired()) {
            return;
        }

        this.bannerListener = new WeakReference<BannerAdListener>(listener);

        if (this.reachable) {
            // post Runnable so that the banner listener is called later
            // instead of during this call
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerAdAvailable(true);
                }
            });
        } else {
            // The answer arrives later through onReachabilityTestResult.
            ReachabilityChecker.startTest(this, "www.google.com");
        }
    }

	/**
	 * Fills the given icon and description views with the ad placeholder chosen by getAdIcon.
	 */
	public static void applyAdIcon(Context context, boolean fallbackVersion, ImageView icon, TextView desc) {
		if (AppGlobal.requireInstance().getSettings().isPurchased()) {
			// no banner ad
			return;
		}
		
		if (AppGlobal.requireInstance().getSettings().isTrialExpired()) {
			// no banner ad
			return;
		}
		
		Pair<Integer, Integer> adBannerInfo = getAdIcon(context, fallbackVersion);
		icon.setImageResource(adBannerInfo.first);
		desc.setText(context.getString(adBannerInfo.second));
	}

	public void showBanner(int viewId, Activity activity) {
        if (AppGlobal.requireInstance().getSettings().isPurchased()) {
			// no banner ad
			return;
		}
		
		if (AppGlobal.requireInstance().getSettings().isTrialExpired()) {
			// no banner ad
			return;
		}
		
		// Uses the default key and a medium-rectangle size with fixed dimensions from resources,
		// and reuses an existing AdView if one is present.
		loadBanner(BannerAdManager.DEFAULT_ANID, viewId, activity,
				"ca-app-pub-0000000000000000/0000000001", AdSize.MEDIUM_RECTANGLE,
				activity.getResources().getDimensionPixelSize(R.dimen.banner_ad_width),
				activity.getResources().getDimensionPixelSize(R.dimen.banner_ad_height),
				getDefaultAdRequest(), true);
	}
	
	/**
	 * rootViewId serves both as the adViews key and as the parent view id. The size follows the
	 * screen layout, and a new request is built on each call.
	 */
	public void showAdaptiveBanner(int rootViewId, Activity activity) {
        if (AppGlobal.requireInstance().getSettings().isPurchased()) {
			// no banner ad
			return;
		}
		
		if (AppGlobal.requireInstance().getSettings().isTrialExpired()) {
			// no banner ad
			return;
		}
		
		int layoutId;
		String adId;
		AdSize adSize = getScreenAdSize(activity);
		
		layoutId = rootViewId;
		adId = "ca-app-pub-0000000000000000/0000000002";

		loadBanner(rootViewId, layoutId, activity, adId, adSize,
				activity.getResources().getDimensionPixelSize(R.dimen.adaptive_ad_width),
				activity.getResources().getDimensionPixelSize(R.dimen.adaptive_ad_height),
				getAltAdRequest(), true);
	}
	
	/**
	 * Detaches the view from its parent before destroying it. The key is removed even when no view
	 * was stored.
	 */
	private void removeBanner(int viewId, int anid, Activity activity) {
		// safe resource use:
		// must destroy AdView when no longer needed
		AdView adView = adViews.get(anid);
		if (adView != null) {
			// clear parent view	
			ViewGroup parent = (ViewGroup)activity.findViewById(viewId);
			if (parent != null) {
				parent.removeView(adView);
			}
			adView.removeAllViews();
            adView.destroy();
        }
        adViews.remove(anid);
	}
	
	public void hideBanner(int viewId, Activity activity) {
		removeBanner(viewId, BannerAdManager.DEFAULT_ANID, activity);
	}
	
	public void pauseAd(int anid) {
		AdView adView = adViews.get(anid);
		if (adView != null) {
            adView.pause();
		}
	}
	
	public void pauseDefaultAd() {
        pauseAd(BannerAdManager.DEFAULT_ANID);
	}
	
	public void resumeAd(int anid) {
		AdView adView = adViews.get(anid);
		if (adView != null) {
            adView.resume();
		}
	}
	
	public void resumeDefaultAd() {
        resumeAd(BannerAdManager.DEFAULT_ANID);
	}

    /**
     * The banner is created only once. A load is started only if no ad is loaded yet, and starting
     * one also clears paused.
     */
    public void initialize(Context context) {
        if (this.banner == null) {
            this.banner = new AdMobBanner(context);
            this.banner.setListener(this);
        }
        if (!this.banner.isAdLoaded()) {
            this.banner.loadAd();
            this.paused = false;
        }
        this.loading = false;
    }

    public boolean isReady() {
        return (this.banner != null && this.banner.isAdLoaded());
    }

    public boolean hasError() {
        return (this.banner != null && this.bannerError);
    }

    public void setBannerLayout(int width, int height) {
        if (this.banner != null) {
            this.banner.onDimensionsChanged(width, height);
        }
    }

    public View getBannerView(Activity activity) {
        if (this.banner == null) {
            return null;
        }
        return this.banner.createView(activity);
    }

    public boolean isCustomBanner() {
        return (this.banner != null && this.banner instanceof AdMobBanner);
    }

    public void markPaused() {
        this.paused = true;
    }

    /**
     * Resumes the banner but leaves paused set.
     */
    public void resumeIfPaused() {
        if (this.banner != null && this.paused) {
            this.banner.onResume();
        }
    }

    public void pauseBanner() {
        if (this.banner != null) {
            this.banner.onPause();
        }
    }

    public void destroyBanner() {
        if (this.banner != null) {
            this.banner.destroy();
        }
    }

	@Override
	public Context getContext() {
		return this.context;
	}

    public void onReachabilityStart() {

    }

    public void onReachabilityStop() {

    }

    /**
     * Stores the result for later requestAvailability calls, and notifies the listener only if it
     * is still alive.
     */
    @Override
    public void onReachabilityTestResult(boolean reachable) {
		this.reachable = reachable;
        if (this.bannerListener != null && this.bannerListener.get() != null) {
            this.bannerListener.get().onBannerAdAvailable(reachable);
        }
	}

    @Override
    public void onLoaded() {
        this.bannerError = false;
    }

    @Override
    public void onClicked() {
    }

    /** Callback when an error occurs in the banner view. */
    @Override
    public void onFailed(Exception error) {
        this.bannerError = true;
        // Even after a failure the banner is resumed.
        if (this.banner != null) {
            this.banner.onResume();
        }
    }

	/**
	 * Returns the icon drawable and the description string. For example, on a large screen
	 * getScreenAdSize gives FULL_BANNER, so sizeIdx is 2 and the icon is iconIds[2]. Every case of
	 * the switch picks iconIds[sizeIdx].
	 */
	private static Pair<Integer, Integer> getAdIcon(Context context, boolean fallbackVersion) {
		// icon index depends on screen size unless the fallback version is requested
		int sizeIdx;
		int sourceIdx = -1;
		int msgIdx;
		
		if (fallbackVersion) {
			sizeIdx = 0;
		} else {
			AdSize adSize = getScreenAdSize(context);

			if(adSize == AdSize.BANNER){
				sizeIdx = 1;			
			} else if (adSize == AdSize.FULL_BANNER) {
				sizeIdx = 2;
			} else if (adSize == AdSize.LEADERBOARD) {
				sizeIdx = 3;
			} else {
				sizeIdx = 2;
			}
		}

		switch (0) {
		case 0:
			sourceIdx = iconIds[sizeIdx];
			break;
		case 1:
			sourceIdx = iconIds[sizeIdx];
			break;
		case 2:
			sourceIdx = iconIds[sizeIdx];
			break;
		}
		
		msgIdx = R.string.ad_desc_banner;
		
		return new Pair<Integer, Integer>(sourceIdx, msgIdx);
	}

	/**
	 * Masks out the screen size bits. Large screens get FULL_BANNER, xlarge screens get
	 * LEADERBOARD, and all other sizes get BANNER.
	 */
	private static AdSize getScreenAdSize(Context context) {
		switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return AdSize.FULL_BANNER;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return AdSize.LEADERBOARD;
			default:
				return AdSize.BANNER;		
		}
	}
	
	/**
	 * Does nothing when the request is null or the parent is missing or GONE, so no view is
	 * created for a hidden slot.
	 */
	@SuppressLint("NewApi")
    private void loadBanner(int anid, int viewId, Activity activity, String adId,
            AdSize adSize, int width, int height, AdRequest adRequest, boolean reuse) {
		if (adRequest == null) {
			return;
		}
		
		ViewGroup parent = (ViewGroup)activity.findViewById(viewId);
		if (parent == null || parent.getVisibility() == View.GONE) {
			return;
		}
		
		// Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
		AdView adView = adViews.get(anid);
		// A view can have only one parent, so a reused AdView is detached before it is added again
		// below.
		if (adView != null && reuse) {
			// we want to reuse the adView
			// so remove it from the current parent
			ViewParent parentView = adView.getParent();
			if (parentView != null) {
				ViewGroup parentViewGroup = ((ViewGroup)parentView);
				parentViewGroup.removeView(adView);
			}
		} else {
			// Built with the application context, so the stored view does not hold onto the
			// activity.
			adView = new AdView(activity.getApplicationContext());
			adView.setAdSize(adSize);
			adView.setAdUnitId(adId);
			adView.setTag("ta");
			AppUtils.setViewEnabled(adView, true);

			// If the load throws, the error is logged and nothing is stored. The return happens
			// before the parent is cleared.
			try {
                adView.loadAd(adRequest);
			} catch (Exception e) {
				Analytics.logException(e, false);
				return;
			}
			adViews.put(anid, adView);
        }
		
		// The parent is emptied first, so the ad becomes its only child.
		parent.removeAllViews();
		parent.addView(adView, width, height);
	}
	
	private AdRequest getDefaultAdRequest() {
		if (defaultAdRequest == null) {
			defaultAdRequest = AppUtils.buildAdRequest();
		}
		return defaultAdRequest;
	}
	
	private AdRequest getAltAdRequest() {
		altAdRequest = AppUtils.buildAdRequest();
		return altAdRequest;
    }
}
