/*
 * Hosts the game screen as an activity: on creation it records startup timing, initialises the app
 * and game, and registers a receiver for system-dialog-close broadcasts. It also starts display,
 * keyboard, SDK and config helpers. Each lifecycle, key, touch, result and permission callback is
 * passed on to the ads manager, the pay manager, ConfigStore and the SDK and log helpers. A
 * welcome image overlays the content and blocks touches until removeWeclomeBg fades it out once
 * loading is complete. Image-pick and permission requests store their crop settings and callbacks
 * in fields that the later result callbacks read back, so the request must come before its result.
 */
package com.common.game;

import picker.ImagePickCallback;
import picker.ImagePickHelper;
import picker.PermissionCallback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.common.ad.PayManagerTemplate;
import com.common.common.AppForegroundListener;
import com.common.common.AppType;
import com.common.common.BaseActivityHelper;
import com.common.common.UConstant;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActLifecycleManager;
import com.common.common.act.v2.BaseAdaptAct;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.permission.PermissionDispatcher;
import com.common.common.statistic.CrashReporter;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.ScreenHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.StartRunHelper;
import com.common.common.utils.LaunchTaskHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.DurationRecorder;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.PermissionHelper;
import com.wedobest.dl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import display.DisplayAdapter;

import sdk.SdkHelper;

import startup.StartupTracker;

import support.ConfigStore;
import support.LogHelper;
import support.PlayTimeManager;
import support.PackageChecker;
import support.ActivityTracker;

import acthost.LifecycleListener;

import ui.DialogShowListener;
import ui.ExitDialog;

public class MainGameAct extends BaseAdaptAct implements LifecycleListener {
	/**
	 * Log tag shared by this class's UserApp.LogD calls, including calls from its static methods.
	 */
	private static final String TAG = "COM-MainGameAct";
	private ImageView welcomeImageView;
	/**
	 * Static, so the setting is shared by every instance: while true, onKeyDown consumes the back
	 * key and the default back handling never runs.
	 */
	public static boolean isGameManageBackKey = true;

	/**
	 * Set in addWelcomeImageView; removeWeclomeBg subtracts it from the current time to report the
	 * startup duration.
	 */
	private long launchStartTime;
	/**
	 * The pick callback, the ask flag and the crop size are written by getImgPathFromActionPick or
	 * requsetCameraAlbum and read in onActivityResult.
	 */
	private ImagePickCallback pickCallback;
	private boolean ask;
	private int cropWidth;
	private int cropHeight;
	/**
	 * Stored by checkCameraPermission/checkAlbumPermission so onRequestPermissionsResult can pass
	 * the answer to the same caller.
	 */
	private PermissionCallback permissionCallback;
	/**
	 * Read from UConstant in onCreate; it gates the PackageChecker calls in onActivityResult and
	 * onDestroy.
	 */
	private boolean bluetoothGame = false;

	protected void initCommonView(){
		// Ads are initialised here only when the app reports it was restored; the ad request and
		// the pay init run in every case.
		if (UserApp.curApp().isRestored()) {
			AdsManagerHelper.getInstance().initAds(getAct());
		}

		AdsManagerHelper.getInstance().startRquestAds(getAct());

		PayManagerTemplate.getInstance().init(getAct());
	}
	private void removeWelcomeBgView() {
		// The parent must be a ViewGroup for removeView; once the field is nulled, repeated calls
		// (the delayed runnable, for example) do nothing.
		if (welcomeImageView != null&&welcomeImageView.getParent()!=null&&welcomeImageView.getParent() instanceof ViewGroup) {
			// Clears the fill-after fade before detaching, so the finished animation no longer
			// applies to the view.
			welcomeImageView.clearAnimation();
			((ViewGroup) welcomeImageView.getParent()).removeView(welcomeImageView);
			welcomeImageView.setBackground(null);
			welcomeImageView = null;
			UserApp.LogD(TAG, "removeWeclomeBg2");
		}
	}
	public static void showCommentForResult(Activity activity) {
		// The local CommentType defaults to 0 and the online value is parsed with 1 as its
		// default; in-app review is used only when both are 1, e.g. local 1 and online 1,
		// otherwise BaseActivityHelper.showComment decides.
		int commentType = UConstant.getInt("CommentType", 0);
		int commentTypeOnline = PriceFormatter.toInt(
				BaseActivityHelper.getOnlineConfigParams("CommentType"), 1);
		UserApp.LogD(TAG, "commentType:" + commentType + ",commentTypeOnline:" + commentTypeOnline);
		if (commentType == 1 && commentTypeOnline == 1) {
			GameActHelper.inAppReviewStatic();
			UserGameHelper.afterComment();
		} else if (BaseActivityHelper.showComment(activity)) {
			UserGameHelper.afterComment();
		}
	}

	public static void initGame() {
		UserApp.LogD("init Game");
	}
	public static void showFeedback(Context activity) {
		BaseActivityHelper.showFeedback(activity);
	}

	/*公共回调，参数是map类型*/
	public String commonCallbackByMap(String type,HashMap<String,Object> hashMap){ return "";}
	/*公共回调，参数是List<Map<String,String>>类型 */
	public String commonCallbackByList(String type,List<Map<String,String>> list) {
		// Returns an empty string whatever the type and list are.
		return "";
	}

	/**
	 * Always returns true, so the early return after it in onCreate is not taken here; app start
	 * is signalled before resume, then both helpers record this activity as the main one.
	 */
	protected boolean initAppAndGame(){
		BaseActivityHelper.initGameStatic(getAct());

		UserApp.curApp().onAppStart();
		UserApp.curApp().onAppResume();

		UserAppHelper.getInstance().setMainAct(getAct());
		UserApp.curApp().setMainAct(getAct());

		return true;
	}

	/**
	 *
	 * 说明: 添加启动欢迎图
	 */
	public void addWelcomeImageView() {
		// A second call hands the old view to removeWeclomeBg, which acts only once loading is
		// complete.
		if (welcomeImageView != null) {
			removeWeclomeBg();
		}

		// Start of the startup timer that removeWeclomeBg closes.
		launchStartTime = System.currentTimeMillis();
		UserApp.LogD(TAG, "addWeclomeBg");
		boolean isPortrait = BaseActivityHelper.isPortrait(getAct());
		welcomeImageView = new ImageView(getAct());
		// Consumes every touch so the game underneath gets no input while the welcome image covers
		// it.
		welcomeImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Channels whose name contains "google" or "foreign" use the centred drawables; every
		// branch then picks the portrait or landscape variant.
		boolean isGoogle = UserApp.curApp().getAppChannel().contains("google") || UserApp.curApp().getAppChannel().contains("foreign");
		if(!isGoogle) {
			welcomeImageView.setBackgroundResource(
					isPortrait ? R.drawable.drawable_welcome
							: R.drawable.drawable_welcome2);
		}else{
			welcomeImageView.setBackgroundResource(isPortrait? R.drawable.drawable_welcome_center :R.drawable.drawable_welcome_center2);
		}


		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// addContentView stacks the image above the content already set, so it covers the game
		// view.
		addContentView(welcomeImageView, lp);

	}

	public void removeWeclomeBg() {
		UserApp.LogD(TAG, "removeWeclomeBg");
		// Nothing happens until the loading-complete flag is set, so callers made earlier leave
		// the image in place.
		if (!BaseActivityHelper.getAppLoadingComplate()) {
			return;
		}

		if (welcomeImageView != null&&welcomeImageView.getParent()!=null&&welcomeImageView.getParent() instanceof ViewGroup) {
			// Unity apps report the elapsed milliseconds, e.g. added at 1000 and removed at 3500
			// gives 2500 as "qidongtime".
			if (AppType.UNITY3D_GAME_APP.name.equals(UserApp.getAppType())) {
				GameActHelper.onEventDuration("DBTPerformance", "qidongtime", (int) (System.currentTimeMillis() - launchStartTime));
			}
			// Clears the main activity's window background before the welcome image fades out.
			Context mainAct = UserAppHelper.getInstance().getMainAct();
			if (mainAct instanceof Activity) {
				((Activity) mainAct).getWindow().setBackgroundDrawable(null);
			}

			// 淡出欢迎图，动画结束后再移除
			Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			// A 100 ms fade with fillAfter keeps the view transparent until it is removed at 150
			// ms, leaving a 50 ms margin after the fade ends.
			fadeOut.setDuration(100);
			fadeOut.setFillAfter(true);
			welcomeImageView.startAnimation(fadeOut);
			// new Handler() binds to the calling thread's Looper, so this method has to be called
			// on a thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					removeWelcomeBgView();
				}
			}, 150);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Consuming the back key at dispatch level means onKeyDown never sees it, which overrides
		// isGameManageBackKey.
		if(ev.getKeyCode()==KeyEvent.KEYCODE_BACK && forbiddenBackPress){
			LogUtil.d(TAG,"游戏禁用返回按键");
			return true;
		}
		return super.dispatchKeyEvent(ev);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pay manager sees every touch before normal view dispatch; its return value does not
		// affect dispatch.
		PayManagerTemplate.getInstance().dispatchTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finishAct() {
		// Ads and payment are released before the base class finishes the activity.
		AdsManagerHelper.getInstance().onDestory();
		PayManagerTemplate.getInstance().onDestroy();
		super.finishAct();
	}

	public void getImgPathFromActionPick(ImagePickCallback callback){

		// Resets ask and crop to false and 1x1, so settings from an earlier requsetCameraAlbum
		// call do not carry into this pick's result.
		ask = false;
		cropWidth = 1;
		cropHeight = 1;
		pickCallback = callback;
		ImagePickHelper.pickImage(getAct(), callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG,"onActivityResult---requestCode:"+requestCode+",resultCode:"+resultCode+",data:"+data );
		// The same result is passed to each helper in turn; only PackageChecker is gated, by
		// bluetoothGame.
		AdsManagerHelper.getInstance().onActivityResult(requestCode, resultCode, data);

		PayManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, data);
		if(bluetoothGame){
			PackageChecker.onActivityResult(requestCode,resultCode,data);
		}
		// Reads back the ask flag, crop size and callback stored by the last pick or camera-album
		// request.
		ImagePickHelper.onActivityResult(
				ask,
				cropWidth,
				cropHeight,
				pickCallback,
				getAct(),
				requestCode,
				resultCode,
				data);

		super.onActivityResult(requestCode, resultCode, data);
		SdkHelper.onActivityResult(
				requestCode,
				resultCode,
				data);
		LogHelper.onActivityResult
				(requestCode,
						resultCode,
						data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		AdsManagerHelper.getInstance().onConfigurationChanged(getAct(), newConfig);
	}


	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("MainGameAct", "DesignResolutionInfo:{package="+UserAppHelper.curApp().getPackageName()+",appType="+ UserAppHelper.getAppType()+"}");

		// Registers with the lifecycle manager and marks the game stage's start and the launch
		// stage's end before any other setup.
		ActLifecycleManager.getInstance().register(this);
		StartupTracker.begin(StartupTracker.STAGE_GAME);

		StartupTracker.end(StartupTracker.STAGE_LAUNCH);

		Long duration2 = DurationRecorder.getInstance().getDuration(
				"start_act");
		// Reports the "start_act" duration with the user's launch count only when DurationRecorder
		// returns one.
		if (duration2 != null) {
			HashMap<String, Object> dimensions2 = new HashMap<String, Object>();
			dimensions2.put("count", BaseActivityHelper.getUserLauncherCount());
			dimensions2.put("_duration_ms", duration2);
			StatisticReporter.reportEvent(
					"game_act",
					dimensions2,
					0);
		}
		// Records the moment this activity was created under "game_act".
		DurationRecorder.getInstance().record(
				"game_act",
				System.currentTimeMillis());
		if (LogUtil.isAutoTest()) {
			// In auto-test runs onResume reads this entry once and logs it as the displayed time.
			DurationRecorder.getInstance().record("AUTOTEST_GAME_DISPLAY", System.currentTimeMillis());
		}
		super.onCreate(savedInstanceState);
		// Goes through the overridden registerReceiver below; onDestroy unregisters it.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (!initAppAndGame()) {
			return;
		}

		if (AppType.UNITY3D_GAME_APP.name.equals(UserApp.getAppType())) {
			GameActHelper.initGame(getAct());
		}
		GameActHelper.checkAndSaveFirstInstallVersion(getAct());

		BaseActivityHelper.setDisplayCutoutMode(getAct(), 1);

		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation; //获取屏幕方向
		// Leaves full screen only when the screen has a cutout and the orientation is portrait.
		if (ScreenHelper.getScreenInfo(getAct()).hasCutout && ori == Configuration.ORIENTATION_PORTRAIT) {
			BaseActivityHelper.quitFullScreen(getAct());
		}

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameActHelper.initShareSDK(this);

		ActivityTracker.start();
		BaseActivityHelper.hideVirtualNavigation(getAct());

		// Defaults to false when the constant is missing, so PackageChecker then never starts.
		bluetoothGame  = UConstant.getBoolean("isBluetoothGames",false);
		if(bluetoothGame){
			PackageChecker.init(getAct());
		}

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		DisplayAdapter.getInstance().apply(getAct());

		// Released in onDestroy; its listener forwards the reported keyboard height to
		// GameActHelper.
		keyboardHelper = new KeyboardHelper(getAct());
		keyboardHelper.start();
		keyboardHelper.setKeyboardListener(keyboardListener);

		SdkHelper.init(getAct());
		ConfigStore.onCreate(getAct());
		// Paired with removeListener in onDetachedFromActivity.
		ActivityStackManager.getInstance(getAct().getApplicationContext()).addListener(appStateListener);
		GameActHelper.getPreviousVersion();

		LaunchTaskHelper.run();
	}

	public void setForbiddenBackPress(boolean value){
		// While true, dispatchKeyEvent swallows the back key.
		forbiddenBackPress = value;
	}

	@Override
	public void onDestroy() {
		// PackageChecker is torn down before the base class runs onDestroy; the receiver and
		// keyboard helper are released after it.
		if(bluetoothGame){
			PackageChecker.onDestroy();
		}
		super.onDestroy();
		unregisterReceiver(homeKeyReceiver);
		if(keyboardHelper!=null) {
			keyboardHelper.release();
		}
		AdsManagerHelper.getInstance().onGameActDestroy();
		UserApp.LogD("退出App前保存数据和清除数据");
		// Runs the app's exit work after the ads manager is told the game activity is gone.
		UserApp.curApp().doAppExit();
		ConfigStore.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UserApp.LogD("onKeyDown:" + event.getRepeatCount());
		try {
			// Volume keys change the music stream with the system volume UI and are consumed; if
			// that throws, the exception is reported and the default handling runs instead.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);

				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				return true;
			}
		} catch (Exception e) {
			CrashReporter.reportCaughtException(e);
			return super.onKeyDown(keyCode, event);
		}

		// Only reached for keys other than the volume keys; the back key is consumed while
		// isGameManageBackKey is true.
		if (isGameManageBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public void onHomeKeyEvent() {
		// Home, long-home and recent-apps handle the same way: an interstitial is announced unless
		// the ads manager says not to play one.
		if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
			AdsManagerHelper.getInstance().willShowInterstitial();
		}
	}

	public void onLongHomeKeyEvent() {
		if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
			AdsManagerHelper.getInstance().willShowInterstitial();
		}
	}

	public void onRecentAppsKeyEvent() {
		if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
			AdsManagerHelper.getInstance().willShowInterstitial();
		}
	}

	@Override
	public void onPause() {
		// The game is marked inactive before pause is passed on, the reverse of onResume's order.
		UserAppHelper.getInstance().setGameActivityActive(false);

		AdsManagerHelper.getInstance().onPause();
		PayManagerTemplate.getInstance().onPause();

		ConfigStore.onPause();

		super.onPause();
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissionCallback is the one stored by the last checkCameraPermission or
		// checkAlbumPermission call.
		ImagePickHelper.onRequestPermissionsResult(getAct(), requestCode, permissions, grantResults, permissionCallback);
		PayManagerTemplate.getInstance().onRequestPermissionsResult(
				requestCode,
				permissions,
				grantResults);
		PermissionHelper.getInstance().onRequestPermissionsResult(
				requestCode,
				permissions,
				grantResults);
		PermissionDispatcher.dispatchPermissionResult(requestCode,
		                                              permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserAppHelper.getInstance().setGameActivityActive(true);
		// autoTestReported limits the auto-test display log to the first resume of this instance.
		if (LogUtil.isAutoTest() && !autoTestReported) {
			autoTestReported = true;
			long maxTime = DurationRecorder.getInstance().getDuration("AUTOTEST_GAME_DISPLAY");
			LogUtil.d("com-autotest-Displayed",
					String.format("%s/.GameAct: +%sms", UserApp.getAppPkgName(UserApp.curApp()), maxTime));
		}

		AdsManagerHelper.getInstance().onResume();
		PayManagerTemplate.getInstance().onResume();

		BaseActivityHelper.hideVirtualNavigation(getAct());

		// Day-start reporting is on by default, unless the constant turns it off.
		if (UConstant.getBoolean("onResumeReportDayStart", true)) {
			BaseActivityHelper.onEventNextDayStart(getAct());
		}

		// adsInitialized makes PlayTimeManager initialise once per activity instance; the
		// mini-dialog flag is the inverse of realTimeShowBigAds.
		if (!adsInitialized) {
			UserApp.LogD("Feed", "onResume 初始化豆腐块广告位、大图广告位");
			boolean fMiniPlatDialog = !GameActHelper.realTimeShowBigAds();
			PlayTimeManager.getInstance().init(getAct(), fMiniPlatDialog, false);
			adsInitialized = true;
		}

		SdkHelper.onResume();
		ConfigStore.onResume();
	}

	@Override
	public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
		// From API 34 the platform expects an export flag when a receiver is registered from a
		// context, so RECEIVER_EXPORTED is passed explicitly there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		}else{
			return super.registerReceiver(receiver, filter);
		}
	}
	@Override
	public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter, @Nullable String broadcastPermission,
			@Nullable Handler scheduler) {
		// Same API 34 handling for the overload with a permission and a handler.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			return super.registerReceiver(receiver, filter, broadcastPermission,scheduler,Context.RECEIVER_EXPORTED);
		}else{
			return super.registerReceiver(receiver, filter, broadcastPermission,scheduler);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Clears the flag that onStop sets when the app went to the background, logging the return
		// to the foreground.
		if (wentToBackground) {
			UserApp.LogD("HomeKey", "应用切入前台");
			wentToBackground = false;
		}
		// Each start allows interstitials again, so onStop will announce one unless something
		// clears the flag first.
		UserApp.setAllowShowInter(true);

		PayManagerTemplate.getInstance().onStart();
	}

	@Override
	public void onStartRun() {
		super.onStartRun();

		StartRunHelper.getInstance().onStartRun();
		// The permission check runs after base and StartRunHelper start-run work; its completion
		// triggers the helper's stored permission callback.
		PermissionDispatcher.checkRequestPermission(getAct(), new com.common.common.permission.PermissionCallback() {
			@Override
			public void onComplete() {
				UserAppHelper.getInstance().doPermissionCallback();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		PayManagerTemplate.getInstance().onStop();

		// Only a real move to the background counts; when allowShowInter is false the move came
		// from the app itself and no interstitial is announced.
		if (UserApp.isBackground()) {
			UserApp.LogD("HomeKey", "应用切入后台");
			wentToBackground = true;
			if(!UserApp.isAllowShowInter()){
				UserApp.LogD("HomeKey", "切入后台原因来自应用自身，不显示插屏广告");
			}else {
				UserApp.LogD("HomeKey", "即将显示插屏广告");
				onHomeKeyEvent();
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		AdsManagerHelper.getInstance().onTrimMemory(level);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Launch cost time is uploaded when focus is gained and isIsWindowFocusFirst returns
		// false.
		if (hasFocus) {
			if (!UserApp.curApp().isIsWindowFocusFirst()) {
				UserApp.curApp().uploadLaunchCastTime();
			}
		}

		super.onWindowFocusChanged(hasFocus);

		// Navigation is hidden again after focus returns.
		if (hasFocus) {
			BaseActivityHelper.hideVirtualNavigation(getAct());
		}
	}

	public void requsetCameraAlbum(String dstPath,
	                               boolean ask,
	                               int cropWidth,
	                               int cropHeight,
	                               ImagePickCallback pickCallback){
		// Stored for onActivityResult, which hands them to ImagePickHelper along with the captured
		// result.
		this.ask = ask;
		this.cropHeight = cropHeight;
		this.cropWidth = cropWidth;
		this.pickCallback = pickCallback;
		ImagePickHelper.showCameraAlbum(getAct(), dstPath);
	}

	public void setWelcomeImageViewVisibility(int visibility) {
		// Visibility changes only when delayPlayInterstital is enabled; otherwise the call does
		// nothing.
		if (!GameActHelper.delayPlayInterstital()) {
			return;
		}

		if(welcomeImageView != null) {
			welcomeImageView.setVisibility(visibility);
		}
	}

	public void delayInitThirtySDK(){

	}

	public void checkCameraPermission(PermissionCallback callback){
		permissionCallback = callback;
		// 9911 is the camera request code; granted, or before API 23, the callback answers at
		// once, otherwise it answers later through onRequestPermissionsResult.
		boolean isCheck = ImagePickHelper.hasCameraPermission(getAct(), 9911);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !isCheck) {
			ImagePickHelper.requestCameraPermission(getAct(), 9911);
		} else {
			if(callback != null) {
				callback.onResult(isCheck);
			}
		}
	}

	public void checkAlbumPermission(PermissionCallback callback){
		permissionCallback = callback;
		// Same flow as the camera check, with request code 9912 for the album.
		boolean isCheck = ImagePickHelper.hasAlbumPermission(getAct(), 9912);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !isCheck) {
			ImagePickHelper.requestAlbumPermission(getAct(), 9912);
		} else {
			if(callback != null) {
				callback.onResult(isCheck);
			}
		}
	}

	public GLSurfaceView getGameGLSurfaceView() {
		// Each call builds a new view; nothing is cached.
		return new GLSurfaceView(getAct());
	}

	public FrameLayout getUnityFrameLayout(){
		return new FrameLayout(getAct());
	}

	public void setMultipleTouchEnabled(boolean set) { }

	/**
	 * Empty here; the exit dialog calls stopGame when it shows and startGame when it closes.
	 */
	public void startGame(){}
	public void stopGame(){}

	public void showExitGame() {
		// Does nothing while the activity is already finishing.
		if (isFinishing()) {
			return;
		}

		// Precedence is: a pay-manager exit if supported, then an exit interstitial if
		// "ShowExitInterstitialAd" is set, otherwise the built-in exit dialog.
		if(PayManagerTemplate.getInstance().supportExit()){
			PayManagerTemplate.getInstance().exit(getAct());
		}else {
			boolean isPlayInterstitial = UConstant.getBoolean("ShowExitInterstitialAd", false);
			if (isPlayInterstitial) {
				AdsManagerHelper.getInstance().exitInterstitial();
			} else {
				logExitEvent("exit_dialog_show");
				ExitDialog dialog = new ExitDialog(getAct(), R.style.policy_dialog_style);
				dialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logs the click, finishes the activity and then dismisses the dialog.
						logExitEvent("click_exit");
						finishAct();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

				dialog.setShowListener(new DialogShowListener() {
					@Override
					public void onStart() {
						stopGame();
					}

					@Override
					public void onStop() {
						startGame();
					}
				});

				dialog.show();
			}
		}
	}

	public void onDetachedFromActivity(){
		// Undoes the addListener call made in onCreate.
		ActivityStackManager.getInstance(getAct().getApplicationContext()).removeListener(appStateListener);
	}

	private void logExitEvent(String type) {
		// Reported as an "exit_dialog" event with type "common" and the given result, e.g.
		// "exit_dialog_show" or "click_exit".
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", "common");
		map.put("result", type);
		StatisticReporter.reportEvent("exit_dialog", map, 1);
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Set once the auto-test display time has been logged.
	 */
	private boolean autoTestReported = false;

	/**
	 * Set in onStop when the app goes to the background and cleared in onStart.
	 */
	private boolean wentToBackground = false;

	/**
	 * Changed only through setForbiddenBackPress and read in dispatchKeyEvent.
	 */
	private boolean forbiddenBackPress;

	/**
	 * Passes app-wide background and foreground changes to UserGameHelper.
	 */
	private AppForegroundListener appStateListener = new AppForegroundListener() {
		@Override
		public void onEnterBackground() {
			UserGameHelper.onAppEnterBackground();
		}
		@Override
		public void onEnterForeground(){
			UserGameHelper.onAppEnterForeground();
		}
	};

	/**
	 * Only keyboard-show passes the height on; keyboard-hide just logs it.
	 */
	private KeyboardHelper.KeyboardListener keyboardListener = new KeyboardHelper.KeyboardListener() {
		@Override
		public void onKeyboardShow(int height) {
			UserApp.LogD("COM-KeyboardHelper","虚拟按键显示了:"+ height);
			GameActHelper.setKeyBoardHeight(height);
		}

		@Override
		public void onKeyboardHide(int height) {
			UserApp.LogD("COM-KeyboardHelper","虚拟按键隐藏了:"+ height);
		}
	};
	private KeyboardHelper keyboardHelper;
	/**
	 * Guards the one-time PlayTimeManager init in onResume.
	 */
	private boolean adsInitialized = false;
	private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String reasonKey = "reason";
		String homeKeyValue = "homekey";
		String assistValue = "assist";
		String recentAppsValue = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(reasonKey);
				// Broadcasts without a reason are ignored; reasons are compared ignoring case, so
				// "homekey", "assist" and "recentapps" map to the three key handlers.
				if (!TextUtils.isEmpty(reason)) {
					UserApp.LogD(TAG, String.format("广播, action:%s, reason:%s", action, reason));
					if (reason.compareToIgnoreCase(homeKeyValue) == 0) {
						onHomeKeyEvent();
					} else if (reason.compareToIgnoreCase(assistValue) == 0) {
						onLongHomeKeyEvent();
					} else if (reason.compareToIgnoreCase(recentAppsValue) == 0) {
						onRecentAppsKeyEvent();
					}
				}

			}
		}
	};
}
