package ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parameters for an ad request.
 * <p>
 * Use the {@link Builder} to construct instances of this class.
 */
public final class AdRequestParams {
    /**
     * All three fields are final and set once from the builder, so an instance never changes after
     * build().
     */
    @Nullable private final String adUnitId;
    @Nullable private final String token;
    @Nullable private final String extra;

    /**
     * Private constructor used by the Builder.
     *
     * @param b The builder containing the parameter values
     */
    private AdRequestParams(@NonNull Builder b) {
        this.adUnitId = b.adUnitId;
        this.extra = b.extra;
        this.token = b.token;
    }

    /**
     * Gets the ad unit identifier.
     *
     * @return The ad unit ID, or null if not set
     */
    @Nullable public String getAdUnitId() { return adUnitId; }

    /**
     * Gets the token.
     *
     * @return The token, or null if not set
     */
    @Nullable public String getToken() { return token; }

    /**
     * Gets the extra parameters.
     *
     * @return The extra parameters string, or null if not set
     */
    @Nullable public String getExtra() { return extra; }

    /**
     * Builder for constructing {@link AdRequestParams} instances.
     */
    public static final class Builder {
        /**
         * No method here assigns these fields, so build() yields params whose three values are all
         * null.
         */
        @Nullable private String adUnitId;
        @Nullable private String extra;
        @Nullable private String token;

        /**
         * Builds a new {@link AdRequestParams} instance with the current builder values.
         *
         * @return A new immutable AdRequestParams instance
         */
        @NonNull
        public AdRequestParams build() {
            // Each call makes a new instance that holds the builder's values as they are at that
            // moment.
            return new AdRequestParams(this);
        }
    }
}
