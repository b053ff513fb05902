// Stand-in for the AppLovin MAX SDK: which views of a publisher layout take which native asset.
package com.applovin.mediation.nativeAds;

import android.view.View;

/**
 * Holds only the title, body, icon, media, options and call-to-action ids, while the SDK's binder
 * also takes others, such as an advertiser text view id, for which this stub has no setter.
 */
public class MaxNativeAdViewBinder {
    public final View mainView;
    public final int titleTextViewId;
    public final int bodyTextViewId;
    public final int iconImageViewId;
    public final int mediaContentViewGroupId;
    public final int optionsContentViewGroupId;
    public final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder b) {
        mainView = b.mainView;
        titleTextViewId = b.title;
        bodyTextViewId = b.body;
        iconImageViewId = b.icon;
        mediaContentViewGroupId = b.media;
        optionsContentViewGroupId = b.options;
        callToActionButtonId = b.callToAction;
    }

    public static class Builder {
        private final View mainView;
        private int title;
        private int body;
        private int icon;
        private int media;
        private int options;
        private int callToAction;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            title = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            body = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            icon = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            media = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            options = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToAction = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
