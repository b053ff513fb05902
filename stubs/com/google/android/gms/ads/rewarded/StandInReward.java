/*
 * Stand-in for Google Mobile Ads: the reward every rewarded ad of the stand-in gives (1 "coins").
 */
package com.google.android.gms.ads.rewarded;

public final class StandInReward implements RewardItem {
    public static final StandInReward DEFAULT = new StandInReward("coins", 1);

    private final String type;
    private final int amount;

    public StandInReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getAmount() {
        return amount;
    }
}
