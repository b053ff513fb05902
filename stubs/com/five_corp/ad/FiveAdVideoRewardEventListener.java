// Stand-in for the FIVE (LINE Ads) SDK: rewarded video events.
package com.five_corp.ad;

public interface FiveAdVideoRewardEventListener {
    void onClick(FiveAdVideoReward ad);

    void onFullScreenOpen(FiveAdVideoReward ad);

    void onFullScreenClose(FiveAdVideoReward ad);

    void onImpression(FiveAdVideoReward ad);

    void onPlay(FiveAdVideoReward ad);

    void onPause(FiveAdVideoReward ad);

    void onViewThrough(FiveAdVideoReward ad);

    void onReward(FiveAdVideoReward ad);

    void onViewError(FiveAdVideoReward ad, FiveAdErrorCode errorCode);
}
