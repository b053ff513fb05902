/*
 * Stand-in for Mintegral (part of the stand-in only, no type of the SDK): the callbacks the video listeners
 * (RewardVideoListener, InterstitialVideoListener) share, so that VideoStandIn answers them alike.
 */
package com.mbridge.msdk.out;

public interface StandInVideoListener extends StandInShowListener {
    void onLoadSuccess(MBridgeIds ids);

    void onVideoLoadSuccess(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String errorMsg);
}
