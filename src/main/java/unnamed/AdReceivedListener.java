/*
 * Deprecated callback that passes on the view that received an ad.
 */
package unnamed;

import android.view.View;

@Deprecated
public interface AdReceivedListener {
    void onReceivedAd(View source);
}
