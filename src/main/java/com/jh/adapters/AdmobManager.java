/*
 * Singleton that builds AdRequest objects for the Google Mobile Ads SDK. Each build creates a GDPR
 * bundle for AdMobAdapter. It also rewrites the process-wide RequestConfiguration, adding
 * child-directed settings when the AdsFamilyProject flag is on. The placement ID is attached as
 * "admobUnionId" to a fixed list of mediation classes, plus any classes found by reflection in the
 * constructor. getRequestWithBundle additionally lets AmazonManager extend the builder before
 * build, while getRequest skips that step.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Bundle;

import ads.config.model.AdzConfig2;

import com.applovin.mediation.ApplovinAdapter;
import com.common.common.utils.PriceFormatter;
import com.common.common.AppConfig2;
import com.ads.utils.GdprHelper;
import com.five_corp.googleads.FiveGADCustomEventBannerAd;
import com.five_corp.googleads.FiveGADCustomEventInterstitialAd;
import com.five_corp.googleads.FiveGADCustomEventRewardedAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.api.APICustomAdapter;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.ads.mediation.bigoads.BigoAdsCustomEvent;
import com.google.ads.mediation.bigoads.custom.BigoCollaspBannerAdapter;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.ads.mediation.chartboost.ChartboostMediationAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.fyber.FyberMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.ads.mediation.inmobi.custom.InmobiCollaspAdapter;
import com.google.ads.mediation.ironsource.IronSourceAdapter;
import com.google.ads.mediation.ironsource.IronSourceMediationAdapter;
import com.google.ads.mediation.ironsource.IronSourceRewardedAdapter;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.ads.mediation.mintegral.custom.MintegralCollaspBannerAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.ads.mediation.unity.UnityBannerAd;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.mbrg.adapter.custom.banneradapter.MBridgeCustomAdapterBanner;
import com.mbrg.adapter.custom.interstitialadapter.MBridgeCustomAdapterInterstitial;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;
import com.reklamup.ads.admob.AdmobCustomEventBanner;
import com.reklamup.ads.admob.AdmobCustomEventInterstitial;
import com.reklamup.ads.admob.AdmobCustomEventRewarded;
import com.vungle.mediation.VungleAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdmobManager {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	static volatile AdmobManager instance;
	/**
	 * Matched against the mediation adapter class name in an ad's response info to tell ads served
	 * directly by AdMob from mediated ones.
	 */
	public static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
	/**
	 * Filled by name lookup in the constructor; a class that is not on the classpath adds null,
	 * which the loop in addUnionIdBundle skips.
	 */
	private Set<Class<? extends MediationExtrasReceiver>> classReceiver = new HashSet<>();
	/**
	 * Each non-null entry receives the union-id bundle through addCustomEventExtrasBundle rather
	 * than addNetworkExtrasBundle.
	 */
	private Set<Class<? extends CustomEvent>> classesCustomEvent = new HashSet<>();

	/**
	 * Replaced with a fresh builder on every getRequestBuilder call, so it holds only the most
	 * recent request.
	 */
	private AdRequest.Builder requestBuilder = null;

	public void init() {
	}

	/**
	 * These adapters are looked up by class name, so their libraries can be absent without
	 * breaking construction.
	 */
	public AdmobManager() {
		//初始化网盟内容
		// openwrap
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.openwrap.AdMobOpenWrapAdapter"));
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.openwrap.AdMobOpenWrapBannerCustomEventAdapter"));
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.openwrap.AdMobOpenWrapInterstitialCustomEventAdapter"));
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.openwrap.AdMobOpenWrapRewardedCustomEventAdapter"));
		// HyBid
		classReceiver.add(getReceiverChildClassByName("net.pubnative.hybid.adapters.admob.mediation.HyBidMediationBannerCustomEvent"));
		classReceiver.add(getReceiverChildClassByName("net.pubnative.hybid.adapters.admob.mediation.HyBidMediationBaseCustomEvent"));
		classReceiver.add(getReceiverChildClassByName("net.pubnative.hybid.adapters.admob.mediation.HyBidMediationInterstitialCustomEvent"));
		classReceiver.add(getReceiverChildClassByName("net.pubnative.hybid.adapters.admob.mediation.HyBidMediationRewardedVideoCustomEvent"));
		// Pangle 穿山甲
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.pangle.customevent.PangleCustomEvent"));
		classReceiver.add(getReceiverChildClassByName("com.google.ads.mediation.pangle.PangleMediationAdapter"));
	}

	public static AdmobManager getInstance() {
		// The unsynchronised first check skips locking once the instance exists; the second check
		// stops two threads from both constructing it.
		if (instance == null) {
			synchronized (AdmobManager.class) {
				if (instance == null) {
					instance = new AdmobManager();
				}
			}
		}
		return instance;
	}

	private AdRequest.Builder getRequestBuilder(Context ctx, HashMap<String, Object> extras, String mPid) {

		//gdpr参数.
		Bundle bundle = new Bundle();
		// "npa" set to "1" asks for non-personalised ads when GdprHelper denies personal ads.
		if (!GdprHelper.getInstance().isAllowPersonalAds(ctx)) {
			bundle.putString("npa", "1");
		}

		if (extras != null && extras.size() > 0) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				// Every extra value is stored as a string, converted by PriceFormatter.getString
				// with "" as the fallback argument.
				bundle.putString(entry.getKey(), PriceFormatter.getString(entry.getValue(), ""));
			}
		}
		// Starting from the current global configuration keeps earlier settings; when the family
		// flag is off, the configuration is written back without these changes, so flags set
		// before are not cleared.
		RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
		if(AppConfig2.getBoolean("AdsFamilyProject",false)){
			//COPPA：0 , 1
			builder.setTagForChildDirectedTreatment(1)
					//未成年受保护法: 0 , 1
					.setTagForUnderAgeOfConsent(1)
					.setMaxAdContentRating("G");
					//网络广告支持的最大级别 	G : 普通，PG : 家长指导 , T : 13岁, MA: 多个年龄 , TFU: 未成年<9岁. ,
		}
		// This setting is global to the SDK and affects every later request, not only this one.
		MobileAds.setRequestConfiguration(builder.build());

		// The GDPR bundle is keyed to AdMobAdapter, so only that adapter reads the "npa" flag.
		requestBuilder = new AdRequest.Builder()
				// gdpr参数.
		        .addNetworkExtrasBundle(AdMobAdapter.class, bundle);

		addUnionIdBundle(requestBuilder, mPid);

		return requestBuilder;
	}
	/**
	 * 配置 Union ID 信息
	 */
	private void addUnionIdBundle(AdRequest.Builder requestBuilder, String unionId) {
		//admob开源mediation回传unionId信息
		Bundle extras = new Bundle();
		// The placement ID passed in as unionId is the value the mediation adapters receive.
		extras.putString("admobUnionId", unionId);//将mPid作为unionId直接传入

		// A single Bundle instance is shared by every class registered here, so all of them see
		// the same union id.
		requestBuilder.addNetworkExtrasBundle(com.reklamup.ads.custom.AdmobCollaspBannerAdapter.class, extras)
				.addNetworkExtrasBundle(AdmobCustomEventBanner.class, extras)
				.addNetworkExtrasBundle(AdmobCustomEventInterstitial.class, extras)
				.addNetworkExtrasBundle(AdmobCustomEventRewarded.class, extras)
				//Applovin
				.addNetworkExtrasBundle(ApplovinAdapter.class, extras)
				.addNetworkExtrasBundle(AppLovinMediationAdapter.class, extras)
				//Chartboost
				.addNetworkExtrasBundle(ChartboostAdapter.class, extras)
				.addNetworkExtrasBundle(ChartboostMediationAdapter.class, extras)
				//Facebook
				.addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
				//Fyber
				.addNetworkExtrasBundle(FyberMediationAdapter.class, extras)
				//Inmobi
				.addNetworkExtrasBundle(InMobiAdapter.class, extras)
				.addNetworkExtrasBundle(InMobiMediationAdapter.class, extras)
				.addNetworkExtrasBundle(InmobiCollaspAdapter.class, extras)
				//Ironsource
				.addNetworkExtrasBundle(IronSourceAdapter.class, extras)
				.addNetworkExtrasBundle(IronSourceMediationAdapter.class, extras)
				.addNetworkExtrasBundle(IronSourceRewardedAdapter.class, extras)
				.addNetworkExtrasBundle(AdmobNewRewardVideoAdapter.class, extras)
				//mbridge
				.addNetworkExtrasBundle(MBridgeCustomAdapterBanner.class, extras)
				.addNetworkExtrasBundle(MBridgeCustomAdapterInterstitial.class, extras)
				.addNetworkExtrasBundle(MBridgeCustomAdapterInterstitialVideoNative.class, extras)
				//Mintegral
				.addNetworkExtrasBundle(MintegralCollaspBannerAdapter.class, extras)
				.addNetworkExtrasBundle(MintegralMediationAdapter.class, extras)
				//unity
				.addNetworkExtrasBundle(UnityAdapter.class, extras)
				.addNetworkExtrasBundle(UnityBannerAd.class, extras)
				.addNetworkExtrasBundle(UnityMediationAdapter.class, extras)
				//vungle
				.addNetworkExtrasBundle(VungleAdapter.class, extras)
				.addNetworkExtrasBundle(com.vungle.mediation.VungleInterstitialAdapter.class, extras)
				.addNetworkExtrasBundle(VungleMediationAdapter.class, extras)
				//Five
				.addNetworkExtrasBundle(FiveGADCustomEventBannerAd.class, extras)
				.addNetworkExtrasBundle(FiveGADCustomEventInterstitialAd.class, extras)
				.addNetworkExtrasBundle(FiveGADCustomEventRewardedAd.class, extras)
				//bigo
				.addNetworkExtrasBundle(BigoAdsCustomEvent.class, extras)
				.addNetworkExtrasBundle(BigoCollaspBannerAdapter.class, extras)
				.addCustomEventExtrasBundle(BigoAdsCustomEvent.class, extras)
				.addNetworkExtrasBundle(APICustomAdapter.class, extras)
				.addCustomEventExtrasBundle(APICustomAdapter.class, extras)
		;

		// Only receivers that were found on the classpath are added; entries left null by a failed
		// lookup are skipped.
		for (Class<? extends MediationExtrasReceiver> clazz : classReceiver) {
			if (clazz != null) {
				requestBuilder.addNetworkExtrasBundle(clazz, extras);
			}
		}
		for (Class<? extends CustomEvent> c : classesCustomEvent) {
			if (c != null) {
				requestBuilder.addCustomEventExtrasBundle(c, extras);
			}
		}
	}

	// 增加自定义交易的bundle
	public AdRequest getRequestWithBundle(Context ctx, HashMap<String, Object> extras,
										  AdzConfig2 config, String mPid) {
		// The Amazon step runs after the GDPR and union-id bundles are on the builder, and the
		// request is built only after it.
		AdRequest.Builder builder = getRequestBuilder(ctx, extras, mPid);
		//添加amazon 配置信息
		AmazonManager.getInstance().addAmazonBundle(ctx, config, builder, mPid);

		return builder.build();
	}

	private Class<? extends CustomEvent> getCustomEventChildClassByName(String className) {
		try {
			// Catching Throwable also covers linkage errors from partly present libraries; the
			// cast is unchecked, so the class's supertype is not verified here.
			return (Class<? extends CustomEvent>) Class.forName(className);
		} catch (Throwable e) {
		}

		return null;
	}

	private Class<? extends MediationExtrasReceiver> getReceiverChildClassByName(String className) {
		try {
			// Any failure to load the class yields null instead of an exception, which lets the
			// constructor register optional adapters unconditionally.
			return (Class<? extends MediationExtrasReceiver>) Class.forName(className);
		} catch (Throwable e) {
		}

		return null;
	}

	public AdRequest getRequest(Context ctx, HashMap<String, Object> extras, String mPid) {
		// Same as getRequestWithBundle but without the Amazon bundle.
		return getRequestBuilder(ctx, extras, mPid).build();
	}
}
