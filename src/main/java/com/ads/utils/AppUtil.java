/*
 * Helpers for the ad code: a per-process cache of online config values, consent and encoding
 * helpers, a Monday-first weekday, device memory and a new-user check.
 */
package com.ads.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.PermissionCompat;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

public class AppUtil {
	private static volatile HashMap<String, String> onlineParamsCache = new HashMap<String, String>();
	
	/**
	 * 获取在线参数，带缓存
	 */
	public static String getOnlineParamsFormLaunch(String key) {
		// The first lookup of a key is kept for the life of the process, null included, so later
		// online changes to that key are not seen.
		if (onlineParamsCache.containsKey(key)) {
			return onlineParamsCache.get(key);
		} else {
			String value = BaseActivityHelper.getOnlineConfigParams(key);
			onlineParamsCache.put(key, value);
			return value;
		}
	}

	/**
	 * 获取本地umpconsent是否生效
	 */
	public static String getUmpResult(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UserAppHelper.curApp());
		String str = "";
		try{
			 str = sp.getString("IABTCF_PurposeConsents","");
		}catch (Exception e){}

		return str;
	}

	public static String toURLEncoded(String paramString) {
        // Null or empty input and any encoding failure both give "".
        if(paramString == null || paramString.equals("")) {
           return "";
        }

        try {
           String str = new String(paramString.getBytes(), "UTF-8");
           str = URLEncoder.encode(str, "UTF-8");
           return str;
        }
        catch (Exception localException) {
        }

        return "";
	}

	// 将反转后的base64字符串解码
	public static String getBase64Decode(String base64Code) {
		// Reverses the string and then decodes it; returns null if decoding throws.
		String base64EDStr = null;
		try {
			base64EDStr = new String(PermissionCompat.decode(CommonUtil
					.getReverseString(base64Code)), "UTF-8");
		} catch (Exception e) {
		}
		return base64EDStr;
	}

	// 将字符串base64编码后反转
	public static String getBase64Encode(String base64Code) {
		String base64EDStr = null;
		try {
			base64EDStr = CommonUtil.getReverseString(PermissionCompat.encode(base64Code.getBytes("UTF-8")));
		} catch (Exception e) {
		}
		return base64EDStr;
	}

	private static void log(String message) {
		AdsLog.LogDByDebug("AppUtil " + message);
	}

	public static int getDayOfWeek() {
		Calendar can = Calendar.getInstance();
		int i = can.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, so Sunday becomes 7 and Monday (2) becomes 1, giving Monday
		// 1 to Sunday 7.
		if (i != 1) {
			i--;
		}else{
			i= 7;
		}
		return i;
	}
	
	public static long getDevMemory() {
		long ld=0;
		ld = DevicesUtils.getTotalMemory(UserApp.curApp());
		// Integer division by 1024*1024 drops any remainder.
		ld = ld / (1024 * 1024);
		return ld;
	}

	public static boolean isNewUser() {
		// Only a state of exactly 1 counts as a new user.
		boolean free = AppLaunchManager.getInstance().getNewUserState(UserApp.curApp()) == 1;
		return free;
	}


}
