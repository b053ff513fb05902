/*
 * Abstract rewarded ad unit that subclasses implement: BridgeLoader calls loadAd with the listener
 * and both extras maps, NativeAdPresenter calls show on the current ad, and BridgeLoader calls
 * destroy.
 */
package ads.yandex.bridge;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import ads.mediation.AdUnit;

public abstract class RewardedAdBridge extends AdUnit {

    public interface AdEventListener {
    }

    public abstract void loadAd(
            @NonNull Context context,
            @NonNull AdEventListener listener,
            @NonNull Map<String, Object> localServerExtras,
            @NonNull Map<String, String> serverExtras
    );

    public abstract void show(@NonNull Activity activity);

    public abstract void destroy();
}
