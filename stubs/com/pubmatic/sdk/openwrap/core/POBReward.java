// Stand-in for the PubMatic OpenWrap SDK: the reward a rewarded ad grants ("" and 0 when the ad names none).
package com.pubmatic.sdk.openwrap.core;

public class POBReward {
    private final String currencyType;
    private final int amount;

    public POBReward(String currencyType, int amount) {
        this.currencyType = currencyType == null ? "" : currencyType;
        this.amount = amount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " " + currencyType;
    }
}
