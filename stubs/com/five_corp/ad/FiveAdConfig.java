// Stand-in for the FIVE (LINE Ads) SDK: start-up configuration.
package com.five_corp.ad;

public class FiveAdConfig {
    public final String appId;
    public boolean isTest;
    public boolean needChildDirectedTreatment;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
