package feedads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnovio.api.base.BaseView;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.view.BannerAdView;

/**
 * The feed ads of the app's own mediation: the in-house API ads (com.ixnovio, config AdsCfg.json), as
 * AdvApiBannerAdapter requests them for the in-house platforms (app id "1", API id 21). Each load makes one
 * BannerAdView of the house placement; the view fills the widget, so the size is left to FeedAdsManager.
 * Both ad types (feed block and big image) get the placement's banner ad. Registered with
 * bootstrap.AppBootstrap.
 */
public class MediationFeedAdSource implements FeedAdSource {

    static final String APP_ID = "1";
    static final String PLACEMENT_ID = "1";

    /** How long a load waits for AdsConfigManager to read its config (3 s late on the first launch). */
    private static final long CONFIG_WAIT_MS = 5000;
    private static final long CONFIG_POLL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void load(Context context, int adsId, int adsType, int width, int height, final LoadCallback callback) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.onFailed("no activity");
            return;
        }
        final Activity act = (Activity) context;
        AdsConfigManager.getInstance().initSDK(act);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadWhenConfigRead(act, callback, 0);
            }
        });
    }

    /** On the UI thread: waits for the config (BannerAdView fails by itself when it never comes), then loads. */
    private void loadWhenConfigRead(final Activity act, final LoadCallback callback, final long waited) {
        if (act.isFinishing()) {
            callback.onFailed("activity finishing");
            return;
        }
        if (AdsConfigManager.getInstance().getConfig(act) == null && waited < CONFIG_WAIT_MS) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWhenConfigRead(act, callback, waited + CONFIG_POLL_MS);
                }
            }, CONFIG_POLL_MS);
            return;
        }
        final BannerAdView[] banner = new BannerAdView[1];
        banner[0] = new BannerAdView(act, BaseView.API_ID_INHOUSE, APP_ID, PLACEMENT_ID, new AdData() {
            private boolean answered;

            @Override
            public void onRecieveSuccess(View view, String creativeId) {
                if (!answered) {
                    answered = true;
                    callback.onLoaded(view);
                }
            }

            @Override
            public void onRecieveFailed(View view, String error) {
                if (!answered) {
                    answered = true;
                    banner[0].onDestroy();
                    callback.onFailed(error);
                }
            }
        });
        banner[0].setRotate(false);
        // the game removes the widget by id; a close button would leave it empty
        banner[0].showClose(false);
        banner[0].load();
    }
}
