/*
 * Decides whether banner, interstitial, splash and video ads or the game's ads button are
 * suppressed. It bases this on a purchased remove-ads flag, remote config switches, the app's
 * version-type string and whole days counted from the stored first-launch time. Each check runs in
 * a fixed order: the purchase flag first, then the on/off switch, then grace periods measured from
 * FIRST_INI_AD_TIME, which saveInitTime writes once. The set/restore methods notify
 * PayManagerHelper and persist the flags that the is-methods read back on every call.
 */
package com.ads.utils;

import android.content.Context;

import com.common.common.UserApp;
import com.common.common.helper.PayManagerHelper;

import java.util.Date;

public class AdsRulesControllerUtils {
	protected static final String TAG = "DAU-AdsRulesControllerUtils";
	/**
	 * Window in days after BUILD_TIME within which both the current time and the first launch must
	 * lie for the FIRST_BANNER and FIRST_INTERAD rules to hide ads.
	 */
	static final int FIRST_AD_DAY_DEF = 3;//新安装时间(天)
	private static final String FIRST_INTERAD = "FIRST_INTERAD";//中途版本更新时的版本号
	static final int GAMEADS_DAY_DEF = 1;//新安装时间(天)
	static final String BUILD_TIME = "BUILD_TIME";
	static final String HIDDENGAMEADS = "HIDDEN_ADS_BTN";
	static final String HIDDENGAMEADS0 = "HIDDEN_ADS_BTN0";// 总是隐藏

	/**
	 * Preference key for the first-launch time in milliseconds, stored as a string; every
	 * day-count check below measures from it.
	 */
	public static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";

	private static final String FIRST_BANNER = "FIRST_BANNER";// 中途版本更新时的版本号

	private static final String NO_BANNER_AD = "NO_BANNER";
	private static final String NO_INTER_AD = "NO_INTERAD";
	private static final String NO_SPLASH_AD = "NO_SPLASH";
	private static final int NO_BANNER_AD_DAY_DEF = 1;// 新安装时间(天)
	private static final int NO_INTER_AD_DAY_DEF = 1;// 新安装时间(天)
	private static final int NO_SPLASH_AD_DAY_DEF = 1;// 新安装时间(天)
	private static final String NO_BANNER_AD_PARAM = "NO_BANNER_DAY";
	private static final String NO_INTER_AD_PARAM = "NO_INTERAD_DAY";
	private static final String NO_SPLASH_AD_PARAM = "NO_SPLASH_DAY";

	protected static final String NO_VIDEO = "NO_VIDEO";
	protected static final int NO_VIDEO_DAY_DEF = 1;// 新安装时间(天)
	protected static final String NO_VIDEO_PARAM = "NO_VIDEO_DAY";

	/**
	 * Returns the stored remove-ads flag with 0 as the default; isOpenRemoveAds treats only
	 * exactly 1 as purchased.
	 */
	public static int getRemoveAdsState(){
		String s = UserApp.getSharePrefParamValue(UserApp.curApp(), "q4g3g2", "0");
		return com.common.common.utils.PriceFormatter.toInt(s, 0);
	}

	/**
	 * 是否 移除广告视频
	 */
	public static int getRemoveVideoAdsState(){
		String s = UserApp.getSharePrefParamValue(UserApp.curApp(), "q4g3g2g1", "0");
		return com.common.common.utils.PriceFormatter.toInt(s, 0);
	}

	/**
	 * Works in the opposite sense to the isNo* methods: true means video may show.
	 */
	public static boolean isAllowShowVideo() {
		// 移除视频
		if(AdsRulesControllerUtils.isOpenRemoveVideoAds()){
			return false;
		}

		boolean ShowVideoAd = com.common.common.AppConfig2.getBoolean("ShowVideoAd", false);
		// 关闭广告开关
		if (!ShowVideoAd) {
			return false;
		} else {
			int NotShowVideoDay = com.common.common.AppConfig2.getInt("NotShowVideoDay", -1);

			// The online NO_VIDEO_DAY value wins, and NotShowVideoDay is only its fallback; a
			// NO_VIDEO version type supplies 1 day only when both leave the result negative.
			int freeDay=	com.common.common.utils.PriceFormatter.toInt(AppUtil.getOnlineParamsFormLaunch(NO_VIDEO_PARAM),NotShowVideoDay);

			if (freeDay < 0 && UserApp.getAppVerType().indexOf(NO_VIDEO) > -1) {
				freeDay = NO_VIDEO_DAY_DEF;
			}
			if (freeDay > 0) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");

				// Whole days since first launch, by integer division. The current time is passed
				// as the parse fallback, so an unparsable stored time yields day 0. Example:
				// freeDay 2 and a first launch 36 hours ago give 1 day, which is below 2, so video
				// is blocked.
				long newUserDay = (currentTime - com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime)) / (1000l * 60 * 60 * 24);
				if (newUserDay < freeDay) {
					return false;
				}
			}
			return true;
		}
	}



	/**
	 * banner广告
	 */
	public static boolean isNoBanner() {

		// 移除广告
		if(AdsRulesControllerUtils.isOpenRemoveAds()){
			return true;
		}

		boolean ShowBannerAd = com.common.common.AppConfig2.getBoolean("ShowBannerAd", false);
		// 关闭广告开关
		if (!ShowBannerAd) {
			return true;
		} else {
			// The grace period applies only when the version type contains NO_BANNER. Its length
			// comes from the online NO_BANNER_DAY value, with 1 day as the default.
			if (UserApp.getAppVerType().indexOf(NO_BANNER_AD) > -1) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				long newUserDay = (currentTime - com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime)) / (1000l * 60 * 60 * 24);
				// 首次安装少于指定天数的用户不显示广告服务
				int day = NO_BANNER_AD_DAY_DEF;
				String paramDay = AppUtil.getOnlineParamsFormLaunch(NO_BANNER_AD_PARAM);
				day = com.common.common.utils.PriceFormatter.toInt(paramDay, NO_BANNER_AD_DAY_DEF);
				if (newUserDay < day) {
					return true;
				}
			}
			// 如果是中途时间插入的版本，控制该版本的用户不显示广告
			if (UserApp.getAppVerType().indexOf(FIRST_BANNER) > -1) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				// BUILD_TIME is read in seconds and scaled to milliseconds below. A missing value
				// gives 0, which makes noNetUseDay so large that the rule cannot fire.
				long buildT = com.common.common.utils.PriceFormatter.toLong(UserApp.curApp().getAndroidValue(BUILD_TIME), 0l);
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				buildT = buildT * 1000;
				long noNetUseDay = (currentTime - buildT) / (1000l * 60 * 60 * 24);
				long isBuildDay = (com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime) - buildT) / (1000l * 60 * 60 * 24);
				// 构建后3天内安装且使用的用户
				if (noNetUseDay < FIRST_AD_DAY_DEF && noNetUseDay >= 0 && com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime) >= buildT && isBuildDay < FIRST_AD_DAY_DEF && isBuildDay >= 0) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 插屏广告
	 */
	public static boolean isNoInterstitial() {
		// 移除广告
		if(AdsRulesControllerUtils.isOpenRemoveAds()){
			return true;
		}
		boolean nointe = com.common.common.AppConfig2.getBoolean("ShowInterstitialAd", false);
		// 关闭广告开关
		if (!nointe) {
			return true;
		} else {
			// Same new-user grace rule as for banners, enabled by NO_INTERAD in the version type
			// and sized by the online NO_INTERAD_DAY value.
			if (UserApp.getAppVerType().indexOf(NO_INTER_AD) > -1) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				long newUserDay = (currentTime - com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime)) / (1000l * 60 * 60 * 24);
				// 首次安装少于指定天数的用户不显示广告服务
				int day = NO_INTER_AD_DAY_DEF;
				String paramDay = AppUtil.getOnlineParamsFormLaunch(NO_INTER_AD_PARAM);
				day =com.common.common.utils.PriceFormatter.toInt(paramDay, NO_INTER_AD_DAY_DEF);
				if (newUserDay < day) {
					return true;
				}
			}
			// 如果是中途时间插入的版本，控制该版本的用户不显示广告
			if (UserApp.getAppVerType().indexOf(FIRST_INTERAD) > -1) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				long buildT = com.common.common.utils.PriceFormatter.toLong(UserApp.curApp().getAndroidValue(BUILD_TIME), 0l);
				buildT = buildT * 1000;// BUILD_TIME is in seconds, as in isNoBanner
				long noNetUseDay = (currentTime - buildT) / (1000l * 60 * 60 * 24);
				long isBuildDay = (com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime) - buildT) / (1000l * 60 * 60 * 24);
				// 构建后3天内安装且使用的用户
				if (noNetUseDay < FIRST_AD_DAY_DEF && noNetUseDay >= 0 && com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime) >= buildT && isBuildDay < FIRST_AD_DAY_DEF && isBuildDay >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 首页打开插屏广告
	 */
	public static boolean isNoPlayInterstitial() {
		// 移除广告
		if(AdsRulesControllerUtils.isOpenRemoveAds()){
			return true;
		}
		// The config integer lists excluded channel ids as its decimal digits; -1 means no channel
		// is excluded.
		int channel = com.common.common.AppConfig2.getInt("noHomeInterstitialChannelID", -1);
		if(channel == -1){
			return false;
		}
		String appChannel = String.valueOf(channel);
		int[] intChannel = new int[appChannel.length()];
		// Splits the number into digits; for example, 135 becomes 1, 3 and 5, so channel 3 matches
		// and the home interstitial is suppressed. A channel id of 10 or more can never match a
		// single digit.
		for (int i = 0; i < appChannel.length(); i++) {
			intChannel[i] = com.common.common.utils.PriceFormatter.charToInt(appChannel.charAt(i));
		}
		int useChannel = UserApp.getAppChannelIdStatic();
		for (int i = 0; i < intChannel.length; i++) {
			if (intChannel[i] == useChannel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * splash广告
	 */
	public static boolean isNoSplash() {
		// 移除广告
		if(AdsRulesControllerUtils.isOpenRemoveAds()){
			return true;
		}

		boolean nointe = com.common.common.AppConfig2.getBoolean("ShowSplashAd", false);
		// 关闭广告开关
		if (!nointe) {
			return true;
		} else {
			// NO_SPLASH grace period, sized by the online NO_SPLASH_DAY value with a default of 1
			// day.
			if (UserApp.getAppVerType().indexOf(NO_SPLASH_AD) > -1) {
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				long newUserDay = (currentTime - com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime)) / (1000l * 60 * 60 * 24);
				// 首次安装少于指定天数的用户不显示广告服务
				int day = NO_SPLASH_AD_DAY_DEF;
				String paramDay = AppUtil.getOnlineParamsFormLaunch(NO_SPLASH_AD_PARAM);
				day =com.common.common.utils.PriceFormatter.toInt(paramDay, NO_SPLASH_AD_DAY_DEF);
				if (newUserDay < day) {
					return true;
				}
			}

			// Splash is also suppressed whenever getShowGDPRSuccess reports true, even after the
			// grace period.
			if(UserApp.curApp().getShowGDPRSuccess()){
				//已弹出GDPR 先不弹广告
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the isNo* methods, true means the button is shown, and the config switch defaults to
	 * true.
	 */
	public static boolean isShowGameAdsBtn() {

		// 移除广告
		if(AdsRulesControllerUtils.isOpenRemoveAds()){
			return false;
		}

		boolean shotBtn = true;

		boolean ShowGameAdsButton = com.common.common.AppConfig2.getBoolean("isShowGameAdsBtn", true);
		// 关闭广告开关
		if (!ShowGameAdsButton) {
			shotBtn = false;
		} else {
			String vs = UserApp.getAppVerType();
			// HIDDEN_ADS_BTN0 must be tested first, because any string containing it also contains
			// HIDDEN_ADS_BTN and would otherwise take the timed rule.
			if (vs.indexOf(HIDDENGAMEADS0) > -1) {
				shotBtn = false;// 总是隐藏广告按钮
			} else if (vs.indexOf(HIDDENGAMEADS) > -1) {
				shotBtn = false;
				Date curdate = new Date();
				long currentTime = curdate.getTime();
				String saveTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
				long newUserDay = (currentTime - com.common.common.utils.PriceFormatter.toLong(saveTime, currentTime)) / (1000l * 60 * 60 * 24);
				// 首次安装少于指定天数的用户不显示广告按钮
				int day = NO_SPLASH_AD_DAY_DEF;
				// The threshold is the fixed 1-day NO_SPLASH_AD_DAY_DEF, not an online value, so
				// the button reappears once a full day has passed since first launch.
				if (newUserDay >= day) {
					UserApp.LogD(TAG,"");
					shotBtn = true;
				}
			}

		}
		UserApp.LogD(TAG, "游戏调用isShowGameAdsBtn:" + shotBtn);
		return shotBtn;
	}

	/**
	 * Writes the current time only when nothing is stored yet, so repeated calls keep the earliest
	 * value. Until it has run, the day checks parse an empty string with the current time as
	 * fallback.
	 */
	public static void saveInitTime(Context c) {
		String init = UserApp.getSharePrefParamValue(c, FIRST_INI_AD_TIME, "");
		if ("".equals(init)) {
			Date curdate = new Date();
			long currentTime = curdate.getTime();
			init = com.common.common.utils.PriceFormatter.valueToString(currentTime);// 时间戳转时间
			UserApp.setSharePrefParamValue(c, FIRST_INI_AD_TIME, init);
		}
	}

	/**
	 * 移除广告状态
	 */
	public static void setRemoveAds(){
		// The helper is notified before the flag is persisted. isOpenRemoveAds re-reads the stored
		// flag on each call rather than caching it.
		PayManagerHelper.getInstance().onRemoveAdsStatic();
		UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2", "1");

	}

	/**
	 * 移除广告视频
	 */
	public static void setRemoveVideoAds(){
		// Sets only the video flag that isAllowShowVideo checks, leaving the banner, interstitial
		// and splash rules unchanged.
		PayManagerHelper.getInstance().onRemoveVideoAdsStatic();
		UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2g1", "1");
	}

	/**
	 * 恢复广告状态
	 */
	public static void setRestoreAds(){
		// Storing 0 returns the isNo* checks to their config and day rules.
		PayManagerHelper.getInstance().onRestoreAdsStatic();
		UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2", "0");
	}

	/**
	 * 恢复广告视频状态
	 */
	public static void setRestoreVideoAds(){
		PayManagerHelper.getInstance().onRestoreVideoAdsStatic();
		UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2g1", "0");
	}


	/**
	 * 是否 移除所有广告
	 */
	public static boolean isOpenRemoveAds(){
		return (getRemoveAdsState() == 1);
	}


	/**
	 * 是否 移除广告视频
	 */
	public static boolean isOpenRemoveVideoAds(){
		return (getRemoveVideoAdsState() == 1);
	}
}
