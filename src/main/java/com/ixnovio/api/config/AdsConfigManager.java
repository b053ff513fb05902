/*
 * Loads the ad configuration once per process on a background scheduler and keeps it in a static
 * field for later reads. initSDK schedules a task that sets up RequestUtil, calls
 * ApiConfigZip.initConfigZip, and then parses AdsCfg.json into mApiConfig. getConfig returns null
 * until that task has finished, and also if the read or the parse failed.
 */
package com.ixnovio.api.config;

import android.content.Context;

import com.common.common.UserApp;
import com.google.gson.Gson;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.ixnovio.api.utils.AdLogger;
import com.ixnovio.api.utils.RequestUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import apifile.ApiConfigZip;

public class AdsConfigManager {
	private static final String KEY_API_FIRST_LOAD = "key_api_first_load";
	private static final String TAG = "API DobestAdsManager";

	private static AdsConfigManager instance;

	/**
	 * The field is volatile because the scheduler thread writes it and callers read it on other
	 * threads.
	 */
	private static volatile ConfigRootBean mApiConfig;
	private static String AdsCfgFileName = "AdsCfg.json";

	RequestUtil requestUtil;
	
	public static AdsConfigManager getInstance() {
		if (instance == null) {
			synchronized (AdsConfigManager.class) {
				if (instance == null) {
					instance = new AdsConfigManager();
				}
			}
		}
		return instance;
	}

	private void initRequestUtil(Context context) {
		requestUtil = new RequestUtil();
		requestUtil.initParams(context);
	}

	/**
	 * Any exception from reading or from Gson is logged and turns into a null result, so callers
	 * see a missing config rather than an error.
	 */
	private ConfigRootBean readApiConfig(Context context, String fileName) {
		ConfigRootBean configRootBean = null;
		try {
			String jsonStr = ApiConfigZip.readConfigFile(context, fileName);
			Gson gson = new Gson();
			configRootBean = gson.fromJson(jsonStr, ConfigRootBean.class);
		} catch (Exception e) {
			AdLogger.LogD(TAG, "readApiConfig e : " + e.getMessage());
		}
		return configRootBean;
	}

	private boolean mCanShowNoNetAd = false;

	private boolean isLoadLocalConfig = false;

	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

	public void initSDK(Context context) {
		// Only the first call goes further. Later calls return at once, even when the earlier load
		// ended with a null config.
		if (isLoadLocalConfig) {
			return;
		}
		isLoadLocalConfig = true;
		if (mApiConfig != null) {
			AdLogger.LogD(TAG, "initSDK mApiConfig != null return");
			return;
		}
		// The preference defaults to true, so only the first launch on a device waits 3 seconds
		// before loading. Later launches load at once, because the flag is cleared here.
		boolean firstload = UserApp.curApp().getSharePrefParamBooleanValue(KEY_API_FIRST_LOAD, true);
		AdLogger.LogD(TAG, "initSDK firstload : " + firstload);
		int delayTime = 0;
		if (firstload) {
			delayTime = 3;
			UserApp.curApp().setSharePrefParamBooleanValue(KEY_API_FIRST_LOAD, false);
		}
		// The three steps run in this order on a scheduler thread. The config file is read only
		// after ApiConfigZip has been initialised.
		scheduler.schedule(new Runnable() {
			public void run() {
				initRequestUtil(context);
				initAdsApiConfigZip(context);
				initConfig(context);

			}
		}, delayTime, TimeUnit.SECONDS);
	}

	private void initAdsApiConfigZip(Context context) {
		ApiConfigZip.initConfigZip(context);
	}

	/**
	 * 加载本地配置
	 * 
	 * @param context
	 */
	private void initConfig(Context context) {
		mApiConfig = readApiConfig(context, AdsCfgFileName);
	}

	public boolean canShowNoNetAd() {
		return mCanShowNoNetAd;
	}

	public ConfigRootBean getConfig(Context context) {
		return mApiConfig;
	}

}
