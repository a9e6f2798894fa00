/*
 * Base for an ad banner that a screen loads, turns into a view and drives through pause, resume,
 * resize and destroy, reporting load, click and failure to a host.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class AdBannerView {
    public interface AdHost {
        void onLoaded();

        void onClicked();

        void onFailed(Exception e);
    }
    protected final Context context;
    /**
     * Held weakly so the banner does not keep its host alive; subclasses must check that get() is
     * not null before calling it.
     */
    protected WeakReference<AdHost> listener;

    public void setListener(AdHost reference) {
        listener = new WeakReference<>(reference);
    }

    public AdBannerView(Context context) {
        this.context = context;
        // initAd runs from here, before any subclass field initializers or constructor bodies run,
        // so it cannot rely on them.
        initAd();
    }

    protected abstract void initAd();
    public abstract void loadAd();
    public abstract boolean isAdLoaded();
    public abstract boolean isPersistent();
    public abstract View createView(Activity activity);
    public abstract void onPause();
    public abstract void onResume();
    public abstract void destroy();
    public abstract void onDimensionsChanged(final int newWidth, final int newHeight);

    protected static void setTextOrHide(TextView view, String text) {
        // Null or empty text hides the view entirely rather than showing a blank line.
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
