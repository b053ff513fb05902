/*
 * Stand-in for Google Mobile Ads: RequestConfiguration, the global child-directed / under-age /
 * content-rating tags.
 */
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final String MAX_AD_CONTENT_RATING_UNSPECIFIED = "";

    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder b) {
        this.tagForChildDirectedTreatment = b.tagForChildDirectedTreatment;
        this.tagForUnderAgeOfConsent = b.tagForUnderAgeOfConsent;
        this.maxAdContentRating = b.maxAdContentRating;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int tagForUnderAgeOfConsent = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        private String maxAdContentRating = MAX_AD_CONTENT_RATING_UNSPECIFIED;

        /**
         * Any int is stored, while the SDK's builder ignores values other than the tag constants.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tagForChildDirectedTreatment = tag;
            return this;
        }

        /**
         * No check here either, where the SDK drops unknown values.
         */
        public Builder setTagForUnderAgeOfConsent(int tag) {
            this.tagForUnderAgeOfConsent = tag;
            return this;
        }

        /**
         * Any non-null string is kept, while the SDK ignores ratings outside its constants.
         */
        public Builder setMaxAdContentRating(String rating) {
            this.maxAdContentRating = rating == null ? MAX_AD_CONTENT_RATING_UNSPECIFIED : rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
