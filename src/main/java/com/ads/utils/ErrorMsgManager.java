/*
 * Counts ad errors with code 0 in four buckets: a total plus three exact messages. It compares
 * these counts with thresholds from the online value admob_request_error_msg_count. When any
 * nonzero threshold is reached, it asks the ads controller's remote config manager to start a
 * config request, at most once per instance. init must run first, because until it fills
 * configErrorMsgMap, error and success reports are ignored. A successful ad resets all counts, so
 * thresholds measure failures since the last success.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ErrorMsgManager {
	private static volatile ErrorMsgManager mInstance = null;
	private static final String TAG = "DAU-ErrorMsgManager";
	//广告错误信息的key,统计所有的广告错误次数
	private static final String key_errorCode0 = "errorCode0";
	//错误信息字段
	private static final String value_net_error = "net error 网络错误";
	//错误信息字段
	private static final String value_connect_error = "Error while connecting to ad server: Unable to resolve host \"googleads.g.doubleclick.net\": No address associated with hostname";
	//错误信息字段
	private static final String value_fail_load = "FailedToLoad = 0";

	//错误信息的key,统计错误次数
	private static final String key_net_error = "net_error";
	//错误信息的key,统计错误次数
	private static final String key_connect_error = "connect_error";
	//错误信息的key,统计错误次数
	private static final String key_fail_load = "fail_load";

	/**
	 * Running counts keyed by the four key_* names; all four are set to 0 when a valid config is
	 * loaded.
	 */
	public HashMap<String, Integer> errorMsgMap;//错误信息的Map

	/**
	 * Latched when a config request starts; from then on, reports no longer change the counts.
	 */
	private boolean hasRequested = false;//是否向服务器发过请求

	//此 MAP 记录在线参数，是否已发配置参数，触发调用服务器接口
	public HashMap<String, Integer> configErrorMsgMap;

	private Gson gson = null;

	/**
	 * Double-checked lazy singleton; the volatile mInstance makes the fully built instance visible
	 * to other threads.
	 */
	public static ErrorMsgManager getInstance() {
		if (mInstance == null) {
			synchronized (ErrorMsgManager.class) {
				if (mInstance == null) {
					mInstance = new ErrorMsgManager();
				}
			}
		}
		return (mInstance);
	}

	public ErrorMsgManager(){
		errorMsgMap = new HashMap<>();
		configErrorMsgMap = new HashMap<>();
	}

	public static class ErrorInfo {
		int code;
		String message;

		public ErrorInfo(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}

	public void init() {
		getOnlineParamErrorCount();
	}

	/**
	 * 获取在线参数 记录的配置次数
	 */
	private void getOnlineParamErrorCount() {

		gson = new Gson();

		String msgConfigStr = AppUtil.getOnlineParamsFormLaunch("admob_request_error_msg_count");
		msgConfigStr = com.common.common.utils.PriceFormatter.stringOrDefault(msgConfigStr, "");

		// Cleared first so that an empty or malformed value leaves the feature off.
		configErrorMsgMap.clear();
		if(TextUtils.isEmpty(msgConfigStr))
			return;

		// Exactly four comma-separated numbers are required, in the order total, net, connect,
		// fail-load, and a zero disables that bucket. Example: "5,0,3,0" fires after five errors
		// in all or three connect errors.
		String[] split = msgConfigStr.split(",");
		if(split.length != 4)
			return;

		configErrorMsgMap.put(key_errorCode0, com.common.common.utils.PriceFormatter.toInt(split[0], 0));
		configErrorMsgMap.put(key_net_error, com.common.common.utils.PriceFormatter.toInt(split[1], 0));
		configErrorMsgMap.put(key_connect_error, com.common.common.utils.PriceFormatter.toInt(split[2], 0));
		configErrorMsgMap.put(key_fail_load, com.common.common.utils.PriceFormatter.toInt(split[3], 0));

		errorMsgMap.put(key_errorCode0, 0);
		errorMsgMap.put(key_net_error, 0);
		errorMsgMap.put(key_connect_error, 0);
		errorMsgMap.put(key_fail_load, 0);

	}

	/**
	 * 是否需要主动触发请求服务器 调用配置
	 */
	private boolean shouldRequestAdConfig() {

		if(configErrorMsgMap.size() == 0)
			return false;

		Set<Map.Entry<String, Integer>> entries = configErrorMsgMap.entrySet();
		for (Map.Entry<String, Integer> entry : entries) {
			String key = entry.getKey();
			int value = entry.getValue();

			if(value == 0)
				continue;
			// Every configured key also has a count, since init fills both maps together, so get
			// does not return null here.
			int n = errorMsgMap.get(key);
			if(n >= value)
				return true;
		}
		return false;
	}

	/**
	 * 获取本轮请求错误的json 字符串
	 */
	public String getErrorMsgJson() {
		// Before init, gson is still null but the map is empty, so "" is returned.
		if(errorMsgMap != null && errorMsgMap.size() > 0){
			try {
				AdsLog.LogE(" getErrorMsgJson: "+gson.toJson(errorMsgMap));
				return gson.toJson(errorMsgMap);
			}catch (Exception e){
				AdsLog.LogE(" getErrorMsgJson Exception: "+e);
			}
		}

		return "";
	}

	/**
	 * 广告显示成功，报告成功信息
	 */
	public void reportAdSuccess() {
		if(hasRequested)
			return;

		if(configErrorMsgMap.size() == 0)
			return;

		//此次请求广告链接成功，将上一轮的错误信息清除；
		errorMsgMap.put(key_errorCode0, 0);
		errorMsgMap.put(key_net_error, 0);
		errorMsgMap.put(key_connect_error, 0);
		errorMsgMap.put(key_fail_load, 0);

	}

	/**
	 * 广告错误时，报告错误信息
	 * @param errorInfo
	 */
	public void reportErrorMsg(ErrorInfo errorInfo) {
		// Only errors with code 0 are counted.
		if(errorInfo.getCode() != 0){
			return;
		}

		if(hasRequested)
			return;

		if(configErrorMsgMap.size() == 0)
			return;

		String msg = errorInfo.getMessage();

		try {
			//先每次都记录下 广告报错次数，0值的错误信息
			if (errorMsgMap.containsKey(key_errorCode0)) {
				int first = errorMsgMap.get(key_errorCode0);
				errorMsgMap.put(key_errorCode0, first + 1);
			} else {
				errorMsgMap.put(key_errorCode0, 1);
			}

			// Messages must equal the constants exactly; any other text changes only the total.
			switch (msg) {
				case value_net_error:
					if (errorMsgMap.containsKey(key_net_error)) {
						int first = errorMsgMap.get(key_net_error);
						errorMsgMap.put(key_net_error, first + 1);
					} else {
						errorMsgMap.put(key_net_error, 1);
					}
					break;
				case value_connect_error:
					if (errorMsgMap.containsKey(key_connect_error)) {
						int first = errorMsgMap.get(key_connect_error);
						errorMsgMap.put(key_connect_error, first + 1);
					} else {
						errorMsgMap.put(key_connect_error, 1);
					}
					break;
				case value_fail_load:
					if (errorMsgMap.containsKey(key_fail_load)) {
						int first = errorMsgMap.get(key_fail_load);
						errorMsgMap.put(key_fail_load, first + 1);
					} else {
						errorMsgMap.put(key_fail_load, 1);
					}
					break;


			}
		}catch (Exception e){

		}

		//此时判断是否触发 调用配置请求；
		boolean shouldRequestAdConfig = shouldRequestAdConfig();
		if(!shouldRequestAdConfig)
			return;

		// Set before the request, so later reports stop counting even when no config manager is
		// available.
		hasRequested = true;
		com.jh.configmanager.RemoteConfigManager instance = com.jh.sdk.AdsController.getInstance().getDAUNetConfig();
		if(instance != null){
			instance.startReqCfg();
		}

	}

}
