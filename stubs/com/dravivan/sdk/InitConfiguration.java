// Stand-in for the Dravivan ads SDK: what the SDK starts with.
package com.dravivan.sdk;

public class InitConfiguration {
    private final String appKey;
    private final boolean logEnable;

    private InitConfiguration(Builder b) {
        appKey = b.appKey;
        logEnable = b.logEnable;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public static class Builder {
        private String appKey = "";
        private boolean logEnable;

        public Builder appKey(String appKey) {
            this.appKey = appKey == null ? "" : appKey;
            return this;
        }

        public Builder logEnable(boolean enable) {
            logEnable = enable;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
