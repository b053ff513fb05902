/*
 * Lets the generic eh0 loader call BannerLoader methods: one a overload casts the AdUnit and calls
 * invalidate, the other casts it and calls load.
 */
package ads.yandex.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import ads.mediation.AdUnit;

import com.yandex.mobile.ads.impl.eh0;

import java.util.Map;

final class BannerLoaderDispatcher implements eh0<BannerLoader, BannerLoader.BannerLoadListener> {
    @Override
    public final void a(@NonNull AdUnit loader) {
        ((BannerLoader)loader).invalidate();
    }

    @Override
    public final void a
            (@NonNull Context context
                    , @NonNull AdUnit loader
                    , @NonNull Object param
                    , @NonNull Map mediationExtras
                    , @NonNull Map reqParams) {
        // The casts throw ClassCastException unless loader is a BannerLoader and param a
        // BannerLoadListener; mediationExtras becomes localExtras and reqParams becomes params.
        BannerLoader bannerLoader = (BannerLoader)loader;
        bannerLoader.load(
                context,
                (BannerLoader.BannerLoadListener)param,
                mediationExtras,
                reqParams);

    }
}
