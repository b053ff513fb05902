// Stand-in for the AppLovin MAX SDK: the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    String DEFAULT_LABEL = "";
    int DEFAULT_AMOUNT = 0;

    int getAmount();

    String getLabel();
}
