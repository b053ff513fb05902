/*
 * Base type for banner mediation loaders: subclasses implement load, which gets a context, a
 * listener, local extras and string params, and invalidate. BannerLoadListener declares no
 * methods.
 */
package ads.yandex.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import ads.mediation.AdUnit;

import java.util.Map;

public abstract class BannerLoader extends AdUnit {
    public abstract void load(
            @NonNull Context context,
            @NonNull BannerLoader.BannerLoadListener listener,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> params);
    public abstract void invalidate();
    public interface BannerLoadListener{

    }
}
