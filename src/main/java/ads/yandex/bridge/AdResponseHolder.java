/*
 * Listener for rewarded bridge events that holds the presenter and the shown response only through
 * weak references, so it does not itself keep them alive; the loader and an e60 built from it are
 * held strongly.
 */
package ads.yandex.bridge;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.impl.e60;
import com.yandex.mobile.ads.impl.j00;
import com.yandex.mobile.ads.impl.y00;
import com.yandex.mobile.ads.impl.zg0;

import java.lang.ref.WeakReference;

/**
 * Ad event listener that holds weak references to the presenter and the shown ad.
 */
final class AdResponseHolder<T extends y00<T>> implements RewardedAdBridge.AdEventListener {

    @NonNull
    private final WeakReference<j00<T>> adRef;

    @NonNull
    private final zg0<RewardedAdBridge, RewardedAdBridge.AdEventListener> loader;

    @NonNull
    private final e60 listener;

    @NonNull
    private WeakReference<y00<T>> responseRef;

    AdResponseHolder(@NonNull j00<T> adPresenter, @NonNull zg0<RewardedAdBridge, RewardedAdBridge.AdEventListener> loader) {
        this.adRef = new WeakReference<j00<T>>(adPresenter);
        // An empty weak reference rather than null, so responseRef is never null even before
        // setResponse.
        this.responseRef = new WeakReference<y00<T>>(null);
        this.loader = loader;
        this.listener = new e60(loader);
    }

    public final void setResponse(@NonNull y00<T> response) {
        this.responseRef = new WeakReference<y00<T>>(response);
    }
}
