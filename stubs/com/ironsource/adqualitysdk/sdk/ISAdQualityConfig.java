/* Stand-in for ironSource Ad Quality's configuration. */
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final String userId;
    final ISAdQualityInitListener listener;

    private ISAdQualityConfig(Builder b) {
        userId = b.userId;
        listener = b.listener;
    }

    public static class Builder {
        private String userId;
        private ISAdQualityInitListener listener;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * This stub drops test mode and log level below; the real config keeps both.
         */
        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel level) {
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.listener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
