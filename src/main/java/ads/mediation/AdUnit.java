package ads.mediation;

import androidx.annotation.NonNull;

/**
 * Represents an ad unit that can be loaded and displayed.
 * <p>
 * This base class provides methods for creating request parameters and validating
 * ad units.
 */
public class AdUnit {

    /**
     * Creates request parameters for loading this ad unit.
     *
     * @return A new {@link AdRequestParams} instance with default values
     */
    @NonNull
    public AdRequestParams createParams() {
        // Each call returns a new instance, so callers never share params.
        return new AdRequestParams.Builder().build();
    }

    /**
     * Checks if this ad unit is valid and ready to be loaded.
     *
     * @return true if valid (default implementation always returns true)
     */
    public boolean isValid() {
        // Always true unless a subclass overrides it.
        return true;
    }
}
