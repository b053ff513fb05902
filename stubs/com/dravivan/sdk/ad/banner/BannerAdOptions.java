// Stand-in for the Dravivan ads SDK: banner request options.
package com.dravivan.sdk.ad.banner;

public class BannerAdOptions {
    private final String placementId;
    private final boolean autoRefresh;

    private BannerAdOptions(Builder b) {
        placementId = b.placementId;
        autoRefresh = b.autoRefresh;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public static class Builder {
        private final String placementId;
        private boolean autoRefresh = true;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public BannerAdOptions build() {
            return new BannerAdOptions(this);
        }
    }
}
