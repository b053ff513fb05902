/* Stand-in for Yandex's binding of native assets to the app's views. */
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdViewBinder {
    final NativeAdView nativeAdView;
    final TextView titleView;
    final TextView domainView;
    final TextView callToActionView;

    private NativeAdViewBinder(Builder b) {
        nativeAdView = b.nativeAdView;
        titleView = b.titleView;
        domainView = b.domainView;
        callToActionView = b.callToActionView;
    }

    public static final class Builder {
        private final NativeAdView nativeAdView;
        private TextView titleView;
        private TextView domainView;
        private TextView callToActionView;

        public Builder(NativeAdView nativeAdView) {
            this.nativeAdView = nativeAdView;
        }

        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setDomainView(TextView view) {
            domainView = view;
            return this;
        }

        /**
         * Drops its view, as do the sponsored, feedback, media, icon and price setters; the SDK
         * binds those assets into them.
         */
        public Builder setWarningView(TextView view) {
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            return this;
        }

        public Builder setCallToActionView(TextView view) {
            callToActionView = view;
            return this;
        }

        public Builder setMediaView(MediaView view) {
            return this;
        }

        public Builder setIconView(ImageView view) {
            return this;
        }

        public Builder setPriceView(TextView view) {
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
