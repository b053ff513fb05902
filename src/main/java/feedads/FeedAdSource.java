package feedads;

import android.content.Context;
import android.view.View;

/**
 * Where FeedAdsManager gets its feed (native) ad views: the seam to the ad mediation. It is set with
 * FeedAdsManager.setAdSource, or found through bootstrap.AppBootstrap as a provider of this type.
 * Without one every load fails.
 */
public interface FeedAdSource {

    interface LoadCallback {
        /** The ad, ready to be shown inside the widget. */
        void onLoaded(View adView);

        void onFailed(String reason);
    }

    /**
     * Loads one ad of the type (FeedAdsManager.TYPE_*) sized width x height pixels for the widget
     * adsId. The callback may come on any thread, at once or later, exactly once.
     */
    void load(Context context, int adsId, int adsType, int width, int height, LoadCallback callback);
}
