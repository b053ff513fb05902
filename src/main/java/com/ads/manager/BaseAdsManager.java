/*
 * Gives every ad network manager one shared set of calls: lifecycle, banners, collapsible banners
 * and banner3, interstitials, videos, splashes and the icon. Until a subclass overrides them, each
 * call returns nothing or false. The only state is the adzConfigs map, which reSetConfig replaces
 * as a whole and subclasses may read. getBannerHeight is the one call with a working default. No
 * call order is enforced here: a subclass decides what its init, load and show steps need, and
 * callers get false from any readiness check it leaves alone.
 */
package com.ads.manager;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.CollaspBannerListener;
import AdCallbacks.IconListener;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.NativeAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ad network managers AdsController routes slots to (one per adzUnionType). Every call has a
 * do-nothing or "not ready" default, so a manager overrides only the ad kinds it serves.
 * Config types follow AdConfigLoader: banners RewardAdzConfig, interstitials SplashAdzConfig, splashes
 * InterstitialAdzConfig, videos BannerAdzConfig, icon NativeAdzConfig.
 */
public abstract class BaseAdsManager {
    /**
     * The last config map given to reSetConfig (slot key to config).
     */
    protected Map<String, AdzConfig2> adzConfigs = new HashMap<>();

    // lifecycle
    public void initAdsSdk(Application application) {
    }

    public void initSplashSdk(Application application) {
    }

    public void startRquestAds(Context context) {
    }

    public void loadAdsFirstinit() {
    }

    public void initInGameFirstSceneLoadEnd(Context context) {
    }

    public void reSetConfig(Map<String, AdzConfig2> configs) {
        // A null map is swapped for an empty one, so subclasses can read adzConfigs without a null
        // check. A non-null map is held by reference, so later changes the caller makes to it show
        // here too.
        adzConfigs = configs != null ? configs : new HashMap<String, AdzConfig2>();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void stop(Context context) {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        // False unless overridden, like every boolean call in this class.
        return false;
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void openTestMode() {
    }

    public void StarActPause() {
    }

    public void StarActResume() {
    }

    // banner
    public void initBanner(RewardAdzConfig config, Context context, BannerAdListener2 listener, ViewGroup rootView) {
    }

    public void loadBanner() {
    }

    /**
     * The default ignores all three arguments; AdsManager.showBanner passes location 2 for the top
     * and AdsController's mBannerDstY as the third argument.
     */
    public void showBanner(int location, boolean isClosed, int offSetY) {
    }

    public void hiddenBanner() {
    }

    /**
     * Height of a standard banner: 50dp on the main activity.
     */
    public int getBannerHeight() {
        // Converts 50dp to pixels with CommonUtil.dip2px against the main activity held by
        // UserAppHelper, so the result follows that activity's screen density; a manager whose
        // banners have another size overrides this.
        return CommonUtil.dip2px(UserAppHelper.getInstance().getMainAct(), 50.0f);
    }

    public void setBannerDstY(int dstY) {
    }

    // collapsible banner and banner3
    public void initCollaspBanner(RewardAdzConfig config, Context context, BannerAdListener2 listener, ViewGroup rootView) {
    }

    public void initBanner3(RewardAdzConfig config, Context context, BannerAdListener2 listener, ViewGroup rootView) {
    }

    public void loadCollaspBanner() {
    }

    public void loadBanner3() {
    }

    public void showCollaspBanner(int location, boolean isClosed, int offSetY) {
    }

    public void showBanner3(int location, boolean isClosed, int offSetY) {
    }

    public void hiddenCollaspBanner() {
    }

    public void hiddenBanner3() {
    }

    /**
     * Collapsible banner and banner3 readiness default to false, so a manager that serves neither
     * never reports one as loaded.
     */
    public boolean isCollaspBannerReady() {
        return false;
    }

    public boolean isBanner3Ready() {
        return false;
    }

    public void reportCollaspBannerRequest() {
    }

    public void reportBanner3Request() {
    }

    public void setCollaspBannerShowListener(CollaspBannerListener listener) {
    }

    // interstitials
    public void initInterstitial(SplashAdzConfig config, Context context, InterstitialAdListener2 listener) {
    }

    public void initGamePlayInterstitial(SplashAdzConfig config, Context context, InterstitialAdListener2 listener) {
    }

    public void loadInterstitial() {
    }

    public void loadGamePlayInterstitial() {
    }

    public void showInterstitial(String key) {
    }

    public void showGamePlayInterstitial(String key) {
    }

    /**
     * The default ignores the slot key; this check and the gameplay one below answer false for any
     * key.
     */
    public boolean isInterstitialReady(String key) {
        return false;
    }

    public boolean isGamePlayInterstitialReady(String key) {
        return false;
    }

    // videos
    public void initVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
    }

    public void initInsertVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
    }

    public void initCustomVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
    }

    public void loadVideo() {
    }

    public void loadInsertVideo() {
    }

    public void loadCustomVideo() {
    }

    public void showVideo(String key) {
    }

    public void showInsertVideo() {
    }

    public void showCustomVideo() {
    }

    /**
     * Unlike showVideo, the three video readiness checks take no key, so a manager answers them
     * per video kind rather than per slot key.
     */
    public boolean isVideoReady() {
        return false;
    }

    public boolean isInsertVideoReady() {
        return false;
    }

    public boolean isCustomVideoReady() {
        return false;
    }

    /**
     * The request, click and back reports of all three video kinds do nothing unless overridden.
     */
    public void reportVideoRequest() {
    }

    public void reportVideoClick() {
    }

    public void reportVideoBack() {
    }

    public void reportInsertVideoRequest() {
    }

    public void reportInsertVideoClick() {
    }

    public void reportInsertVideoBack() {
    }

    public void reportCustomVideoRequest() {
    }

    public void reportCustomVideoClick() {
    }

    public void reportCustomVideoBack() {
    }

    // splash
    public void initSplash(ViewGroup container, InterstitialAdzConfig config, Context context, SplashListener listener) {
    }

    /**
     * showSplash and removeSplash do nothing by default, and this base never calls the listener
     * given to initSplash.
     */
    public void showSplash() {
    }

    public void removeSplash(Context context) {
    }

    public void initAndLoadHotSplash(ViewGroup container, InterstitialAdzConfig config, Context context, SplashListener listener) {
    }

    /**
     * False means no hot splash was shown; a manager without hot splashes keeps this answer.
     */
    public boolean showHotSplash() {
        return false;
    }

    // icon
    public void initIcon(NativeAdzConfig config, Context context, IconListener listener) {
    }

    public void loadIconAds() {
    }

    public void showIconAds() {
    }

    /**
     * A manager without icon ads keeps this false, so it never reports an icon as ready.
     */
    public boolean isIconReady() {
        return false;
    }

    public void reportIconClick() {
    }
}
