/*
 * Serves as the BannerLoadListener that BannerLoadController passes to each load. It holds the
 * banner only through a WeakReference, so a pending load does not keep it alive, and strongly
 * holds the loader, an e60 built from that same loader and the BannerContainerRef. It declares no
 * listener methods.
 */
package ads.yandex.banner;

import androidx.annotation.NonNull;

import com.monetization.ads.banner.Wq_2;
import com.yandex.mobile.ads.impl.e60;
import com.yandex.mobile.ads.impl.zg0;

import java.lang.ref.WeakReference;

final class BannerWeakHolder implements BannerLoader.BannerLoadListener {
    @NonNull
    private final WeakReference<Wq_2> bannerRef;
    @NonNull
    private final BannerContainerRef requestParams;
    @NonNull
    private final e60 loaderHelper;
    @NonNull
    private final zg0<BannerLoader, BannerLoader.BannerLoadListener> loader;

    BannerWeakHolder(
            @NonNull Wq_2 banner,
            @NonNull zg0<BannerLoader, BannerLoader.BannerLoadListener> loader,
            @NonNull BannerContainerRef requestParams
    ) {
        this.loader = loader;
        this.requestParams = requestParams;
        this.bannerRef = new WeakReference(banner);
        this.loaderHelper = new e60(loader);
    }

}
