/*
 * Keeps the given banner only through a WeakReference, so this holder does not stop it being
 * garbage collected, together with a Handler bound to the main looper.
 */
package ads.yandex.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.monetization.ads.banner.e;

import java.lang.ref.WeakReference;

final class BannerContainerRef {
    @NonNull
    private final WeakReference<ViewGroup> viewRef;
    @NonNull
    private final Handler mainHandler;

    BannerContainerRef(@Nullable e banner) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.viewRef = new WeakReference(banner);
    }
}
