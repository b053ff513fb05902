package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.config.model.InterstitialAdzConfig;

/**
 * AdMob app-open ads of the union (AdmobAdsManager) mode: the cold-start splash (initSplash,
 * loadSplash, showSplash) and the hot splash shown when the app comes back (loadHotSplash,
 * showHotSplash). Events go to one AppOpenSplashListener with the config of the splash they belong
 * to; paid events go to the RevenueListener with the name of the adapter that served the ad.
 * The adapters (AdmobSplashAdapter, AdmobHotSplashAdapter) use only getOrientation.
 */
public class AdmobAppOpenAdManager {

    public interface AppOpenSplashListener {
        /** A load started. */
        void onAdLoad(InterstitialAdzConfig config, AppOpenAd ad);

        void onReceiveAdSuccess(InterstitialAdzConfig config, AppOpenAd ad);

        /** error is "splash_time_out" when no answer came within the request time-out. */
        void onReceiveAdFailed(InterstitialAdzConfig config, String error);

        void onClickAd(InterstitialAdzConfig config);

        void onCloseAd(InterstitialAdzConfig config);

        void onShowAd(InterstitialAdzConfig config);
    }

    public interface RevenueListener {
        void onPaidEvent(AdValue adValue, String loadName);
    }

    public static final String SPLASH_TIME_OUT = "splash_time_out";
    /** An app-open ad is shown at most this long after it loaded. */
    private static final long AD_EXPIRE_MS = 4 * 3600 * 1000L;

    private static volatile AdmobAppOpenAdManager instance;

    public InterstitialAdzConfig mSplashConfig;
    public InterstitialAdzConfig mHotSplashConfig;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private AdRequest mRequest;
    private AppOpenSplashListener mListener;
    private RevenueListener mRevenueListener;
    /** Seconds; 0 or less waits for the SDK's own answer. */
    private int mRequestOutTime;

    private AppOpenAd mSplashAd;
    private AppOpenAd mHotSplashAd;
    private long mHotSplashLoadTime;
    private boolean mHotSplashLoading;
    /** Counts splash loads, so the time-out and the answer of an older load are told apart. */
    private int mSplashLoadId;
    private boolean mSplashAnswered;

    public static AdmobAppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AdmobAppOpenAdManager.class) {
                if (instance == null) {
                    instance = new AdmobAppOpenAdManager();
                }
            }
        }
        return instance;
    }

    /** The app-open orientation of the activity's current configuration. */
    public static int getOrientation(Activity activity) {
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        }
        return AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
    }

    public void setRequest(AdRequest request) {
        mRequest = request;
    }

    public void initSplash(Context context, InterstitialAdzConfig config) {
        mContext = context;
        mSplashConfig = config;
    }

    public void setAdListener(AppOpenSplashListener listener) {
        mListener = listener;
    }

    public void setRequestOutTime(int seconds) {
        mRequestOutTime = seconds;
    }

    public void setRevenueListener(RevenueListener listener) {
        mRevenueListener = listener;
    }

    /** The unit id of "appId,unitId" or "unitId". */
    private static String unitIdOf(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return "";
        }
        String[] parts = ids.split(",");
        return parts[parts.length - 1].trim();
    }

    private AdRequest request() {
        return mRequest != null ? mRequest : new AdRequest.Builder().build();
    }

    /**
     * Loads the cold-start splash. Returns false (nothing started) without an Activity or unit id.
     */
    public boolean loadSplash(String ids) {
        final String unitId = unitIdOf(ids);
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing() || TextUtils.isEmpty(unitId)) {
            log("loadSplash: no activity or unit id");
            return false;
        }
        final InterstitialAdzConfig config = mSplashConfig;
        final int loadId = ++mSplashLoadId;
        mSplashAnswered = false;
        mSplashAd = null;
        if (mListener != null) {
            mListener.onAdLoad(config, null);
        }
        if (mRequestOutTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadId == mSplashLoadId && !mSplashAnswered) {
                        mSplashAnswered = true;
                        log("splash time out");
                        if (mListener != null) {
                            mListener.onReceiveAdFailed(config, SPLASH_TIME_OUT);
                        }
                    }
                }
            }, mRequestOutTime * 1000L);
        }
        AppOpenAd.load(mContext, unitId, request(), getOrientation((Activity) mContext), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                if (loadId != mSplashLoadId || mSplashAnswered) {
                    return;
                }
                mSplashAnswered = true;
                mSplashAd = ad;
                if (mListener != null) {
                    mListener.onReceiveAdSuccess(config, ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (loadId != mSplashLoadId || mSplashAnswered) {
                    return;
                }
                mSplashAnswered = true;
                if (mListener != null) {
                    mListener.onReceiveAdFailed(config, error.getMessage());
                }
            }
        });
        return true;
    }

    /** Shows the loaded cold-start splash once. */
    public boolean showSplash() {
        AppOpenAd ad = mSplashAd;
        mSplashAd = null;
        return show(ad, mSplashConfig);
    }

    /**
     * Loads the hot splash ("appId,unitId") for the config given to initSplash, unless one is loading
     * or a fresh one is held.
     */
    public void loadHotSplash(String ids) {
        final String unitId = unitIdOf(ids);
        mHotSplashConfig = mSplashConfig;
        if (mContext == null || TextUtils.isEmpty(unitId) || mHotSplashLoading || hasFreshHotSplash()) {
            return;
        }
        final InterstitialAdzConfig config = mHotSplashConfig;
        mHotSplashLoading = true;
        if (mListener != null) {
            mListener.onAdLoad(config, null);
        }
        int orientation = mContext instanceof Activity ? getOrientation((Activity) mContext) : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AppOpenAd.load(mContext, unitId, request(), orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                mHotSplashLoading = false;
                mHotSplashAd = ad;
                mHotSplashLoadTime = System.currentTimeMillis();
                if (mListener != null) {
                    mListener.onReceiveAdSuccess(config, ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                mHotSplashLoading = false;
                if (mListener != null) {
                    mListener.onReceiveAdFailed(config, error.getMessage());
                }
            }
        });
    }

    private boolean hasFreshHotSplash() {
        return mHotSplashAd != null && System.currentTimeMillis() - mHotSplashLoadTime < AD_EXPIRE_MS;
    }

    /** Shows a fresh hot splash; false when there is none. The next one is loaded after it closes. */
    public boolean showHotSplash() {
        if (!hasFreshHotSplash()) {
            mHotSplashAd = null;
            return false;
        }
        AppOpenAd ad = mHotSplashAd;
        mHotSplashAd = null;
        return show(ad, mHotSplashConfig);
    }

    private boolean show(final AppOpenAd ad, final InterstitialAdzConfig config) {
        if (ad == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return false;
        }
        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                String loadName = ad.getResponseInfo() == null ? "" : ad.getResponseInfo().getMediationAdapterClassName();
                if (mRevenueListener != null) {
                    mRevenueListener.onPaidEvent(adValue, loadName);
                }
            }
        });
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (mListener != null) {
                    mListener.onShowAd(config);
                }
            }

            @Override
            public void onAdClicked() {
                if (mListener != null) {
                    mListener.onClickAd(config);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (mListener != null) {
                    mListener.onCloseAd(config);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                log("show failed " + adError.getMessage());
                if (mListener != null) {
                    mListener.onCloseAd(config);
                }
            }
        });
        ad.show((Activity) mContext);
        return true;
    }

    private static void log(String msg) {
        AdsLog.LogDByDebug("AdmobAppOpenAdManager " + msg);
    }
}
