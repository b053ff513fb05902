// Stand-in for the Pangle (PAG) ads SDK: start-up configuration (app id, consent, child-directed).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    private static volatile int childDirected = -1;
    private final String appId;
    private final int gdprConsent;

    private PAGConfig(Builder b) {
        appId = b.appId;
        gdprConsent = b.gdprConsent;
        if (b.childDirected != -1) {
            childDirected = b.childDirected;
        }
    }

    public String getAppId() {
        return appId;
    }

    public int getGdprConsent() {
        return gdprConsent;
    }

    public static void setChildDirected(int value) {
        childDirected = value;
    }

    public static int getChildDirected() {
        return childDirected;
    }

    public static class Builder {
        private String appId = "";
        private int gdprConsent = -1;
        private int childDirected = -1;

        public Builder appId(String appId) {
            this.appId = appId == null ? "" : appId;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            gdprConsent = consent;
            return this;
        }

        public Builder setChildDirected(int value) {
            childDirected = value;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
