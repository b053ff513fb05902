/*
 * Turns a context into a RewardedAdBridge loader by delegating to its fh0 provider with the
 * RewardedAdBridge class.
 */
package ads.yandex.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.impl.ah0;
import com.yandex.mobile.ads.impl.fh0;
import com.yandex.mobile.ads.impl.yg0;

import android.content.Context;

final class LoaderFactory implements ah0<RewardedAdBridge> {

    @NonNull
    private final fh0<RewardedAdBridge> provider;

    /**
     * The provider is fixed at construction and reused for every call with a new context.
     */
    LoaderFactory(@NonNull fh0<RewardedAdBridge> provider) {
        this.provider = provider;
    }

    @Nullable
    @Override
    public final yg0<RewardedAdBridge> a(@NonNull Context context) {
        return provider.a(context, RewardedAdBridge.class);
    }
}
