/*
 * Routes app statistics calls to an AppsFlyerProvider looked up from AppBootstrap, behind a static
 * initialized flag. initSdk must run first: until it does, every reporting method logs a notice
 * and returns without touching the provider. After that, each method fetches the provider through
 * getProvider, which caches it, and skips the call when no provider is registered. reportAdClick
 * does not call the provider itself but builds an event name and goes through reportEvent.
 */
package com.common.common.statistic;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import bootstrap.AppBootstrap;

public class AppsFlyerHelper {


    /**
     * Cached on the first non-null lookup; while no provider is registered it stays null and is
     * looked up again on each call.
     */
    private static AppsFlyerProvider appsFlyerProvider;

    /**
     * Set only by initSdk and never reset, so once it is true every report method passes its
     * guard.
     */
    private static boolean sInitialized=false;

    /**
     * 手动开始af在线时长统计
     */
    public static void startManualSession() {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }

        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.manualStartLogSession();
        }
    }

    /**
     * 在线时长统计
     */
    public static void reportOnlineTime(Long livetims, int DTIME) {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }
        logMessage("获取在线时长 liveTims:"+livetims+" DTIME:"+DTIME);
        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.onEventOnLineTime(livetims,DTIME);
        }
    }


	/**
	 * 客户端用户商业化分析sdk初始化
	 */
	public static void initSdk(Application application,boolean isTestChannel) {
        logMessage("initSDK");
        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.initSDK(application,isTestChannel);
        }
        // Set even when getProvider returned null, so later reports pass the guard and then skip
        // the provider call instead of logging the not-initialized notice.
        sInitialized=true;
	}

    /**
     * 客户端广告点击数量统计
     */
    public static void reportAdClick(Context context,String adId,int pLevel) {//客户端广告点击数量统计
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }
        logMessage("上报广告点击次数事件集 eventName:"+adId+" pLevel:"+pLevel);
        // The event name joins id and level with an underscore, e.g. adId "banner" and pLevel 3
        // give "banner_3"; reportEvent repeats the initialized check.
        reportEvent(adId + "_" + pLevel);
    }

    private static AppsFlyerProvider getProvider(){
        if(appsFlyerProvider==null){
            appsFlyerProvider=AppBootstrap.getInstance().getProvider(AppsFlyerProvider.class);
        }
        return appsFlyerProvider;
    }



    /**
	 * 上报事件集
	 */
	public static void reportEventWithParams(String eventName, Map<String, Object> eventValues) {
	    if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
	        return;
        }
		// eventValues must be non-null, as its toString is called for this log before the provider
		// is reached.
		logMessage("onEvent事件统计:"+eventName +" map:"+eventValues.toString());
		AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.onEvent(UserAppHelper.curApp(), eventName, eventValues);
        }
	}
	/**
	 * 上报事件集
	 */
	public static void reportEvent(String eventName) {
	    if(!isInitialized()){
	        logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }
		logMessage("onEvent事件统计:"+eventName);
        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.onEvent(UserAppHelper.curApp(), eventName);
        }
	}


	/**
	 * 上报在线时长
	 */
	public static void reportOnlineTimeLevel(int level) {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }
		logMessage("上报在线时长等级 level:"+level);
        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.onEventOnLineTimeNum(level);
        }
	}
	
	/**
	 * 上报留存 1天
	 */
	public static void reportNextDayRetention(Context context) {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }

		logMessage("上报留存");
        AppsFlyerProvider appsFlyerProvider=getProvider();
        if(appsFlyerProvider!=null){
            appsFlyerProvider.onEventNextDayStart(context);
        }
	}

    private static boolean isInitialized() {
        return sInitialized;
    }


    /**
     * 日志输出
     * @param message 日志信息
     */
    protected static void logMessage(String message) {
        // All messages share this tag, so they can be filtered together.
        LogUtil.log("COM-AppsFlyerProvider", message);
    }
}
