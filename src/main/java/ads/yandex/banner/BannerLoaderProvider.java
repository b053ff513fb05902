/*
 * Supplies BannerLoader instances to the generic loader by delegating to the fh0 factory with
 * BannerLoader.class, so only that type is requested.
 */
package ads.yandex.banner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.impl.ah0;
import com.yandex.mobile.ads.impl.fh0;
import com.yandex.mobile.ads.impl.yg0;

final class BannerLoaderProvider implements ah0<BannerLoader> {
    @NonNull
    private final fh0<BannerLoader> loaderFactory;

    BannerLoaderProvider(@NonNull fh0<BannerLoader> loaderFactory) {
        this.loaderFactory = loaderFactory;
    }
    @Override
    @Nullable
    public final yg0<BannerLoader> a(@NonNull Context context) {
        // Marked @Nullable, so callers must handle getting no loader.
        return this.loaderFactory.a(context, BannerLoader.class);
    }
}
