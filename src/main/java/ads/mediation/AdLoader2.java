package ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Interface for loading ads.
 */
public interface AdLoader2 {
    /**
     * Loads an ad with the specified configuration.
     *
     * @param ctx Context for loading the ad
     * @param adConf Configuration map containing ad-specific settings
     * @param listener Listener for the load
     */
    void load(@NonNull Context ctx, @NonNull Map<String, String> adConf, @NonNull AdLoadListener listener);
}
