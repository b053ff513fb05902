/*
 * Fans each crash-reporting call out to every BuglyProvider that AppBootstrap returns, looking the
 * list up again on each call rather than caching it. When the list is null or empty, each method
 * returns at once, so calls do nothing and hasHappenedException answers false. Arguments are
 * passed unchanged to each provider in list order.
 */
package com.common.common.statistic;

import android.content.Context;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.List;
import java.util.Map;

import bootstrap.AppBootstrap;

/**
 * 封装Bugly上报
 */
public class CrashReporter {


	/**
	 * The quit flag is forwarded as is; whatever it does is up to each provider.
	 */
	public static void reportException(int type, String tag, String message, String stackTrace, boolean quit) {
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			buglyProvider.reportException(type,tag,message,stackTrace,quit);
		}
	}
	
	/**
	 * Returns true as soon as any provider reports an exception; later providers in the list are
	 * not asked.
	 */
	public static boolean hasHappenedException() {
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return false;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			boolean b=buglyProvider.isHappenException();
			if(b){
				return true;
			}
		}
		return false;
	}
	
	public static void setExceptionExtras(String key, String extras) {
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			buglyProvider.setExceptionExtrasFromGameStatic(key, extras);
		}
	}

	/**
	 * 捕获不影响正常流程执行的异常使用此方法
	 */
	public static void reportCaughtException(Throwable e) {
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			buglyProvider.postCatchedException(e);
		}
	}

	/**
	 * Runs once per registered provider with the same context; with none registered it returns
	 * without error.
	 */
	public static void initBugly(Context context){
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			buglyProvider.initBugly(context);
		}
	}

	public static void reportActiveEvent(String version, Map<String, Object> paramsMap){
		List<BuglyProvider> buglyProviders=AppBootstrap.getInstance().getProviders(BuglyProvider.class);
		if(buglyProviders==null||buglyProviders.isEmpty()){
			return;
		}
		for(BuglyProvider buglyProvider:buglyProviders){
			buglyProvider.reportActiveEvent(version,paramsMap);
		}
	}
}
