/*
 * Builds, once in its constructor, the object graph for loading a mediated banner and exposes it
 * through the de interface. The configuration from bannerAd is shared by the request params, the
 * response provider and the zg0 loader, and that loader is given BannerLoaderProvider and
 * BannerLoaderDispatcher so it works with BannerLoader types. Both a overrides forward to that one
 * loader.
 */
package ads.yandex.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.monetization.ads.banner.Wq_2;
import com.monetization.ads.base.AdResponse;
import com.monetization.ads.base.model.MediationData;
import com.yandex.mobile.ads.impl.d4_2;
import com.yandex.mobile.ads.impl.de;
import com.yandex.mobile.ads.impl.dw0;
import com.yandex.mobile.ads.impl.fh0;
import com.yandex.mobile.ads.impl.mh0;
import com.yandex.mobile.ads.impl.q2_2;
import com.yandex.mobile.ads.impl.zg0;

public final class BannerLoadController implements de {
    @NonNull
    private final zg0<BannerLoader, BannerLoader.BannerLoadListener> bannerLoader;
    @NonNull
    private final BannerLoader.BannerLoadListener loadListener;

    public BannerLoadController(
            @NonNull Wq_2 bannerAd,
            @NonNull AdResponse<String> adResponse,
            @NonNull MediationData mediationData
    ) {
        q2_2 adConfiguration = bannerAd.c();
        BannerRequestParams requestParams = new BannerRequestParams(adConfiguration);
        mh0 adResponseProvider = new mh0(adConfiguration, adResponse);
        fh0 loaderFactory = new fh0(
                mediationData.c(), requestParams, adResponseProvider
        );

        BannerLoaderProvider loaderProvider = new BannerLoaderProvider(loaderFactory);
        d4_2 loadingConfiguration = bannerAd.d();
        dw0 mediationDataProvider = new dw0(
                bannerAd, mediationData, loadingConfiguration);

        bannerLoader = new zg0(
                adConfiguration, loadingConfiguration,
                new BannerLoaderDispatcher(),
                adResponseProvider, loaderProvider, mediationDataProvider
        );

        BannerContainerRef containerRef = new BannerContainerRef(bannerAd.Wq());
        // The listener keeps the banner weakly, so a pending load does not keep it alive.
        loadListener = new BannerWeakHolder(bannerAd, bannerLoader, containerRef);
    }

    @Override
    public final void a(@NonNull Context context) {
        bannerLoader.a(context);
    }

    @Override
    public final void a(@NonNull Context context, @NonNull AdResponse<String> adResponse) {
        // The adResponse argument is not used; the response given to the constructor, held through
        // mh0, is what the loader has.
        bannerLoader.a(context, loadListener);
    }
}
