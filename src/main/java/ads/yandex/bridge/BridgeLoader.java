/*
 * Adapter between the eh0 loader interface and RewardedAdBridge: it destroys units on request and,
 * on load, remembers the unit as the current ad that NativeAdPresenter later shows.
 */
package ads.yandex.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.impl.eh0;

import java.util.Map;

import ads.mediation.AdUnit;

final class BridgeLoader implements eh0<RewardedAdBridge, RewardedAdBridge.AdEventListener> {

    @Nullable
    private RewardedAdBridge currentAd;

    @Override
    public final void a(@NonNull AdUnit adUnit) {
        ((RewardedAdBridge) adUnit).destroy();
    }

    @Override
    public final void a(@NonNull Context context, @NonNull AdUnit adUnit,
                        @NonNull Object eventListener, @NonNull Map localServerExtras,
                        @NonNull Map serverExtras) {
        RewardedAdBridge currentAd = (RewardedAdBridge)adUnit;
        // Stored before loadAd so getCurrentAd returns this unit even while it is still loading; a
        // later load replaces it.
        this.currentAd = currentAd;
        currentAd.loadAd(context, (RewardedAdBridge.AdEventListener)eventListener,
                localServerExtras, serverExtras);
    }

    @Nullable
    final RewardedAdBridge getCurrentAd() {
        return currentAd;
    }
}
