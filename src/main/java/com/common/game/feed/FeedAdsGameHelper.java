/*
 * Second static entry point for game code, covering game-over big-ad slots and feed ads by id.
 * Every method forwards straight to the FeedAdsManager singleton, and the two game-over methods
 * also write a debug log line first.
 */
package com.common.game.feed;

import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.common.common.UserApp;

import feedads.FeedAdsManager;

/**
 * 游戏feed广告工程调用
 *
 */
@Keep
public class FeedAdsGameHelper {

    public static void initGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "initGameOverBigAdsStatic 初始化豆腐块广告位、大图广告位");
        FeedAdsManager.getInstance().initGameOverBigAdsStatic();
    }

    public static void requestGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "requestBigAdsStatic 初始化豆腐块广告位、大图广告位");
        FeedAdsManager.getInstance().requestGameOverBigAdsStatic();
    }

    public static int canLoadAdsDataStatic(int adsId, int adsType) {
        return FeedAdsManager.getInstance().canLoadAdsDataStatic(adsId, adsType);
    }

    public static void initFeedAdsStatic(int adsId, int adsType) {
        FeedAdsManager.getInstance().initFeedAdsStatic(adsId, adsType);
    }

    /**
     * The caller supplies the ViewGroup the ad is removed from.
     */
    public static void removeAdsStatic(int adsId, int adsType, ViewGroup viewGroup) {
        FeedAdsManager.getInstance().removeAdsStatic(adsId, adsType, viewGroup);
    }
}
