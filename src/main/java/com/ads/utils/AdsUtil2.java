/*
 * Decides whether each kind of ad may be shown now, and whether an ad slot may be requested again,
 * by comparing elapsed time against configured intervals. One shared instance records, in
 * wall-clock milliseconds, when each ad kind was last closed and when the app last paused. Each
 * canShow check takes seconds since those stamps and compares them with intervals read from
 * AdsController slot configs, falling back to online parameters and AppConfig2 defaults. Each show
 * check also goes through canConfigLimit, which holds ads back until enough live or play time has
 * built up and PlayNumCounter still allows plays. Callers must report closes through the
 * set...Close methods, since a stamp left at zero makes its interval pass at once. Request
 * throttling keeps "time_failCount" strings per key in a concurrent map, and two helpers convert
 * prices by a floor percentage.
 */
package com.ads.utils;

import ads.config.model.AdzConfig2;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.AppConfig2;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.onlinetime.OnlineTimeAgent;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AdsUtil2 {


    /**
     * Value of interStyle that sends a check to the gameplay interstitial rules and a close to the
     * gameplay close stamp.
     */
    private static final String GAME_TIME_INTER_TYPE = "1";
    /**
     * A showFrom of this value also records a close as a gameplay interstitial close, whatever the
     * interStyle.
     */
    private static final String PLAY_SHOW_INTERSTITIAL = "time";
    /**
     * Key is platform id_slot type_slot id, as the log text says; value is
     * "resultTimeMillis_consecutiveFailCount", written by recordAdReqInterReceiveMessage and
     * parsed by canReqInterAd.
     */
    private final ConcurrentHashMap<String, String> reqInterMessages = new ConcurrentHashMap<>();

    private static final String TAG = "AdsUtil  ";
    /**
     * Set once by getInstance and shared by all callers.
     */
    static AdsUtil2 instance;

    /**
     * Close time of a normal interstitial; also read by the splash and banner checks, so a normal
     * interstitial delays those ads too.
     */
    private long mInterCloseTime = 0;

    /**
     * Only setIntersClose writes this, for gameplay-style interstitials; the normal interstitial
     * and banner checks read it as a second interval.
     */
    private long mGamePlayInterCloseTime = 0;

    /**
     * Written by pause() and read only by the hot splash check, so the hot splash interval counts
     * from leaving the app, not from the last close.
     */
    private long mPlayInterPauseTime = 0;

    /**
     * Besides canShowVideo, this stamp also holds back every interstitial in canShowIntertitial.
     */
    private long mVideoCloseTime = 0;

    private long mInsertVideoCloseTime = 0;

    /**
     * Also holds back interstitials in canShowIntertitial, alongside the normal video stamp.
     */
    private long mCustomVideoCloseTime = 0;

    private long mNativeCloseTime = 0;

    private long mCollaspBannerCloseTime = 0;

    private long mBanner3CloseTime = 0;

    /**
     * Bounds in seconds for getShowOutTime.
     */
    private static final int MIN_SHOW_OUT_TIME = 2;
    private static final int MAX_SHOW_OUT_TIME = 10;


    /**
     * Clamps a seconds value to 2..10 and returns milliseconds, for example 0 gives 2000, 5 gives
     * 5000 and 15 gives 10000.
     */
    public int getShowOutTime(int moduleShowOutTime) {
        if (MIN_SHOW_OUT_TIME > moduleShowOutTime)
            moduleShowOutTime = MIN_SHOW_OUT_TIME;
        else if (moduleShowOutTime > MAX_SHOW_OUT_TIME)
            moduleShowOutTime = MAX_SHOW_OUT_TIME;
        return moduleShowOutTime * 1000;
    }

    public boolean canShowIntertitial(Context context, String showFrom, String interStyle) {
        // The division gives whole seconds; with a zero stamp it is seconds since the epoch, so
        // the check passes before any video has closed.
        int curCloseTime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);//视频关闭时间
        int customCurCloseTime = (int) ((System.currentTimeMillis() - mCustomVideoCloseTime) / 1000);//自定义视频关闭时间
        // The online value video_inter_space_time is parsed with 30 as the fallback when it is
        // missing or unparsable.
        int intervalVideoInter = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "video_inter_space_time"), 30);
        String msg = String.format(Locale.ENGLISH, "视频关闭/插屏展示的间隔时间：%d,服务器配置时间:%d", curCloseTime, intervalVideoInter);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "自定义视频关闭/插屏展示的间隔时间：%d,服务器配置时间:%d", customCurCloseTime, intervalVideoInter);
        AdsLog.LogDByDebug(msg);
        // Both video stamps must be old enough before any interstitial rule is asked, for example
        // a video closed 20 s ago against 30 blocks the interstitial.
        if (curCloseTime >= intervalVideoInter &&
                customCurCloseTime >= intervalVideoInter) {
            if (GAME_TIME_INTER_TYPE.equals(interStyle)) {
                return canGamePlayInterShow();
            }
            return canInterShow();
        }
        return false;
    }

    /**
     * Uses interstitial slot config 3: time since the last normal interstitial must reach that
     * slot's refreshSeconds, or OtherShowIntersTime, and time since the last gameplay interstitial
     * must reach the slot's ecpm, read as seconds.
     */
    private boolean canGamePlayInterShow() {
        SplashAdzConfig splashAdzConfig = AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS, 3);
        if (!canConfigLimit(splashAdzConfig)) {
            return false;
        }

        int curCloseTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int otherInterTime = getPlayInterOtherTime(3);

        int playInterTime = (int) ((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        // No fallback here: with no slot 3 config this interval is 0, so only the cross check
        // against normal interstitials remains.
        int gamePlayInterTime = (int) getInterConfigSpace(AdConfigLoader.ADS_TYPE_INTERS, 3);

        String msg = String.format(Locale.ENGLISH, "canGamePlayInterShow 插屏展示间隔：%d，服务器配置时间:%d", curCloseTime, otherInterTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "canGamePlayInterShow 展示间隔时间：%d,服务器配置时间:%d", playInterTime, gamePlayInterTime);
        AdsLog.LogDByDebug(msg);
        // For example, normal closed 40 s ago against 30 passes, but gameplay closed 50 s ago
        // against 60 fails, so the result is false.
        if (curCloseTime >= otherInterTime && playInterTime >= gamePlayInterTime) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * "home" selects splash template 1 (the hot splash with extra intervals); any other showFrom,
     * null included, selects template 0, which needs only the config limits.
     */
    public boolean canShowSplash(String showFrom) {
        int templetType = TextUtils.equals(showFrom, "home") ? 1 : 0;
        AdzConfig2 splashAdzConfig = AdsController.getInstance().getSplashConfig(AdConfigLoader.ADS_TYPE_SPLASH, templetType);
        if (!canConfigLimit(splashAdzConfig)) {
            return false;
        }
        if (templetType == 0) {
            return true;
        }

        // A hot splash first waits the normal interstitial interval, so it never follows an
        // interstitial closed too recently.
        int curCloseTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int intervalTime = getInterSpaceTime();
        String msg = String.format(Locale.ENGLISH, "热开屏的间隔时间：%d,服务器配置时间:%d", curCloseTime, intervalTime);
        AdsLog.LogDByDebug(msg);
        if (curCloseTime < intervalTime) {
            return false;
        }

        // The second interval is the hot splash space, or the online interstitial time when that
        // is zero; the zero branch below is reached only if both are zero.
        intervalTime = getHotSplashSpaceTime();
        AdsLog.LogDByDebug(TAG + "canShowSplash spacetime : " + intervalTime);
        if (intervalTime == 0) {
            return true;
        }
        // Measured from the last pause, for example interval 30 and pause 10 s ago gives false,
        // pause 45 s ago gives true.
        int playInterval = (int) ((System.currentTimeMillis() - mPlayInterPauseTime) / 1000);
        AdsLog.LogDByDebug(TAG + "canShowSplash playInterval : " + playInterval);
        if (playInterval >= intervalTime) {
            return true;
        }
        return false;

    }

    /**
     * Normal interstitial rule for slot config 0: config limits, then the InterstititalDelayTime
     * play-time gate, then time since the last normal close against getInterSpaceTime and time
     * since the last gameplay close against slot 0's refreshSeconds.
     */
    private boolean canInterShow() {
        SplashAdzConfig splashAdzConfig = AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS, 0);
        if (!canConfigLimit(splashAdzConfig)) {
            return false;
        }
        if (!canShowDelayInter()) {
            return false;
        }
        int curCloseTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int intervalTime = getInterSpaceTime();
        String msg = String.format(Locale.ENGLISH, "canInterShow 展示间隔时间：%d，服务器配置时间:%d", curCloseTime, intervalTime);
        AdsLog.LogDByDebug(msg);

        int playInterTime = (int) ((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        int gamePlayInterTime = getPlayInterOtherTime(0);
        msg = String.format(Locale.ENGLISH, "canInterShow 插屏展示间隔：%d,服务器配置时间:%d", playInterTime, gamePlayInterTime);
        AdsLog.LogDByDebug(msg);
        if (curCloseTime >= intervalTime && playInterTime >= gamePlayInterTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slot 0's ecpm is read as seconds; the int cast truncates, for example 45.9 to 45, and a zero
     * or missing config falls back to the online chapin_time_v2 value.
     */
    private int getInterSpaceTime() {
        int spaceTime = (int) getInterConfigSpace(AdConfigLoader.ADS_TYPE_INTERS, 0);
        if (spaceTime != 0) {
            return spaceTime;
        }
        return getOnlineInterTime();
    }

    /**
     * Same fallback pattern for splash slot 1, used only by the hot splash check.
     */
    private int getHotSplashSpaceTime() {
        int spaceTime = (int) getSplashConfigSpace(AdConfigLoader.ADS_TYPE_SPLASH, 1);
        AdsLog.LogDByDebug(TAG + "getHotSplashSpaceTime spacetime : " + spaceTime);
        if (spaceTime != 0) {
            return spaceTime;
        }
        return getOnlineInterTime();
    }


    /**
     * Native ads need the config limits and enough seconds since the last native close, with the
     * interval from getNativeSpaceTime.
     */
    public boolean canShowNative(Context context) {

        AdzConfig2 adzConfig = AdsController.getInstance().getConfig(AdConfigLoader.ADS_TYPE_NATIVE);
        if (!canConfigLimit(adzConfig)) {
            return false;
        }
        int curCloseTime = (int) ((System.currentTimeMillis() - mNativeCloseTime) / 1000);
        int intervalTime = getNativeSpaceTime();
        String msg = String.format(Locale.ENGLISH, "信息流的间隔时间：%d,服务器配置时间:%d", curCloseTime, intervalTime);
        AdsLog.LogDByDebug(msg);
        if (curCloseTime >= intervalTime) {
            return true;
        } else {
            return false;
        }

    }

    public void setNativeClose() {
        mNativeCloseTime = System.currentTimeMillis();
    }

    public void resume() {

    }

    /**
     * Stamps the pause time that the hot splash interval counts from; resume records nothing.
     */
    public void pause() {
        mPlayInterPauseTime = System.currentTimeMillis();
    }

    public void setVideoClose() {
        mVideoCloseTime = System.currentTimeMillis();
    }

    public void setInsertVideoClose() {
        mInsertVideoCloseTime = System.currentTimeMillis();
    }

    public void setCustomVideoClose() {
        mCustomVideoCloseTime = System.currentTimeMillis();
    }


    /**
     * Each close updates exactly one stamp: gameplay when interStyle is "1" or showFrom is "time",
     * else normal.
     */
    public void setIntersClose(String showFrom, String interStyle) {
        if (GAME_TIME_INTER_TYPE.equals(interStyle) || (PLAY_SHOW_INTERSTITIAL.equals(showFrom))) {
            mGamePlayInterCloseTime = System.currentTimeMillis();
        } else {
            mInterCloseTime = System.currentTimeMillis();
        }

    }

    /**
     * Creates the instance on first call, with a second null check inside the lock so racing first
     * callers do not create two.
     */
    public static AdsUtil2 getInstance() {

        if (instance == null) {
            synchronized (AdsUtil2.class) {
                if (instance == null) {
                    instance = new AdsUtil2();
                }
            }
        }

        return instance;
    }

    /**
     * Online margin in dp is accepted from 0 to 30; other values, or text that parses to 0, give
     * 0. Non-zero values become pixels for the current app, for example "12" gives dip2px(12) and
     * "45" gives 0.
     */
    public static int getAdmobBannerBottomMargin() {
        String string = BaseActivityHelper.getOnlineConfigParams("admob_banner_bottom_margin");
        int margin = PriceFormatter.parseInt(string, 0);
        if (margin < 0 || margin > 30) {
            margin = 0;
        }
        if (margin != 0) {
            margin = CommonUtil.dip2px(UserAppHelper.curApp(), margin);
        }
        return margin;
    }

    /**
     * Percentage scale: 1..100 gives a fraction, for example "75" gives 0.75; 0, negative, over
     * 100 or unparsable gives 1.
     */
    public static double getAdmobBannerScale() {
        String string = BaseActivityHelper.getOnlineConfigParams("admob_banner_scale");
        int scale = PriceFormatter.parseInt(string, 0);
        if (scale == 100) {
            return 1;
        }
        if (scale > 0 && scale <= 100) {
            return scale / 100.0;
        } else {
            return 1;
        }
    }

    /**
     * The AppConfig2 value, default 30, is used when the online chapin_time_v2 is missing or
     * unparsable.
     */
    private int getOnlineInterTime() {
        int defaultt = AppConfig2.getInt("InterstititalIntervalTime", 30);
        return PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "chapin_time_v2"), defaultt);
    }

    /**
     * Collapsible banner uses banner slot config 1: its timeout2 is the banner interval and its
     * bidFloor2 the interval after both normal and gameplay interstitial closes.
     */
    public boolean canShowCollaspBanner() {
        RewardAdzConfig adzConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 1);
        if (adzConfig == null) {
            return false;
        }
        if (!canConfigLimit(adzConfig)) {
            return false;
        }
        //banner 服务器间隔时间
        int bannerSpaceTime = (int) adzConfig.timeout2;
        //banner 关闭时间
        int curCloseTime = (int) ((System.currentTimeMillis() - mCollaspBannerCloseTime) / 1000);
        //插屏 服务器间隔时间
        int interSpaceTime = (int) adzConfig.bidFloor2;
        //插屏 展示间隔
        int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        //玩法插屏展示间隔
        int playInterTime = (int) ((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        String msg = String.format(Locale.ENGLISH, "折叠banner/折叠banner的间隔时间：%d,服务器配置时间:%d", curCloseTime, bannerSpaceTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "插屏/折叠banner的间隔时间：%d,服务器配置时间:%d", intervalTime, interSpaceTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "游戏play插屏/折叠banner的间隔时间：%d,服务器配置时间:%d", playInterTime, interSpaceTime);
        AdsLog.LogDByDebug(msg);
        // All three must hold, for example a banner closed 100 s ago against 60 and an
        // interstitial closed 20 s ago against 30 gives false.
        if (curCloseTime >= bannerSpaceTime
                && intervalTime >= interSpaceTime
                && playInterTime >= interSpaceTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Banner3 uses banner slot config 2 and adds a gap after the collapsible banner close, from
     * ecpm2, and a full canInterShow check, so it can appear only when a normal interstitial
     * could.
     */
    public boolean canShowBanner3() {
        RewardAdzConfig adzConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 2);
        if (adzConfig == null) {
            return false;
        }
        if (!canConfigLimit(adzConfig)) {
            return false;
        }
        //banner 服务器间隔时间
        int bannerSpaceTime = (int) adzConfig.timeout2;
        //banner 关闭时间
        int curCloseTime = (int) ((System.currentTimeMillis() - mBanner3CloseTime) / 1000);
        //插屏 展示间隔
        int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        //玩法插屏展示间隔
        int playInterTime = (int) ((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        //插屏 服务器间隔时间
        int interSpaceTime = (int) adzConfig.bidFloor2;
        //banner2关闭时间
        int collaspCurCloseTime = (int) ((System.currentTimeMillis() - mCollaspBannerCloseTime) / 1000);
        //banner2关闭时间间隔
        int collaspSpaceTime = (int) adzConfig.ecpm2;
        String msg = String.format(Locale.ENGLISH, "banner3/banner3的间隔时间：%d,服务器配置时间:%d", curCloseTime, bannerSpaceTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "插屏/banner3的间隔时间：%d,服务器配置时间:%d", intervalTime, interSpaceTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "游戏play插屏/banner3的间隔时间：%d,服务器配置时间:%d", playInterTime, interSpaceTime);
        AdsLog.LogDByDebug(msg);
        msg = String.format(Locale.ENGLISH, "banner2/banner3的间隔时间：%d,服务器配置时间:%d", collaspCurCloseTime, collaspSpaceTime);
        AdsLog.LogDByDebug(msg);
        // canInterShow is last, so the && chain skips its config lookups and logging once an
        // earlier interval fails.
        if (curCloseTime >= bannerSpaceTime
                && intervalTime >= interSpaceTime
                && playInterTime >= interSpaceTime
                && collaspCurCloseTime >= collaspSpaceTime
                && canInterShow()) {

            return true;
        } else {
            return false;
        }
    }

    public void setCollaspBannerClose() {
        mCollaspBannerCloseTime = System.currentTimeMillis();
    }

    public void setBanner3Close() {
        mBanner3CloseTime = System.currentTimeMillis();
    }

    /**
     * A video slot's ecpm is read as seconds; a missing config gives 0, which means no interval.
     */
    private double getVideoConfigSpace(int splash, int type) {
        AdzConfig2 adzConfig = AdsController.getInstance().getVideoConfig(splash, type);
        if (adzConfig == null) {
            return 0;
        }
        return adzConfig.ecpm;
    }

    /**
     * Rewarded video slot 0 needs the config limits and enough seconds since the last video close.
     */
    public boolean canShowVideo(Context context) {
        AdzConfig2 adzConfig = AdsController.getInstance().getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 0);
        if (!canConfigLimit(adzConfig)) {
            return false;
        }

        int curCloseTime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(AdConfigLoader.ADS_TYPE_VIDEO, 0);

        if (curCloseTime >= intervalTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Video slot 1 checks against its own close stamp, set by setInsertVideoClose.
     */
    public boolean canShowInsertVideo(Context context) {
        AdzConfig2 adzConfig = AdsController.getInstance().getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 1);
        if (!canConfigLimit(adzConfig)) {
            return false;
        }
        int curCloseTime = (int) ((System.currentTimeMillis() - mInsertVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(AdConfigLoader.ADS_TYPE_VIDEO, 1);
        if (curCloseTime >= intervalTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Video slot 2 checks against the custom video stamp, which also holds back interstitials.
     */
    public boolean canShowCustomVideo(Context context) {
        AdzConfig2 adzConfig = AdsController.getInstance().getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 2);
        if (!canConfigLimit(adzConfig)) {
            return false;
        }
        int curCloseTime = (int) ((System.currentTimeMillis() - mCustomVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(AdConfigLoader.ADS_TYPE_VIDEO, 2);
        String msg = String.format(Locale.ENGLISH, "自定义视频的间隔时间：%d,服务器配置时间:%d", curCloseTime, intervalTime);
        AdsLog.LogDByDebug(msg);

        if (curCloseTime >= intervalTime) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Normal banner slot 0 has no time interval, only the null check and config limits.
     */
    public boolean canShowNormalBanner() {
        RewardAdzConfig adzConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 0);
        if (adzConfig == null) {
            return false;
        }

        if (!canConfigLimit(adzConfig)) {
            return false;
        }

        return true;
    }

    /**
     * Maps slot code strings to fixed numbers; any other code gives -1, and a null code throws
     * NullPointerException from the String switch.
     */
    public int getAdzCodeNum(String adzCode) {
        int num = -1;
        switch (adzCode) {
            case "SPLASH2":
                num = 14;
                break;
            case "INTERSTITAL":
                num = 6;
                break;
            case "INTERSTITAL5":
                num = 10;
                break;
            case "VIDEO":
                num = 1;
                break;
            case "VIDEO3":
                num = 3;
                break;

        }
        return num;
    }

    /**
     * True while the app's live time is under the given hours in minutes, for example 0.5 hours
     * means under 30. If the live time is missing or unparsable, liveTime stays 0, so any positive
     * hour value keeps the delay.
     */
    private boolean isShowDelay(float hour) {
        int liveTime = 0;
        try {
            String liveTimeStr = OnlineTimeAgent.instance().getLiveTimeSp();
            liveTime = Integer.parseInt(liveTimeStr);
        } catch (Exception e) {
            AdsLog.LogDByDebug(" e : " + e.getMessage());
        }
        if ((liveTime < (hour * 60))) {
            return true;
        }
        return false;
    }

    /**
     * Same test against PlayNumCounter's saved play time, for example 2 hours holds ads until 120
     * is reached.
     */
    private boolean isShowDayDelay(float hour) {
        int playTime = PlayNumCounter.getInstance().getSavePlayTime();
        if ((playTime < (hour * 60))) {
            return true;
        }
        return false;
    }

    /**
     * An interstitial slot's ecpm read as an interval in seconds; 0 when the slot has no config.
     */
    private double getInterConfigSpace(int splash, int type) {
        AdzConfig2 adzConfig = AdsController.getInstance().getIntersConfig(splash, type);
        if (adzConfig == null) {
            return 0;
        }
        return adzConfig.ecpm;

    }

    /**
     * Fallback chain: native config ecpm, then online native_time, then AppConfig2
     * NativeIntervalTime (default 0); an unparsable online value keeps the AppConfig2 value.
     */
    private int getNativeSpaceTime() {
        int spaceTime = (int) getConfigSpace(AdConfigLoader.ADS_TYPE_NATIVE);
        if (spaceTime != 0) {
            return spaceTime;
        }

        int nativeIntervalTime = AppConfig2.getInt("NativeIntervalTime", 0);
        String time = BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "native_time");
        nativeIntervalTime = PriceFormatter.parseInt(time, nativeIntervalTime);

        return nativeIntervalTime;
    }

    private double getConfigSpace(int key) {
        AdzConfig2 adzConfig = AdsController.getInstance().getConfig(key);
        if (adzConfig == null) {
            return 0;
        }
        return adzConfig.ecpm;
    }

    /**
     * Cross-type interval from a slot's refreshSeconds; zero or missing falls back to
     * OtherShowIntersTime, default 30.
     */
    private int getPlayInterOtherTime(int showplay) {
        int spaceTime = 0;
        SplashAdzConfig intersConfig = AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS, showplay);
        if (intersConfig != null) {
            spaceTime = (int) intersConfig.refreshSeconds;
        }
        if (spaceTime != 0) {
            return spaceTime;
        }
        return AppConfig2.getInt("OtherShowIntersTime", 30);
    }

    private double getSplashConfigSpace(int splash, int type) {
        AdzConfig2 adzConfig = AdsController.getInstance().getSplashConfig(splash, type);
        if (adzConfig == null) {
            return 0;
        }
        return adzConfig.ecpm;
    }

    /**
     * Inverse of getAdRealPrice: 8.0 with ratio 20 gives 8.0 / 0.8 = 10.0. Ratios outside 1..99
     * return the price unchanged, which also keeps 100 from dividing by zero.
     */
    public double getReceiveBidPrice(double realPrice, int floorPriceRatio) {
        //floorPriceRatio, 0.8代表收益比例80%, ratio = 20
        if (floorPriceRatio <= 0 || floorPriceRatio >= 100) {
            return realPrice;
        }
        return realPrice / (1 - (floorPriceRatio / 100.0));
    }

    /**
     * Keeps (100 - ratio)% of the price, for example 10.0 with ratio 20 gives 8.0; ratios outside
     * 1..99 return the input.
     */
    public double getAdRealPrice(double receiveBidPrice, int floorPriceRatio) {
        //floorPriceRatio, 0.8代表收益比例80%, ratio = 20
        if (floorPriceRatio <= 0 || floorPriceRatio >= 100) {
            return receiveBidPrice;
        }
        return receiveBidPrice * (1 - (floorPriceRatio / 100.0));
    }

    /**
     * A non-positive interval clears the key's record and always allows; 999 never allows;
     * otherwise the stored result time and fail count decide, with 99 meaning a backoff set by
     * failures.
     */
    public boolean canReqInterAd(@NonNull String plantIdAdzTypeAdzId, int interReqTime, int templetId) {
        if (interReqTime <= 0) {
            reqInterMessages.remove(plantIdAdzTypeAdzId);
            return true;
        }
        if (interReqTime == 999) {
            log("canReqInterAd configReqInterTime 999 不请求 key(平台id_广告位类型_广告位id) " + plantIdAdzTypeAdzId);
            return false;
        }
        String reqInterMessage = reqInterMessages.get(plantIdAdzTypeAdzId);
        long lastAdReceiveTime = 0;
        int failCount = 0;
        // Missing or malformed records leave time 0, which counts as a first request.
        if (!TextUtils.isEmpty(reqInterMessage) && reqInterMessage.split("_").length >= 2) {
            String[] data = reqInterMessage.split("_");
            lastAdReceiveTime = PriceFormatter.parseLong(data[0], 0);
            failCount = PriceFormatter.parseInt(data[1], 0);
        }

        // Allowed at once with no recorded result, or under 99 when the last result was a success.
        if (lastAdReceiveTime == 0 || (interReqTime == 99 && failCount == 0)) {
            log("canReqInterAd 可以直接请求（首次/配置为99但未请求失败过） configReqInterTime " + interReqTime + " key(平台id_广告位类型_广告位id)  " + plantIdAdzTypeAdzId + "lastAdReceiveTime " + lastAdReceiveTime + " reqInterMessage(返回结果时间_连续请求失败次数) " + reqInterMessage);
            return true;
        }

        // Backoff for 99: base 60 s for video or interstitial templates, else 30 s, times the fail
        // count up to 2, for example 120 s or 60 s after two failures; from three failures it is
        // 1800 s.
        if (interReqTime == 99) {
            //间隔时间变更
            boolean isMill = templetId == AdConfigLoader.ADS_TYPE_VIDEO || templetId == AdConfigLoader.ADS_TYPE_INTERS;
            int defaultTime = isMill ? 60 : 30;
            int finalTime;
            if (failCount <= 2) {
                finalTime = defaultTime * failCount;
            } else {
                finalTime = 60 * 30;
            }
            interReqTime = finalTime;
            log("canReqInterAd 配置特殊时间 99 间隔时间更改 configReqInterTime " + interReqTime + " key(平台id_广告位类型_广告位id)  " + plantIdAdzTypeAdzId + " reqInterMessage(返回结果时间_连续请求失败次数) " + reqInterMessage);
        }

        log("canReqInterAd " + ((System.currentTimeMillis() - lastAdReceiveTime > interReqTime * 1000)) + " key(平台id_广告位类型_广告位id) " + plantIdAdzTypeAdzId + " configReqInterTime " + interReqTime + " reqInterMessage(返回结果时间_连续请求失败次数) " + reqInterMessage);
        // Strictly greater, in milliseconds: with 30 s, a result 31 s ago allows and one exactly
        // 30 s ago does not.
        if (System.currentTimeMillis() - lastAdReceiveTime > interReqTime * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Stores the time of the result, not of the request, with the fail count: reset to 0 on
     * success, else the old count plus one, or 1 for a new or malformed record.
     */
    public void recordAdReqInterReceiveMessage(@NonNull String plantIdAdzTypeAdzId, boolean isReceiveSuccess, int interReqTime) {
        // A non-positive interval drops the record, matching canReqInterAd, so stale counts do not
        // survive a config change.
        if (interReqTime <= 0) {
            reqInterMessages.remove(plantIdAdzTypeAdzId);
            return;
        }
        String reqInterMessage = reqInterMessages.get(plantIdAdzTypeAdzId);
        int failCount;
        String msg;
        if (TextUtils.isEmpty(reqInterMessage) || reqInterMessage.split("_").length < 2) {
            failCount = isReceiveSuccess ? 0 : 1;
            msg = System.currentTimeMillis() + "_" + failCount;
        } else {
            String[] data = reqInterMessage.split("_");
            failCount = isReceiveSuccess ? 0 : (PriceFormatter.parseInt(data[1], 0) + 1);
            msg = System.currentTimeMillis() + "_" + failCount;
        }
        reqInterMessages.put(plantIdAdzTypeAdzId, msg);
        log("recordAdReqInterReceiveMessage (返回结果时间_连续请求失败次数)：reqInterMessage " + msg);
    }

    /**
     * Reads the config's floorPrice as hours of live time and its bidFloor as hours of saved play
     * time; a null config gives 0 hours, which passes both delays. The PlayNumCounter cap comes
     * last.
     */
    private boolean canConfigLimit(AdzConfig2 adzConfig) {
        float bidFloor = 0, delayShowInterHour = 0;
        if (adzConfig != null) {
            delayShowInterHour = (float) adzConfig.floorPrice;
            bidFloor = (float) adzConfig.bidFloor;
        }
        if (isShowDelay(delayShowInterHour)) {
            return false;
        }
        if (isShowDayDelay(bidFloor)) {
            return false;
        }
        //广告播放次数达到最大时，不展示该广告
        if (!PlayNumCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            AdsLog.LogDByDebug(TAG + adzConfig.adzCode + " 受限不展示 ");
            return false;
        }
        return true;
    }

    /**
     * Interstitials need saved play time strictly above InterstititalDelayTime, so with the
     * default 0 at least some play time must be recorded.
     */
    private boolean canShowDelayInter() {
        int maxTime = AppConfig2.getInt("InterstititalDelayTime", 0);
        int playTime = PlayNumCounter.getInstance().getSavePlayTime();
        AdsLog.LogDByDebug(" day playtime : " + playTime + "  InterstititalDelayTime : " + maxTime);
        if (playTime > maxTime) {
            return true;
        }
        return false;
    }


    /**
     * Prefixes TAG so request throttling lines can be filtered in debug logs.
     */
    private void log(String msg) {
        AdsLog.LogDByDebug(TAG + msg);
    }
}
