package com.adv.core;

import com.ads.manager.AdsManagerAdv;
import com.ads.manager.BaseAdsManager;
import com.ads.utils.AdsLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the ad managers, adapters and network apps this app carries. AdsController takes the managers by key and
 * the adapter lists by ad kind; each controller reads its kind's list. Classes are looked up by name, so a network
 * left out of a build is simply skipped.
 */
public class AdsClassLoader {
    private static final String ADAPTER_PACKAGE = "com.jh.adapters.";

    private static final String[] BANNER = {"AdmobBannerAdapter", "A4gNativeBannerAdapter", "ApplovinBannerAdapter",
            "MaxBannerAdapter", "MaxNativeBannerAdapter", "FacebookBKSBannerAdapter", "FacebookBKSNativeBannerAdapter",
            "FyberBannerAdapter", "HeliumBannerAdapter", "IronsourceC2SBannerAdapter", "MintegralBannerAdapter",
            "MytargetBannerAdapter", "SmaatoS2SBannerAdapter", "TTAdExpressBannerAdapter", "VungleNativeBannerAdapter",
            "VungleS2SBannerAdapter", "VungleS2SNativeBannerAdapter", "YandexBannerAdapter", "ZDravivanBannerAdapter",
            "ZDravivanNativeBannerAdapter", "ZDravivanS2SBannerAdapter", "ZDravivanS2SNativeBannerAdapter",
            "AdvApiBannerAdapter"};
    private static final String[] COLLASP_BANNER = {"AdmobCollaspBannerAdapter", "A4gNativeCollaspBannerAdapter",
            "YandexCollaspBannerAdapter"};
    private static final String[] INTERS = {"AdmobInterstitialAdapter", "FacebookBKSInterstitialAdapter", "HeliumInterAdapter",
            "IronsourceC2SInterstitialAdapter", "IronsourceInterstitialAdapter", "MaxInterstitialAdapter",
            "MintegralInterstitialAdapter", "MytargetInterstitialAdapter", "TTAdFSVideoAdapter", "TTAdExpressFSVideoAdapter",
            "VungleInterstitialAdapter", "VungleS2SInterstitialAdapter", "ZDravivanInterstitialAdapter",
            "ZDravivanS2SInterstitialAdapter"};
    private static final String[] VIDEO = {"AdmobVideoAdapter", "A4gVideoAdapter", "AmazonC2SVideoAdapter",
            "FacebookBKSVideoAdapter", "HeliumVideoAdapter", "IronsourceC2SVideoAdapter", "LineVideoAdapter", "MaxVideoAdapter",
            "MaxVideoInterstitialAdapter", "MintegralVideoAdapter", "MintegralVideoIntersAdapter",
            "MintegralS2SVideoIntersAdapter", "TTAdExpressVideoAdapter", "VungleVideoAdapter", "VungleS2SVideoAdapter"};
    private static final String[] SPLASH = {"AdmobSplashAdapter", "MaxSplashAdapter", "VungleSplashAdapter",
            "VungleS2SSplashAdapter"};
    private static final String[] HOT_SPLASH = {"AdmobHotSplashAdapter", "MaxHotSplashAdapter", "VungleS2SHotSplashAdapter"};
    private static final String[] ICON = {"AdvApiIconAdapter"};
    private static final String[] APPS = {"AdmobApp", "ApplovinApp", "FacebookApp", "FyberApp", "MintegralApp",
            "MytargetApp", "YandexApp"};

    /**
     * Managers by the keys AdsController looks up: "DAUAdsManagerADV" (in-house mediation, union type 0) and
     * "DAUAdsManagerAdmob" (union type 1). The MAX, GDT, Ironsource and Tradplus managers are not in this app.
     */
    public static HashMap<String, BaseAdsManager> getManagerClass() {
        HashMap<String, BaseAdsManager> map = new HashMap<>();
        map.put("DAUAdsManagerADV", AdsManagerAdv.getInstance());
        BaseAdsManager admob = getManager("com.ads.manager.AdmobAdsManager");
        if (admob != null) {
            map.put("DAUAdsManagerAdmob", admob);
        }
        return map;
    }

    /**
     * Adapter classes by ad kind: "banner", "collaspBanner", "inters", "video", "splash", "hotSplash", "icon".
     */
    public static HashMap<String, List<Class<?>>> getAdapterClass() {
        HashMap<String, List<Class<?>>> map = new HashMap<>();
        map.put("banner", load(BANNER));
        map.put("collaspBanner", load(COLLASP_BANNER));
        map.put("inters", load(INTERS));
        map.put("video", load(VIDEO));
        map.put("splash", load(SPLASH));
        map.put("hotSplash", load(HOT_SPLASH));
        map.put("icon", load(ICON));
        return map;
    }

    /**
     * The network app classes (subclasses of DAUAdsApp) that start the network SDKs.
     */
    public static List<Class<?>> getAppClass() {
        return load(APPS);
    }

    private static List<Class<?>> load(String[] names) {
        List<Class<?>> list = new ArrayList<>();
        for (String name : names) {
            try {
                list.add(Class.forName(ADAPTER_PACKAGE + name));
            } catch (Throwable e) {
                AdsLog.LogDByDebug("AdsClassLoader no class " + name);
            }
        }
        return list;
    }

    private static BaseAdsManager getManager(String className) {
        try {
            Method m = Class.forName(className).getMethod("getInstance");
            return (BaseAdsManager) m.invoke(null);
        } catch (Throwable e) {
            AdsLog.LogDByDebug("AdsClassLoader no manager " + className);
            return null;
        }
    }
}
