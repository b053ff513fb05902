/*
 * Stand-in for Mintegral (part of the stand-in only, no type of the SDK): the show callbacks every full-screen
 * listener of the stand-in has (RewardVideoListener, InterstitialVideoListener, NewInterstitialListener), so that
 * FullScreenStandIn answers them alike.
 */
package com.mbridge.msdk.out;

public interface StandInShowListener {
    void onAdShow(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String errorMsg);

    void onVideoComplete(MBridgeIds ids);

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}
