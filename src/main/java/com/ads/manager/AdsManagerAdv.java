/*
 * Keeps one controller per ad slot and routes the app's ad calls and lifecycle events to them,
 * behind a lazily created singleton. The slots are the main banner, two extra banner slots, cold
 * and hot splash, four interstitial fields, three video fields and an icon. Init methods build
 * each controller at most once and may start a load right away; the load, show, ready and report
 * methods pass through to that controller, or log when it does not exist. reSetConfig pushes fresh
 * configs from AdsController into every controller that exists. All banners share one container
 * view, which is emptied before each show. onDestroy closes and drops every controller so that
 * later init calls can build new ones.
 */
package com.ads.manager;

import ads.config.model.AdPlatformConfig;
import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelHelper;
import com.jh.adapters.DAUAdsApp;
import com.jh.configmanager.AdConfigLoader;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.HotSplashController;
import com.jh.controllers.IconController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.PlayTimeManager;
import com.jh.controllers.SplashController;
import com.jh.controllers.VideoController;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers reach this class only through getInstance, which returns it typed as BaseAdsManager.
 */
public class AdsManagerAdv extends BaseAdsManager{
	/**
	 * reSetConfig keeps the main banner running only while the refreshed banner config's
	 * adzUnionType equals this value; any other value closes it.
	 */
	static public final int UNION_TYPE_ADV = 0;
	/**
	 * volatile is needed by the double-checked locking in getInstance, so another thread never
	 * sees a reference to an instance that is only partly built.
	 */
	private static volatile AdsManagerAdv instance;
	/**
	 * Slot-0 interstitial. initInterstitial builds it only for a config whose sortIndex is 0, and
	 * the show, load and ready calls without a slot name use it.
	 */
	InterstitialController interstitial;
	/**
	 * Second and third interstitial slots. reSetConfig refreshes them with inters config indices 1
	 * and 2, and the lifecycle methods forward to them whenever they are non-null.
	 */
	InterstitialController interstitialSecond;
	InterstitialController interstitialThird;
	
	/**
	 * Main banner. initBanner creates it, and showBanner attaches its view to mBannerCantiner.
	 */
	DAUBannerController bannerController;
	SplashController splashController;
	VideoController video;
	VideoController insertVideo;
	VideoController customVideo;
	IconController icon;
	InterstitialController gamePlayInterstitial;

	/**
	 * Created and loaded once by initAndLoadHotSplash. reSetConfig refreshes it with splash config
	 * index 1.
	 */
	HotSplashController hotSplash;

	/**
	 * Extra banner slots, refreshed with banner config indices 1 and 2. Their views go into the
	 * same shared container as the main banner.
	 */
	PlayTimeManager collaspBanner;
	PlayTimeManager banner3;
	
	/**
	 * Shared parent for every banner view, fixed by the first initBannerRootViewIfNeed call. Each
	 * show empties it first, so at most one banner view from these methods stays in it.
	 */
	private ViewGroup mBannerCantiner ;
	/**
	 * In showBanner, an offSetY above this limit means the caller asked for a bottom margin, and
	 * only the excess is used as that margin.
	 */
	private final int bannerTopYLimit = 10000; //默认不做过多处理
	/**
	 * Stays 0 unless initBanner runs on a notch-enabled channel in portrait. It is used as the top
	 * margin for banners shown at the top.
	 */
	private int mStatusBarHeight;   //状态栏高度
	/**
	 * Set by loadAdsFirstinit and cleared by onDestroy. While it is false, reSetConfig refreshes
	 * the main banner's config but does not reload it.
	 */
	private boolean isEnterGame =  false;

	/**
	 * Set by setCollaspBannerShowListener. showCollaspBanner calls it on its failure paths and
	 * passes it to the collapsible banner after show.
	 */
	private AdCallbacks.CollaspBannerListener collaspBannerShowListener;
	
	/**
	 * Double-checked locking: the synchronized block runs only while no instance exists, and the
	 * second null check stops two racing threads from each building one.
	 */
	public static BaseAdsManager getInstance(){
		
		if(instance == null){
			synchronized (AdsManagerAdv.class) {
				if(instance == null)
					instance = new AdsManagerAdv();
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private AdsManagerAdv() {
	}
	
	//===================================build        begin===========================================	
	@Override
	public void initAdsSdk(Application application) {
		// Starts SDKs in two phases. The fast-apps map is always started here. The full apps map
		// is started here only when no init delay is configured; otherwise loadAdsFirstinit starts
		// it.
		AdsLog.LogDByDebug("DAUAdsManagerADV initAdsSdk");
		// With no network, and the net controller saying requests should stop, this returns before
		// starting any SDK.
		if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
			AdsLog.LogDByDebug("DAUAdsManagerADV initAdsSdk noNet not init SDK");
			return;
		}
		initApp(application, DAUAdsApp.getInstance().getFastAppsMap());
		String delayInitTime = BaseActivityHelper.getOnlineConfigParams("badplatform_initsdk_delay");
		// The delay param selects the phase. Empty or "0" starts the full map now. Any other
		// value, for example "3", leaves it to loadAdsFirstinit, which tests the opposite
		// condition, so the two methods never both start the map in one run.
		if (TextUtils.isEmpty(delayInitTime) || "0".equals(delayInitTime)) {
			initApp(application, DAUAdsApp.getInstance().getAppsMap());
		}
	}

	@Override
	public void initInterstitial(SplashAdzConfig interstitialConfig, Context ctx,
										   AdCallbacks.InterstitialAdListener2 iAds) {
		// A second call keeps the first controller and its listener.
		if(interstitial !=null) return;
		// Only a config with sortIndex 0 builds this slot. Other indices are ignored here, and the
		// slot stays null.
		if(interstitialConfig.sortIndex == 0){
			interstitial = new InterstitialController(interstitialConfig, ctx , iAds);
			// Loads at once only when AdsController allows requests for this ad zone and the
			// controller's own isRequestAds is false.
			if(com.jh.sdk.AdsController.getInstance().isRequestAds(interstitialConfig.adzCode) && !interstitial.isRequestAds())
				interstitial.load();
		}
	}
	
	@Override
	public void initSplash(ViewGroup container, InterstitialAdzConfig splashConfig,
			Context ctx, AdCallbacks.SplashListener wms) {

		// When the server sent no splash platforms, the listener gets a failure message and no
		// controller is built, so showSplash then does nothing. If wms is null, the controller is
		// built even with an empty list.
		List<PlatformWeight> platformConfigs = splashConfig.platformConfigs;
		if ((platformConfigs == null || platformConfigs.size() == 0) && wms != null) {
			wms.onReceiveAdFailed("服务器没有配置 splash");
			return;
		}

		// Unlike the other init methods there is no existing-controller check, so each call
		// replaces splashController.
		splashController = new SplashController(container, splashConfig, ctx, wms);
	}


	@Override
	public void loadAdsFirstinit() {
		// Marks the game as entered, which lets reSetConfig reload the main banner from now on.
		isEnterGame = true;
		String delayInitTime = BaseActivityHelper.getOnlineConfigParams("badplatform_initsdk_delay");
		// Starts the full apps map here only when initAdsSdk skipped it because a non-zero delay
		// was configured.
		if (!TextUtils.isEmpty(delayInitTime) && !"0".equals(delayInitTime)) {
			initApp(UserAppHelper.curApp(), DAUAdsApp.getInstance().getAppsMap());
		}
	}

	@Override
	public void initSplashSdk(Application application) {
		AdsLog.LogDByDebug(" initSplashSdk ");
		// Starts early only the platform SDKs whose app reports splashInitAdvance, using the IDs
		// in slot-0 splash config. It walks both platformConfigs and adPlatConfigs.
		AdzConfig2 splashConfig = com.jh.sdk.AdsController.getInstance().getSplashConfig(AdConfigLoader.ADS_TYPE_SPLASH,0);
		HashMap<Integer, DAUAdsApp> initMaps = DAUAdsApp.getInstance().getAllApps();
		if (initMaps!=null && splashConfig != null && splashConfig.platformConfigs != null) {
			for (PlatformWeight platformWiehgt : splashConfig.platformConfigs) {
				int platformId = platformWiehgt.platformId;
				// Platform IDs above 10000 are reduced by integer division before lookup: 10503
				// becomes 105, while 10000 and smaller IDs are used as they are.
				if (platformId > 10000) {
					platformId = platformId / 100;
				}
				// IDs with no registered app are skipped quietly.
				if (initMaps.containsKey(platformId)) {
					DAUAdsApp adsApp = initMaps.get(platformId);
					if (adsApp!=null && adsApp.splashInitAdvance()) {
						adsApp.initAdsSdk(application, platformWiehgt.adIdVals);
					}
				}
			}
		}

		// Same mapping as the loop above, applied to adPlatConfigs. A platform listed in both
		// lists has initAdsSdk called once for each list.
		if (initMaps!=null && splashConfig != null && splashConfig.adPlatConfigs != null) {
			for (AdPlatformConfig platformWiehgt : splashConfig.adPlatConfigs) {
				int platformId = platformWiehgt.platformId;
				if (platformId > 10000) {
					platformId = platformId / 100;
				}
				if (initMaps.containsKey(platformId)) {
					DAUAdsApp adsApp = initMaps.get(platformId);
					if (adsApp!=null && adsApp.splashInitAdvance()) {
						adsApp.initAdsSdk(application, platformWiehgt.adIdVals);
					}
				}
			}
		}

	}

	@Override
	public void initAndLoadHotSplash(ViewGroup ApplicationView, InterstitialAdzConfig splashConfig, Context ctx, final AdCallbacks.SplashListener wms) {
		// A second call returns, so only the first splash config and listener are used.
		if (hotSplash != null) {
			return;
		}
		hotSplash = new HotSplashController(ApplicationView,splashConfig,ctx, wms);
		hotSplash.load();
	}

	/**
	 * Calls initAdsSdk on each app key in the map, passing the string mapped to that key.
	 */
	private void initApp(Application application , HashMap<DAUAdsApp, String> apps) {
		AdsLog.LogDByDebug("initApp appMap : " + apps);
		for (Map.Entry<DAUAdsApp, String> entry : apps.entrySet()){
			DAUAdsApp app = entry.getKey();
			app.initAdsSdk(application, entry.getValue());
		}
	}

//===================================build        end===========================================	


//===================================load         begin=======================================		

	@Override
	public void loadInterstitial() {
		// Works only after initInterstitial has built the slot-0 controller; otherwise it just
		// logs.
		if(interstitial != null)
			interstitial.load();
		else AdsLog.LogE("No init Interstitial");
	}

	
	@Override
	public void showSplash() {
		if(splashController != null)
			splashController.show();
	}

	/**
	 * appIDIndex is not read, so this always shows the slot-0 interstitial.
	 */
	@Override
	public void showInterstitial(String appIDIndex) {
		if(interstitial!=null){
			AdsLog.LogE("showInterstitial ");
			interstitial.show();
		}
		else {
			AdsLog.LogE("No init Interstitial");
		}
	}

	@Override
	public boolean isInterstitialReady(String appIDIndex) {
		// Returns false when the slot was never built or was dropped by onDestroy.
		if(interstitial != null)
			return interstitial.isLoaded();
		return false;
	}

	@Override
	public void removeSplash(Context ctx) {
		// ctx is not read. Both the cold splash and the hot splash are removed, each one only if
		// it exists.
		if(splashController != null)
			splashController.remove();
		if(hotSplash != null)
			hotSplash.remove();
	}

	/**
	 * Refreshes only controllers that already exist. When AdsController has no config, a default
	 * object built from the ad type and code is passed instead, so the controllers never receive
	 * null. Only the main banner can be shut down here.
	 */
	@Override
	public void reSetConfig(Map<String, AdzConfig2> configs) {
		if(bannerController != null){
			AdzConfig2 bannerConfig = com.jh.sdk.AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER,0);
			// A missing config or a non-ADV union type closes the banner but keeps the reference,
			// so later load and show calls still reach it.
			if(bannerConfig == null || bannerConfig.adzUnionType != UNION_TYPE_ADV)
				bannerController.close();
			else {
				bannerController.reSetConfig(bannerConfig);
                // Reloads only after loadAdsFirstinit has run, so a config refresh before the game
                // starts does not start a banner request.
                if(isEnterGame)
                    bannerController.load();

			}
		}

		if (collaspBanner != null){
			RewardAdzConfig bannerConfig = com.jh.sdk.AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER,1);
			if(bannerConfig == null) {
				bannerConfig = new RewardAdzConfig(AdConfigLoader.ADS_TYPE_BANNER, AdConfigLoader.ADS_CODE_BANNER2);
			}
			collaspBanner.reSetConfig(bannerConfig);
		}

		if (banner3 != null){
			RewardAdzConfig bannerConfig = com.jh.sdk.AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER,2);
			if(bannerConfig == null) {
				bannerConfig = new RewardAdzConfig(AdConfigLoader.ADS_TYPE_BANNER, AdConfigLoader.ADS_CODE_BANNER3);
			}
			banner3.reSetConfig(bannerConfig);
		}

		if (interstitial != null){
			SplashAdzConfig interstitialConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS,0);
			if(interstitialConfig == null) {
				interstitialConfig = new SplashAdzConfig(AdConfigLoader.ADS_TYPE_INTERS, AdConfigLoader.ADS_CODE_INTERSTITAL);
			}
			interstitial.reSetConfig(interstitialConfig);
		}

		if (interstitialSecond != null){
			SplashAdzConfig interstitialConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS,1);
			if(interstitialConfig == null) {
				// The fallback for this slot, and for the third, uses the no-argument constructor
				// instead of a type and code.
				interstitialConfig = new SplashAdzConfig();
			}
			interstitialSecond.reSetConfig(interstitialConfig);
		}

		if (interstitialThird != null){
			SplashAdzConfig interstitialConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS,2);
			if(interstitialConfig == null) {
				interstitialConfig = new SplashAdzConfig();
			}
			interstitialThird.reSetConfig(interstitialConfig);
		}

		if (gamePlayInterstitial != null){
			SplashAdzConfig interstitialConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS,3);
			if(interstitialConfig == null) {
				interstitialConfig = new SplashAdzConfig(AdConfigLoader.ADS_TYPE_INTERS, AdConfigLoader.ADS_CODE_INTERSTITAL5);
			}
			gamePlayInterstitial.reSetConfig(interstitialConfig);
		}

		if (icon != null){
			NativeAdzConfig iconAdzConfig = com.jh.sdk.AdsController.getInstance().getIconConfig(AdConfigLoader.ADS_TYPE_ICON);
			if(iconAdzConfig == null) {
				iconAdzConfig = new NativeAdzConfig(AdConfigLoader.ADS_TYPE_ICON, AdConfigLoader.ADS_CODE_ICON);
			}
			icon.reSetConfig(iconAdzConfig);
		}


		if (video != null){
			BannerAdzConfig videoConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(
					AdConfigLoader.ADS_TYPE_VIDEO,0);
			if(videoConfig == null) {
				videoConfig = new BannerAdzConfig(AdConfigLoader.ADS_TYPE_VIDEO, AdConfigLoader.ADS_CODE_VIDEO);
			}
			video.reSetConfig(videoConfig);
		}


		if (insertVideo != null){
			BannerAdzConfig videoConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(
					AdConfigLoader.ADS_TYPE_VIDEO,1);
			if(videoConfig == null) {
				videoConfig = new BannerAdzConfig(AdConfigLoader.ADS_TYPE_VIDEO, AdConfigLoader.ADS_CODE_VIDEO2);
			}
			insertVideo.reSetConfig(videoConfig);
		}

		if (customVideo != null){
			BannerAdzConfig videoConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(
					AdConfigLoader.ADS_TYPE_VIDEO,2);
			if(videoConfig == null) {
				videoConfig = new BannerAdzConfig(AdConfigLoader.ADS_TYPE_VIDEO, AdConfigLoader.ADS_CODE_VIDEO3);
			}
			customVideo.reSetConfig(videoConfig);
		}
		if (hotSplash != null){
			//重新设置热启屏的配置
			InterstitialAdzConfig splashCoinfigNew = com.jh.sdk.AdsController.getInstance().getSplashConfig(
					AdConfigLoader.ADS_TYPE_SPLASH,1);
			// The hot-splash fallback is built with splash type, second splash code and index 1,
			// matching the index passed to getSplashConfig.
			if (splashCoinfigNew==null) {
				splashCoinfigNew = new InterstitialAdzConfig(AdConfigLoader.ADS_TYPE_SPLASH, AdConfigLoader.ADS_CODE_SPLASH2, 1);
			}
			hotSplash.reSetConfig(splashCoinfigNew);
		}
		// The base class refreshes its own state only after every controller here has its new
		// config.
		super.reSetConfig(configs);
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Forwards to the four interstitial fields, video, customVideo and icon. insertVideo and
		// the banners do not get activity results.
		if (interstitial != null) {
			interstitial.onActivityResult(requestCode, responseCode, data);
		}
		if (interstitialSecond != null) {
			interstitialSecond.onActivityResult(requestCode, responseCode, data);
		}
		if (interstitialThird != null) {
			interstitialThird.onActivityResult(requestCode, responseCode, data);
		}
		if(gamePlayInterstitial != null){
			gamePlayInterstitial.onActivityResult(requestCode, responseCode, data);
		}
		if (video != null) {
			video.onActivityResult(requestCode, responseCode, data);
		}
		if (customVideo != null) {
			customVideo.onActivityResult(requestCode, responseCode, data);
		}
		if (icon != null) {
			icon.onActivityResult(requestCode, responseCode, data);
		}
	}

	@Override
	public void StarActResume() {
		// Only the cold splash gets start-activity resume and pause. The hot splash does not.
		if (splashController != null) {
			splashController.resume();
		}
		
	}

	@Override
	public void StarActPause() {
		if (splashController != null) {
			splashController.pause();
		}
	}

	@Override
	public void showIconAds() {
		if (icon != null){
			AdsLog.LogE("showIconAds");
			icon.show();
		}else AdsLog.LogE("No init icon ads");
	}
	
//===================================load                  end=======================================	
	@Override
	public void onConfigurationChanged(Context context, Configuration newConfig) {
		// Only the interstitial fields and the icon are told about the new orientation.
		AdsLog.LogDByDebug(" onConfigurationChanged "+newConfig.orientation);
		if(interstitial != null)
			interstitial.onConfigChanged(newConfig.orientation);
		if(interstitialSecond != null)
			interstitialSecond.onConfigChanged(newConfig.orientation);
		if(interstitialThird != null)
			interstitialThird.onConfigChanged(newConfig.orientation);
		if(gamePlayInterstitial != null)
			gamePlayInterstitial.onConfigChanged(newConfig.orientation);
		if (icon != null){
			icon.onConfigChanged(newConfig.orientation);
		}
	}
	
	@Override
	public void resume(Context ctx) {
		// The main banner, interstitials, video and customVideo resume. insertVideo, icon and the
		// extra banners are not included.
		if(bannerController != null)
			bannerController.resume();
		
		if(interstitial != null)
			interstitial.resume();
		if(interstitialSecond != null)
			interstitialSecond.resume();
		if(interstitialThird != null)
			interstitialThird.resume();
		if(gamePlayInterstitial != null)
			gamePlayInterstitial.resume();
		
		if(video != null)
			video.resume();
		if(customVideo != null)
			customVideo.resume();
	}


	@Override
	public void pause(Context ctx) {
		// Pauses the same set of controllers that resume restarts.
		if(bannerController != null)
			bannerController.pause();
		
		if(interstitial != null)
			interstitial.pause();
		if(interstitialSecond != null)
			interstitialSecond.pause();
		if(interstitialThird != null)
			interstitialThird.pause();
		if(gamePlayInterstitial != null)
			gamePlayInterstitial.pause();
		
		if(video != null)
			video.pause();
		if(customVideo != null)
			customVideo.pause();
	}

	/**
	 * The game screen is gone: every controller is closed and dropped, so the next screen builds its own.
	 */
	@Override
	public void onDestroy() {
		if (bannerController != null)
			bannerController.destroy();
		if (collaspBanner != null)
			collaspBanner.destroy();
		if (banner3 != null)
			banner3.destroy();
		// The cold splash is closed, while the hot splash uses remove, the same call removeSplash
		// makes.
		if (splashController != null)
			splashController.close();
		if (hotSplash != null)
			hotSplash.remove();
		// Gathering the fields in arrays lets one null-checked loop close each slot that exists.
		InterstitialController[] inters = {interstitial, interstitialSecond, interstitialThird, gamePlayInterstitial};
		for (InterstitialController c : inters) {
			if (c != null)
				c.close();
		}
		VideoController[] videos = {video, insertVideo, customVideo};
		for (VideoController c : videos) {
			if (c != null)
				c.close();
		}
		if (icon != null)
			icon.close();
		// Nulling the fields lets each init method's existing-controller check pass again, so a
		// new screen builds fresh controllers.
		bannerController = null;
		collaspBanner = null;
		banner3 = null;
		splashController = null;
		hotSplash = null;
		interstitial = null;
		interstitialSecond = null;
		interstitialThird = null;
		gamePlayInterstitial = null;
		video = null;
		insertVideo = null;
		customVideo = null;
		icon = null;
		// Dropping the container makes the next banner init take the new caller's layout or create
		// a new one.
		mBannerCantiner = null;
		// After this, reSetConfig will not reload the banner until loadAdsFirstinit runs again.
		isEnterGame = false;
	}

	@Override
	public void stop(Context ctx) {
		// Only the main banner is closed when the activity stops.
		if(bannerController != null)
			bannerController.close();
	}

	@Override
	public boolean onBackPressed(){
		// Every existing controller gets the back press, in a fixed order.
		if(bannerController != null)
			bannerController.onBackPressed();
		
		if(interstitial != null)
			interstitial.onBackPressed();
		
		if (interstitialSecond != null)
			interstitialSecond.onBackPressed();
		
		if (interstitialThird != null)
			interstitialThird.onBackPressed();
		
		if(gamePlayInterstitial != null)
			gamePlayInterstitial.onBackPressed();
		
		if(video != null)
			video.onBackPressed();
		
		if(customVideo != null)
			customVideo.onBackPressed();
		if (icon != null) {
			icon.onBackPressed();
		}
		// Always returns false, whatever the controllers did with the back press.
		return false;
	}

	/**
	 * Only the first call decides the container: the given layout, or a new full-screen
	 * RelativeLayout added to the main activity's content. Later calls ignore the argument until
	 * onDestroy clears the field. The cast requires getMainAct to return an Activity.
	 */
	private void initBannerRootViewIfNeed(ViewGroup mDAUAdzLayout) {
		if(mBannerCantiner == null){
			if (mDAUAdzLayout!=null) {
				mBannerCantiner = mDAUAdzLayout;
			}else {
				mBannerCantiner = new RelativeLayout(UserAppHelper.getInstance().getMainAct());
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				((Activity) UserAppHelper.getInstance().getMainAct()).addContentView(mBannerCantiner, param);
			}
		}
	}

	/**
	 * 默认的折叠banner
	 * @param ctx
	 * @param bannerLinstener
	 * @param mDAUAdzLayout
	 */
	@Override
	public void initCollaspBanner(RewardAdzConfig bannerConfig, Context ctx,
								  final AdCallbacks.BannerAdListener2 bannerLinstener,ViewGroup mDAUAdzLayout){
		// The container is set up before the existing-controller check, so a repeat call still
		// provides a container if none exists yet.
		AdsLog.LogE("initCollaspBanner");
		initBannerRootViewIfNeed(mDAUAdzLayout);
		if(collaspBanner != null)return;
		collaspBanner = new PlayTimeManager(bannerConfig, ctx, bannerLinstener);
		// Starts a load only when the zone may be requested and the controller's isRequestAds is
		// false.
		if(com.jh.sdk.AdsController.getInstance().isRequestAds(bannerConfig.adzCode) && !collaspBanner.isRequestAds())
			collaspBanner.load();
		
	}

	@Override
	public void showCollaspBanner(int show_location, boolean isClosed, int offSetY) {
		//验证是否实现
		if(collaspBanner == null){
			// With no controller, the show listener still gets its result callback, so the caller
			// does not wait forever.
			AdsLog.LogE("No init Collasp Banner");
			if (collaspBannerShowListener!=null) {
				collaspBannerShowListener.onCollaspBannerResult();
			}
			return;
		}
		// Emptying the shared container also removes the main banner and banner3 views, so showing
		// this slot hides them.
		clearBannerRootView();
		//对要显示的内容进行布局
		clearBannerAdView(collaspBanner.getAdView());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
		// Only the last digit picks the position. 21 gives 1, bottom with offSetY as bottom
		// margin. 12 gives 2, top with the status-bar height as top margin. 13 gives 3, which
		// keeps the bottom rule with no margin.
		int location = show_location % 10;
		if (location==1) {//banner 位于页面底部
			addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			param.setMargins(0, 0, 0, offSetY);
		}else if (location==2) {//banner 位于页面上部
			addRule1 = RelativeLayout.ALIGN_PARENT_TOP;
			param.setMargins(0, mStatusBarHeight, 0, 0);
		}
		param.addRule(addRule1, RelativeLayout.TRUE);
		// CENTER_IN_PARENT is added on top of the top or bottom rule.
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// When no ad view exists, the listener gets its result, but the method goes on and still
		// calls show.
		if(mBannerCantiner != null && collaspBanner.getAdView() != null)
			mBannerCantiner.addView(collaspBanner.getAdView(), param);
		else {
			AdsLog.LogE("No init CollaspBanner adview");
			if (collaspBannerShowListener!=null) {
				collaspBannerShowListener.onCollaspBannerResult();
			}
		}
		//验证可加载性
			if(collaspBanner!= null){
				AdsLog.LogE("showCollaspBanner ");
				collaspBanner.show();
				if (collaspBannerShowListener!=null) {
					// The listener is passed to the controller only after show has been called.
					collaspBanner.setCollaspBannerShowListener(collaspBannerShowListener);
				}
			}
		else {
			AdsLog.LogE("No init CollaspBanner");
			if (collaspBannerShowListener!=null) {
				collaspBannerShowListener.onCollaspBannerResult();
			}
		}
	}

	@Override
	public boolean isCollaspBannerReady() {
		if(collaspBanner != null)
			return collaspBanner.isLoaded();
		return false;
	}

	@Override
	public void reportCollaspBannerRequest() {
		if (collaspBanner!=null) {
			collaspBanner.reportPlatformRequest();
		}
	}
	
	@Override
	public void hiddenCollaspBanner() {
		if (collaspBanner != null) {
			collaspBanner.hideBanner();
		}
	}

	@Override
	public void setCollaspBannerShowListener(AdCallbacks.CollaspBannerListener collaspBannerShowListener) {
		// Stored even when collaspBanner does not exist yet. It is passed on at the next
		// successful showCollaspBanner.
		this.collaspBannerShowListener = collaspBannerShowListener;
	}
//=======================================================CollaspBanner===========================================================


//=======================================================Banner3===========================================================

	@Override
	public void initBanner3(RewardAdzConfig bannerConfig, Context ctx, AdCallbacks.BannerAdListener2 bannerLinstener, ViewGroup mDAUAdzLayout) {
		// Same setup order as initCollaspBanner: container first, then the existing-controller
		// check, then a load when requests are allowed.
		AdsLog.LogE("initBanner3");
		initBannerRootViewIfNeed(mDAUAdzLayout);
		if(banner3 != null)return;
		banner3 = new PlayTimeManager(bannerConfig, ctx, bannerLinstener);
        if(com.jh.sdk.AdsController.getInstance().isRequestAds(bannerConfig.adzCode) && !banner3.isRequestAds())
            banner3.load();
	}

	/**
	 * Uses the same layout rules as showCollaspBanner, but has no listener to notify on failure.
	 */
	@Override
	public void showBanner3(int show_location, boolean isClosed, int offSetY) {
		//验证是否实现
		if(banner3 == null){
			AdsLog.LogE("No init Banner3");
			return;
		}
		// Emptying the shared container also removes any other banner view shown before.
		clearBannerRootView();
		//对要显示的内容进行布局
		clearBannerAdView(banner3.getAdView());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
		// Last digit of show_location: 1 is bottom with offSetY as bottom margin, 2 is top below
		// the status bar, anything else is bottom with no margin.
		int location = show_location % 10;
		if (location==1) {//banner 位于页面底部
			addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			param.setMargins(0, 0, 0, offSetY);
		}else if (location==2) {//banner 位于页面上部
			addRule1 = RelativeLayout.ALIGN_PARENT_TOP;
			param.setMargins(0, mStatusBarHeight, 0, 0);
		}
		param.addRule(addRule1, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if(mBannerCantiner != null && banner3.getAdView() != null)
			mBannerCantiner.addView(banner3.getAdView(), param);
		else {
			AdsLog.LogE("No init Banner3 adview");
		}
		//验证可加载性
		if(banner3 != null){
			AdsLog.LogE("showBanner3 ");
			banner3.show();
		}
		else {
			AdsLog.LogE("No init Banner3");
		}
	}

	@Override
	public boolean isBanner3Ready() {
		if(banner3 != null)
			return banner3.isLoaded();
		return false;
	}


	@Override
	public void reportBanner3Request() {
		if (banner3!=null) {
			banner3.reportPlatformRequest();
		}
	}
	
	@Override
	public void hiddenBanner3() {
		if (banner3 != null) {
			banner3.hideBanner();
		}
	}

//=======================================================Hot Splash===========================================================
	@Override
	public boolean showHotSplash() {
		// Returns true whenever the controller exists, whether or not an ad actually appears.
		if (hotSplash != null) {
			hotSplash.show();
			return true;
		}
		return false;
	}

//=======================================================Video===========================================================
	@Override
	public void initVideo(BannerAdzConfig videoConfig, Context ctx,
						  AdCallbacks.VideoAdListener bannerLinstener) {
		// Builds the main video slot once. Later calls with another config or listener are
		// ignored.
		if(video != null)return;
		video = new VideoController(videoConfig, ctx, bannerLinstener);
		
		// Loads at once only when AdsController allows this zone and the controller's isRequestAds
		// is false.
		if(com.jh.sdk.AdsController.getInstance().isRequestAds(videoConfig.adzCode)&&!video.isRequestAds())
			video.load();
	}
	
	
	@Override
	public void reportVideoRequest() {
		if(video != null)
			video.reportVideoRequest();
		else AdsLog.LogE("No init Video");
	}


	@Override
	public void reportVideoClick() {
		if(video != null)
			video.reportVideoClick();
		else AdsLog.LogE("No init Video");
	}


	@Override
	public void reportVideoBack() {
		if(video != null)
			video.reportVideoBack();
		else AdsLog.LogE("No init Video");
	}

	
	@Override
	public void loadVideo() {
		if(video != null)
			video.load();
		else AdsLog.LogE("No init Video");
	}


	@Override
	public void showVideo(String key) {
		// key is not read. This always shows the main video slot.
		if(video != null)
			video.show();
		else AdsLog.LogE("No init Video");
	}


	@Override
	public boolean isVideoReady() {
		if(video != null)
			return video.isLoaded();
		return false;
	}
	
	
//=======================================================Video===========================================================

//=======================================================Insert Video===========================================================	
	@Override
	public void initInsertVideo(BannerAdzConfig videoConfig, Context ctx,
								AdCallbacks.VideoAdListener bannerLinstener) {
		// Same single-build and conditional-load rules as initVideo, for the insert video slot.
		if(insertVideo != null)return;
		insertVideo = new VideoController(videoConfig, ctx, bannerLinstener);
		
		if(com.jh.sdk.AdsController.getInstance().isRequestAds(videoConfig.adzCode) && !insertVideo.isRequestAds())
			insertVideo.load();
		
	}


	@Override
	public void loadInsertVideo() {
		if(insertVideo != null)
			insertVideo.load();
		else AdsLog.LogE("No init Insert Video");
	}

	@Override
	public void showInsertVideo() {
		if(insertVideo != null)
			insertVideo.show();
		else AdsLog.LogE("No init Insert Video");
	}

	@Override
	public boolean isInsertVideoReady() {
		if(insertVideo != null)
			return insertVideo.isLoaded();
		return false;
	}
	
	
	@Override
	public void reportInsertVideoRequest() {
		if(insertVideo != null)
			insertVideo.reportVideoRequest();
		else AdsLog.LogE("No init Insert Video");
	}


	@Override
	public void reportInsertVideoClick() {
		if(insertVideo != null)
			insertVideo.reportVideoClick();
		else AdsLog.LogE("No init Insert Video");
	}


	@Override
	public void reportInsertVideoBack() {
		if(insertVideo != null)
			insertVideo.reportVideoBack();
		else AdsLog.LogE("No init Insert Video");
	}
	
//=======================================================Insert Video===========================================================

//=======================================================Custom Video===========================================================
	@Override
	public void initCustomVideo(BannerAdzConfig videoConfig, Context ctx,
			AdCallbacks.VideoAdListener bannerLinstener) {
		// Same single-build and conditional-load rules as initVideo, for the custom video slot.
		if(customVideo != null)return;
		customVideo = new VideoController(videoConfig, ctx, bannerLinstener);
		
		if(com.jh.sdk.AdsController.getInstance().isRequestAds(videoConfig.adzCode) && !customVideo.isRequestAds())
				customVideo.load();
		
	}


	@Override
	public void loadCustomVideo() {
		if(customVideo != null)
			customVideo.load();
		else AdsLog.LogE("No init Custom Video");
	}

	@Override
	public void showCustomVideo() {
		if(customVideo != null)
			customVideo.show();
		else AdsLog.LogE("No init Custom Video");
	}

	@Override
	public boolean isCustomVideoReady() {
		if(customVideo != null)
			return customVideo.isLoaded();
		return false;
	}
	
	@Override
	public void reportCustomVideoRequest() {
		if(customVideo != null)
			customVideo.reportVideoRequest();
		else AdsLog.LogE("No init Custom Video");
	}


	@Override
	public void reportCustomVideoClick() {
		if(customVideo != null)
			customVideo.reportVideoClick();
		else AdsLog.LogE("No init Custom Video");
	}


	@Override
	public void reportCustomVideoBack() {
		if(customVideo != null)
			customVideo.reportVideoBack();
		else AdsLog.LogE("No init Custom Video");
	}
	
//=======================================================Custom Video===========================================================
	
//==========================================================game play interstitial=====================================================
	@Override
	public void initGamePlayInterstitial(SplashAdzConfig interstitialConfig, Context ctx,
			AdCallbacks.InterstitialAdListener2 iAds) {
		// Built only from a config with sortIndex 3, matching the inters config index reSetConfig
		// uses for this slot.
		if(gamePlayInterstitial != null)return;
		if(interstitialConfig.sortIndex == 3){
			gamePlayInterstitial = new InterstitialController(interstitialConfig, ctx , iAds);
			if(com.jh.sdk.AdsController.getInstance().isRequestAds(interstitialConfig.adzCode) && !gamePlayInterstitial.isRequestAds())
				gamePlayInterstitial.load();
		}
	}
	
	
	@Override
	public void loadGamePlayInterstitial() {
		if(gamePlayInterstitial != null)
			gamePlayInterstitial.load();
		else AdsLog.LogE("No init Interstitial5");
	}

	
	@Override
	public void showGamePlayInterstitial(String key) {
		// key is not read. This shows the game-play slot whenever it exists.
		if(gamePlayInterstitial != null){
			AdsLog.LogE("showInterstitial 5 ");
			gamePlayInterstitial.show();
		}else{
			AdsLog.LogE("No init GamePlay Interstitial");
		}
	}
	
	@Override
	public boolean isIconReady() {
		if(icon != null)
			return icon.isLoaded();
		return false;
	}

	@Override
	public void reportIconClick() {
		if (icon!=null) {
			icon.reportIconClick();
		}else AdsLog.LogE("No init icon");
	}

	@Override
	public void loadIconAds() {
		if (icon!=null) {
			icon.load();
		}else {
			AdsLog.LogE("No init Icon Ads");
		}
	}

	/**
	 * Builds the icon controller once, and loads it when the zone may be requested and the
	 * controller's isRequestAds is false.
	 */
	@Override
	public void initIcon(NativeAdzConfig nativeConfig, Context ctx, AdCallbacks.IconListener iconLinstener) {
		if(icon != null)return;
		icon = new IconController(nativeConfig, ctx, iconLinstener);
		
		if(com.jh.sdk.AdsController.getInstance().isRequestAds(nativeConfig.adzCode) && !icon.isRequestAds())
				icon.load();
	}


	@Override
	public boolean isGamePlayInterstitialReady(String key) {
		if(gamePlayInterstitial != null)
			return gamePlayInterstitial.isLoaded();
		return false;
	}
	
//==========================================================game play interstitial=====================================================
	
//==========================================================banner=====================================================
	@Override
	public void initBanner(RewardAdzConfig bannerConfig, Context ctx, AdCallbacks.BannerAdListener2 bannerLinstener, ViewGroup mDAUAdzLayout) {
		AdsLog.LogE("initBanner");
		// The container is prepared even when the banner controller already exists.
		initBannerRootViewIfNeed(mDAUAdzLayout);
		//初始化banner controller
		if(bannerController != null){
			return;
		}
		// No load is started here. loadBanner or showBanner starts the request.
		bannerController = new DAUBannerController(bannerConfig, ctx, bannerLinstener);
		Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		// The status-bar height is read only when the controller is first built, on a
		// notch-enabled channel, in portrait. A landscape start leaves the top margin at 0.
		if(ChannelHelper.getCurChannel(ctx).isEnableNotch && ori == Configuration.ORIENTATION_PORTRAIT){
			mStatusBarHeight = BaseActivityHelper.getStatusBarHeight(ctx);
		}
	}

	/**
	 * 加载banner，这个需要在init之后调用
	 */
	@Override
	public void loadBanner() {
		if (bannerController != null) {
			bannerController.load();
		}else{
			AdsLog.LogE("No init Banner");
		}
	}


	/**
	 * 销毁banner，这个需要在init之后调用
	 */
	@Override
	public void hiddenBanner() {
		if (bannerController != null) {
			// The controller is closed but kept, so a later showBanner can reuse it without
			// another init.
			bannerController.close();
		}
	}


	/**
	 *
	 * @param show_location
	 * @param isClosed
	 * @param offSetY
	 */
	@Override
	public void showBanner(int show_location, boolean isClosed, int offSetY) {
		// Only the part of offSetY above the limit becomes a margin: 10050 gives 50, while 80 or
		// 10000 gives 0.
		int marginY = 0;
		if (offSetY > bannerTopYLimit) { //用户也设置了偏移，作一下处理
			marginY = offSetY - bannerTopYLimit;
		}

		if (bannerController == null) {
			AdsLog.LogE("No init Banner");
			return;
		}
		clearBannerRootView();
		//对要显示的内容进行布局
		clearBannerAdView(bannerController.getAdView());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
		// Unlike the other banner slots, show_location is compared whole, not by its last digit.
		// 11 matches neither branch and stays at the bottom with no margin.
		if (show_location == 1) {//banner 位于页面底部
			addRule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			param.setMargins(0, 0, 0, marginY);

		}else if (show_location == 2) {//banner 位于页面上部
			addRule1 = RelativeLayout.ALIGN_PARENT_TOP;
			param.setMargins(0, mStatusBarHeight, 0, 0);
		}
		param.addRule(addRule1, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The first show starts the banner waterfall (load runs once; by now the network SDKs have started).
		bannerController.load();
		// The view is attached to the container only after load and show, and only when a
		// container exists.
		bannerController.show(isClosed);
		if(mBannerCantiner != null)
			mBannerCantiner.addView(bannerController.getAdView(), param);

	}

	/**
	 * 清除广告view
	 * @param view
	 */
	private void clearBannerAdView(View view) {
		// Android views can have only one parent, so detaching first lets addView take the view
		// again without throwing IllegalStateException.
		if(view != null){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
	}


	/**
	 * 清除根view中的广告view
	 */
	private void clearBannerRootView() {
		// Removes every child, not only the banner about to be shown.
		if (mBannerCantiner != null) {
			mBannerCantiner.removeAllViews();
		}
	}
	
//==========================================================banner=====================================================

}
