/*
 * Static bridge that game code calls to manage feed ad widgets. Each call logs its name, passes
 * its arguments unchanged to the FeedAdsManager singleton and returns whatever that returns. Only
 * init is an instance method: it is reached through getInstance and hands over the Activity and
 * the container layout, while the static methods reach FeedAdsManager directly. The native method
 * is the route back into game code for reporting a load result for an ad id.
 */
package com.common.game.feed;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.common.common.UserApp;

import feedads.FeedAdsManager;

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, so callers that
 * find them by name still reach them.
 */
@Keep
public class Cocos2dxAdsViewHelper {
    private static final String TAG = "Feed-" + Cocos2dxAdsViewHelper.class.getSimpleName();

    /**
     * Implemented in native code; calling it before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeExecuteLoadAdsCallback(int adsId, boolean ret);

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance, and the
     * second null check inside the lock stops two threads from both creating one.
     */
    private volatile static Cocos2dxAdsViewHelper instance;

    public static Cocos2dxAdsViewHelper getInstance() {
        if (instance == null) {
            synchronized (Cocos2dxAdsViewHelper.class) {
                if (instance == null) {
                    instance = new Cocos2dxAdsViewHelper();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, FrameLayout layout) {
        UserApp.LogD(TAG, " " + "init");
        FeedAdsManager.getInstance().init(activity, layout);
    }

    public static int createAdsWidget() {
        UserApp.LogD(TAG, "游戏调用：" + "createAdsWidget");
        return FeedAdsManager.getInstance().createAdsWidget();
    }

    public static boolean loadAds(int adsId, int width, int height) {
        UserApp.LogD(TAG, "游戏调用：" + "loadAds");
        return FeedAdsManager.getInstance().loadAds(adsId, width, height);
    }

    public static int loadAdsNew(int adsId, int width, int height) {
        UserApp.LogD(TAG, "游戏调用：" + "loadAdsNew");
        return FeedAdsManager.getInstance().loadAdsNew(adsId, width, height);
    }

    public static void showAds(int adsId, int zoderId, int align) {
        UserApp.LogD(TAG, "游戏调用：" + "showAds");
        FeedAdsManager.getInstance().showAds(adsId, zoderId, align);
    }

    public static void removeAdsWidget(int adsId) {
        UserApp.LogD(TAG, "游戏调用：" + "removeAdsWidget");
        FeedAdsManager.getInstance().removeAdsWidget(adsId);
    }

    public static void setBigAdsViewColor(int adsId, String bgColor, int strokeWidth, int cornerRadius, int strokeColor) {
        UserApp.LogD(TAG, "游戏调用：" + "setBigAdsViewColor");
        FeedAdsManager.getInstance().setBigAdsViewColor(adsId, bgColor, strokeWidth, cornerRadius, strokeColor);
    }

    public static void setAdsVisible(int adsId, boolean isVisible) {
        UserApp.LogD(TAG, "游戏调用：" + "setAdsVisible");
        FeedAdsManager.getInstance().setAdsVisible(adsId, isVisible);
    }

    public static void setAdsWidgetRect(int adsId, int x, int y, int width, int height) {
        UserApp.LogD(TAG, "游戏调用：" + "setAdsWidgetRect");
        FeedAdsManager.getInstance().setAdsWidgetRect(adsId, x, y, width, height);
    }

    public static void setAdsWidgetRectNew(int adsId, String actName, int width, int height, int x, int y) {
        UserApp.LogD(TAG, "游戏调用：" + "setAdsWidgetRectNew");
        FeedAdsManager.getInstance().setAdsWidgetRectNew(adsId, actName, width, height, x, y);
    }

    /**
     * The int arrays are passed through as they are, so FeedAdsManager receives the same array
     * objects and any values it writes into them are visible to the caller.
     */
    public static int showAdsStatic(int adsId, int align, int[] x, int[] y, int[] width, int[] height,
                                    int[] marginBottom, int[] surfaceAlign) {
        UserApp.LogD(TAG, "游戏调用 showAdsStatic");
        return FeedAdsManager.getInstance().showAdsStatic(adsId, align, x, y, width, height,
                marginBottom, surfaceAlign);
    }

    public static void removeAdsWidgetStatic(int adsId) {
        UserApp.LogD(TAG, "游戏调用 removeAdsWidgetStatic");
        FeedAdsManager.getInstance().removeAdsWidgetStatic(adsId);
    }

    public static int getAdsStatusStatic(int adsId, int adsType) {
        UserApp.LogD(TAG, "游戏调用 getAdsStatusStatic");
        return FeedAdsManager.getInstance().getAdsStatus(adsId, adsType);
    }

    public static void setAdsVisibleStatic(int adsId, boolean isVisible) {
        UserApp.LogD(TAG, "游戏调用 setAdsVisibleStatic");
        FeedAdsManager.getInstance().setAdsVisibleStatic(adsId, isVisible);
    }
}
