/*
 * Presenter that drives a RewardedAdBridge. The constructor builds, in order, an fh0 provider, a
 * LoaderFactory, an event tracker, a BridgeLoader, the zg0 loader and an AdResponseHolder, feeding
 * them the values from adPresenter.c() and d(). Loading goes through zg0. Showing then needs
 * BridgeLoader to hold a current ad and is skipped silently otherwise.
 */
package ads.yandex.bridge;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.monetization.ads.base.AdResponse;
import com.monetization.ads.base.model.MediationData;
import com.yandex.mobile.ads.impl.d00;
import com.yandex.mobile.ads.impl.d4_2;
import com.yandex.mobile.ads.impl.dw0;
import com.yandex.mobile.ads.impl.fh0;
import com.yandex.mobile.ads.impl.j00;
import com.yandex.mobile.ads.impl.mh0;
import com.yandex.mobile.ads.impl.q2_2;
import com.yandex.mobile.ads.impl.sh0;
import com.yandex.mobile.ads.impl.y00;
import com.yandex.mobile.ads.impl.zg0;

public final class NativeAdPresenter<T extends y00<T>> implements d00<T> {

    @NonNull
    private final BridgeLoader bridgeHolder;

    @NonNull
    private final zg0<RewardedAdBridge, RewardedAdBridge.AdEventListener> adLoader;

    @NonNull
    private final AdResponseHolder<T> adShower;

    public NativeAdPresenter(@NonNull j00<T> adPresenter, @NonNull AdResponse<String> adResponse,
                             @NonNull MediationData data) {
        q2_2 adPlaybackConfiguration = adPresenter.c();
        sh0 parametersProvider = new sh0(adPlaybackConfiguration);
        mh0 adLoaderParameters = new mh0(adPlaybackConfiguration, adResponse);
        fh0<RewardedAdBridge> loaderProvider = new fh0<RewardedAdBridge>(
                data.c(), parametersProvider, adLoaderParameters);
        LoaderFactory loaderFactory = new LoaderFactory(loaderProvider);
        d4_2 adRequest = adPresenter.d();
        dw0 eventsTracker = new dw0(adPresenter, data, adRequest);
        // Kept in a field as well as passed to zg0, so the show method can read the ad last passed
        // to its load method.
        bridgeHolder = new BridgeLoader();
        adLoader = new zg0<RewardedAdBridge, RewardedAdBridge.AdEventListener>(
                adPlaybackConfiguration, adRequest, bridgeHolder, adLoaderParameters, loaderFactory,
                eventsTracker);
        adShower = new AdResponseHolder<T>(adPresenter, adLoader);
    }

    @Override
    public final void a(@NonNull Context context) {
        adLoader.a(context);
    }

    @Override
    public final void a(@NonNull Context context, @NonNull AdResponse<String> adResponse) {
        // Passes adShower as the listener, so bridge events reach the holder that tracks the shown
        // response.
        adLoader.a(context, adShower);
    }

    @Override
    public final void a(@NonNull T ad, @NonNull Activity activity) {
        RewardedAdBridge bridge = bridgeHolder.getCurrentAd();
        if (bridge != null) {
            // Recorded before show so the holder already points at this ad when show starts;
            // nothing is recorded when no bridge exists.
            adShower.setResponse(ad);
            bridge.show(activity);
        }
    }
}
