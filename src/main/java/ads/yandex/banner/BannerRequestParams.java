/*
 * Adds banner width and height, resolved against the given context from a SizeInfo, to the
 * parameter map built by sh0.
 */
package ads.yandex.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.monetization.ads.base.SizeInfo;
import com.yandex.mobile.ads.impl.q2_2;
import com.yandex.mobile.ads.impl.sh0;

import java.util.HashMap;

final class BannerRequestParams extends sh0 {
    @Override
    @NonNull
    public final HashMap a(@NonNull Context context) {
        HashMap params = super.a(context);
        SizeInfo sizeInfo = this.a.n();
        // Without size info the base map is returned as is, with no width or height keys.
        if (sizeInfo != null) {
            params.put("width", sizeInfo.c(context));
            params.put("height", sizeInfo.a(context));
        }

        return params;
    }

    BannerRequestParams(@NonNull q2_2 configuration) {
        super(configuration);
    }
}
