/*
 * Singleton that starts the ironSource SDK in one of two modes that exclude each other, and passes
 * its ad callbacks on to adapters. Demand-only mode starts through initPlatforSDK;
 * loadInterstitial and loadRewardedVideo then store a weakly held listener for each instance ID
 * and ask the SDK to load, and the shared intersListener and videoListener look that ID up to
 * forward each SDK event. Mediation mode starts through initIronsourceJhSDK, which queues callers
 * until the SDK reports init complete, then applies GDPR consent, notifies them and starts Ad
 * Quality. Whichever mode is set first makes the other path refuse.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevicesUtils;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronsourceInitManager extends AppBaseInitManager {

    /**
     * Created lazily by getInstance.
     */
    private static volatile IronsourceInitManager instance;
    /**
     * Metadata key under which setChildDirected sends "true" or "false" to IronSource.setMetaData.
     */
    private static final String CHILD_DIRECTED_DATA_KEY = "is_child_directed";
    /**
     * Banner instance ID kept for getBannerInstanceId callers; nothing in this class reads it.
     */
    private String mInstanceID = null;
    public static final int INIT_MODE_NONE = 0;
    public static final int INIT_MODE_MEDIATION = 1;
    public static final int INIT_MODE_DEMAND = 2;
    /**
     * Starts at NONE. The first init path to run sets it to DEMAND or MEDIATION, and after that
     * both init paths and both load methods reject work meant for the other mode. No code here
     * sets it back to NONE.
     */
    private int initMode = INIT_MODE_NONE;
    /**
     * Maps a rewarded-video instance ID to the listener that asked for it. The reference is weak
     * so a discarded adapter can be collected, and a cleared reference counts as a free ID in
     * canLoadRewardedVideoInstance.
     */
    private ConcurrentHashMap<String, WeakReference<IronsourceVideoListener>> availableInstances = new ConcurrentHashMap<>();
    /**
     * Interstitial counterpart of availableInstances, keyed the same way and freed by the same
     * callbacks.
     */
    private ConcurrentHashMap<String, WeakReference<IronsourceInterListener>> availableInterstitialInstances = new ConcurrentHashMap<>();

    /**
     * Banner layout stored through saveBannerInstance; it is held strongly, so it stays reachable
     * until it is replaced.
     */
    private IronSourceBannerLayout banner;

    /**
     * Private so that getInstance is the only way to get the object; only the base-class TAG is
     * set here.
     */
    private IronsourceInitManager() {
        TAG = "IronsourceInitManager ";
    }

    public static IronsourceInitManager getInstance() {
        if (instance == null) {
            synchronized (IronsourceInitManager.class) {
                // Checked a second time because another thread may have created the instance while
                // this one waited for the lock.
                if (instance == null) {
                    instance = new IronsourceInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Demand-only init. If mediation already holds the SDK, it reports failure through OnInitFaile
     * and stops. Otherwise it claims demand mode and starts the rewarded, interstitial and banner
     * demand-only units, using the base-class FIRSTID as the app key. It then installs the two
     * shared forwarding listeners.
     */
    @Override
    public void initPlatforSDK(Context context) {
        if (initMode == INIT_MODE_MEDIATION) {
            log(" ironsource已经初始化 initMode " + initMode);
            OnInitFaile("模式不匹配");
            return;
        }
        // The mode is set before the SDK call, so any later initIronsourceJhSDK call returns
        // without touching the SDK.
        initMode = INIT_MODE_DEMAND;
        IronSource.initISDemandOnly(context, FIRSTID, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
        // Both listeners are the single shared objects defined below; events for every instance ID
        // pass through them and are routed by looking the ID up in the maps.
        IronSource.setISDemandOnlyInterstitialListener(intersListener);
        IronSource.setISDemandOnlyRewardedVideoListener(videoListener);

        // GDPR 授权管理
        boolean locationEea = GdprHelper.getInstance().isLocationEea(context);
        boolean allowPersonalAds = GdprHelper.getInstance().isAllowPersonalAds(context);
        // Consent is set only for users in the EEA: personal ads allowed sets true, not allowed
        // sets false. Outside the EEA no consent call is made.
        if (locationEea) {
            if (allowPersonalAds) {
                IronSource.setConsent(true);
            } else {
                IronSource.setConsent(false);
            }
        }

        // New maps are made on every call, so calling this again drops every existing
        // registration, and callbacks for ads already loading then find no listener.
        availableInstances = new ConcurrentHashMap<>();
        availableInterstitialInstances = new ConcurrentHashMap<>();
        // Success is reported at once with an empty payload; no SDK completion callback is awaited
        // on this path.
        OnInitSuccess("");
    }

    /**
     * True when no live listener holds this interstitial ID. That is the case if the ID was never
     * registered, if a terminal callback removed it, or if its listener was garbage collected. A
     * registered ID stays blocked after its ad loads, until a close or a show failure removes it.
     */
    private boolean canLoadInterstitialInstance(@NonNull final String instanceId) {
        boolean canLoad = false;
        WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
        if (weakReference == null) {
            canLoad = true;
        } else if (weakReference.get() == null) {
            canLoad = true;
        }
        return canLoad;
    }

    /**
     * Same rule as canLoadInterstitialInstance, applied to availableInstances.
     */
    private boolean canLoadRewardedVideoInstance(@NonNull final String instanceId) {
        boolean canLoad = false;
        WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
        if (weakReference == null) {
            canLoad = true;
        } else if (weakReference.get() == null) {
            canLoad = true;
        }
        return canLoad;
    }

    /**
     * 加载插页广告
     */
    public void loadInterstitial(@NonNull String instanceID, @NonNull IronsourceInterListener listener) {
        // The busy check runs before the mode check, so a busy ID gets the "already loading"
        // message even in mediation mode. Both rejections reach the caller right away through
        // onAdFailedToLoad with code 0.
        if (!canLoadInterstitialInstance(instanceID)) {
            listener.onAdFailedToLoad(0, String.format("An ad is already loading for instance ID: %s", instanceID));
            return;
        }
        if (initMode == INIT_MODE_MEDIATION) {
            listener.onAdFailedToLoad(0, "模式不匹配");
            return;
        }
        // The listener is registered before the load call so that intersListener can find it when
        // the SDK reports back. The load uses the main activity from UserAppHelper, not the
        // caller's context.
        registerISInterstitialAdapter(instanceID, new WeakReference<>(listener));
        IronSource.loadISDemandOnlyInterstitial((Activity) UserAppHelper.getInstance().getMainAct(), instanceID);
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardedVideo(@NonNull final String instanceId, @NonNull final IronsourceVideoListener listener) {
        // Same order as loadInterstitial: busy check, mode check, register, then load.
        if (!canLoadRewardedVideoInstance(instanceId)) {
            listener.onAdFailedToLoad(0, String.format("An ad is already loading for instance ID: %s", instanceId));
            return;
        }
        if (initMode == INIT_MODE_MEDIATION) {
            listener.onAdFailedToLoad(0, "模式不匹配");
            return;
        }
        registerISRewardedVideoAdapter(instanceId, new WeakReference<>(listener));
        IronSource.loadISDemandOnlyRewardedVideo((Activity) UserAppHelper.getInstance().getMainAct(), instanceId);
    }

    /**
     * Shows directly, with no registration or readiness check; checking readiness is left to the
     * caller.
     */
    public void showInterstitial(@NonNull final String instanceID) {
        IronSource.showISDemandOnlyInterstitial(instanceID);
    }

    /**
     * Shows only when the listener registered for this ID is still alive and equal to the caller,
     * so one adapter cannot show an instance that another adapter loaded. In any other case the
     * caller gets onAdFailedToShow with code 0.
     */
    public void showRewardedVideo(@NonNull final String instanceId, @NonNull final IronsourceVideoListener listener) {
        WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
        if (weakReference != null && weakReference.get() != null && listener.equals(weakReference.get())) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId);
        } else {
            listener.onAdFailedToShow(0, "IronSource adapter does not have authority to show this instance.");
        }
    }

    public void saveBannerInstance(@NonNull IronSourceBannerLayout instance) {
        this.banner = instance;
    }

    public IronSourceBannerLayout getBannerInstance() {
        return banner;
    }

    public void setBannerInstanceId(@NonNull String instanceId) {
        this.mInstanceID = instanceId;
    }

    public String getBannerInstanceId() {
        return this.mInstanceID;
    }


    /**
     * Returns one of the INIT_MODE_* constants.
     */
    public int getInitMode() {
        return initMode;
    }

    public boolean isMediationMode() {
        return initMode == INIT_MODE_MEDIATION;
    }

    public boolean isDemandMode() {
        return initMode == INIT_MODE_DEMAND;
    }

    /**
     * A listener that has already been collected is not stored, so the ID stays free; the load
     * call that follows still goes ahead.
     */
    private void registerISRewardedVideoAdapter(@NonNull String instanceId, @NonNull WeakReference<IronsourceVideoListener> listener) {
        if (listener.get() == null) {
            return;
        }
        availableInstances.put(instanceId, listener);
    }

    /**
     * Same rule as registerISRewardedVideoAdapter, applied to interstitials.
     */
    private void registerISInterstitialAdapter(@NonNull String instanceId, @NonNull WeakReference<IronsourceInterListener> listener) {
        if (listener.get() == null) {
            return;
        }
        availableInterstitialInstances.put(instanceId, listener);
    }

    //设置是否child_derected设置给ironsource
    public void setChildDirected(boolean childDirected) {
        // The boolean is sent as the string "true" or "false".
        IronSource.setMetaData(CHILD_DIRECTED_DATA_KEY, Boolean.toString(childDirected));
    }

    /**
     * Takes the child-directed flag from AgeRestrictionUtils, so an age-restricted user is marked
     * child-directed.
     */
    @Override
    public void updatePrivacyStates() {
        //设置COPPA
        setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser());
    }

    /**
     * Callbacks an interstitial adapter implements. onAdFailedToLoad carries this manager's own
     * rejections from loadInterstitial; the methods that take an instanceId carry SDK events
     * forwarded by intersListener.
     */
    public interface IronsourceInterListener {
        /**
         * 插页广告加载失败
         *
         * @param code
         * @param msg
         */
        public void onAdFailedToLoad(int code, String msg);

        /**
         * 插页广告加载成功
         *
         * @param instanceId
         */
        public void onInterstitialAdReady(String instanceId);

        /**
         * 插页广告加载失败
         *
         * @param instanceId
         * @param ironSourceError
         */
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError);

        /**
         * 插页广告请求展示广告失败
         *
         * @param code
         * @param msg
         */
        public void onAdFailedToShow(int code, String msg);

        /**
         * 插页广告展示时失败
         *
         * @param instanceId
         * @param ironSourceError
         */
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError);

        /**
         * 插页广告点击
         *
         * @param instanceId
         */
        public void onInterstitialAdClicked(String instanceId);

        /**
         * 插页广告展示
         *
         * @param instanceId
         */
        public void onInterstitialAdOpened(String instanceId);

        /**
         * 插页广告关闭
         *
         * @param instanceId
         */
        public void onInterstitialAdClosed(String instanceId);
    }

    /**
     * Rewarded-video callbacks. onAdFailedToLoad and onAdFailedToShow come from the checks in
     * loadRewardedVideo and showRewardedVideo; the rest are SDK events forwarded by videoListener.
     */
    public interface IronsourceVideoListener {
        /**
         * 视频广告加载失败
         *
         * @param code
         * @param msg
         */
        public void onAdFailedToLoad(int code, String msg);

        /**
         * 视频广告请求展示广告失败
         *
         * @param code
         * @param msg
         */
        public void onAdFailedToShow(int code, String msg);

        /**
         * 视频广告加载成功
         *
         * @param instanceId
         */
        public void onRewardedVideoAdLoadSuccess(String instanceId);

        /**
         * 视频广告加载失败
         *
         * @param instanceId
         * @param ironSourceError
         */
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError);

        /**
         * 视频广告展示时失败
         *
         * @param instanceId
         * @param ironSourceError
         */
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError);

        /**
         * 视频广告关闭
         *
         * @param instanceId
         */
        public void onRewardedVideoAdClosed(String instanceId);

        /**
         * 视频广告展示
         *
         * @param instanceId
         */
        public void onRewardedVideoAdOpened(String instanceId);

        /**
         * 视频广告奖励触发
         *
         * @param instanceId
         */
        public void onRewardedVideoAdRewarded(String instanceId);

        /**
         * 视频广告点击
         *
         * @param instanceId
         */
        public void onRewardedVideoAdClicked(String instanceId);

    }

    /**
     * Shared SDK listener for all demand-only interstitials: each callback looks up the instance
     * ID and forwards the event if the adapter is still alive. Load failure, show failure and
     * close also remove the entry, which frees the ID for the next load; ready, opened and clicked
     * leave the entry in place.
     */
    ISDemandOnlyInterstitialListener intersListener = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener interstitialListener = weakReference.get();
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady(instanceId);
                }
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(final String instanceId, final IronSourceError error) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener listener = weakReference.get();
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(instanceId, error);
                }
                // The entry is removed even when the listener is already gone, which lets a new
                // load for this ID pass canLoadInterstitialInstance.
                availableInterstitialInstances.remove(instanceId);
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener interstitialListener = weakReference.get();
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdOpened(instanceId);
                }
            }
        }

        @Override
        public void onInterstitialAdClosed(final String instanceId) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener listener = weakReference.get();
                if (listener != null) {
                    listener.onInterstitialAdClosed(instanceId);
                }
                // A close ends this ID's ad; without this removal, canLoadInterstitialInstance
                // would keep rejecting new loads while the adapter is alive.
                availableInterstitialInstances.remove(instanceId);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener listener = weakReference.get();
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(instanceId, error);
                }
                // A failed show also ends the ad, so the ID is freed here as on close.
                availableInterstitialInstances.remove(instanceId);
            }
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            WeakReference<IronsourceInterListener> weakReference = availableInterstitialInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceInterListener listener = weakReference.get();
                if (listener != null) {
                    listener.onInterstitialAdClicked(instanceId);
                }
            }

        }

    };

    /**
     * Rewarded-video version of intersListener with the same pattern of looking up the ID and
     * forwarding. Load failure, show failure and close remove the entry; reward, open and click
     * leave it in place.
     */
    ISDemandOnlyRewardedVideoListener videoListener = new ISDemandOnlyRewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(final String instanceId) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(final String instanceId, final IronSourceError error) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdLoadFailed(instanceId, error);
                }
                // Freeing the ID here lets the next loadRewardedVideo call for it pass the busy
                // check.
                availableInstances.remove(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdOpened(instanceId);
                }
            }

        }

        @Override
        public void onRewardedVideoAdClosed(final String instanceId) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(instanceId);
                }
                // Removal after close frees the ID and also takes away the show permission that
                // showRewardedVideo checks.
                availableInstances.remove(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(instanceId, error);
                }
                availableInstances.remove(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(instanceId);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdClicked(instanceId);
                }
            }

        }

        @Override
        public void onRewardedVideoAdRewarded(String s) {
            WeakReference<IronsourceVideoListener> weakReference = availableInstances.get(s);
            if (weakReference != null) {
                IronsourceVideoListener listener = weakReference.get();
                if (listener != null) {
                    listener.onRewardedVideoAdRewarded(s);
                }
            }
        }
    };


    //-----------------------------------------------------------mediation 聚合--------------------------------------------------------------------
    private boolean isIronsourceMediationInit = false;
    /**
     * isIronsourceMediationInit becomes true once the SDK reports init complete;
     * isIronsourceMediationIniting is true while that is pending. Together they send a caller to
     * immediate success, to the branch that starts init, or to the waiting queue.
     */
    private boolean isIronsourceMediationIniting = false;

    /**
     * Callers waiting for mediation init. It is copy-on-write so the completion loop can iterate
     * while other calls add to it, and it is cleared after everyone is notified.
     */
    private List<IronsourceJhInitListener> listenerList = new CopyOnWriteArrayList<IronsourceJhInitListener>();

    interface IronsourceJhInitListener {
        public void onInitSuccess();
    }

    /**
     * Mediation init. If demand mode holds the SDK, it returns without calling the listener.
     * Otherwise it claims mediation mode and then does one of three things. If init is done, it
     * calls the listener at once. If init has not started, it queues the listener and starts
     * IronSource.init. If init is under way, it only queues the listener. Example: three adapters
     * calling before completion lead to one SDK init and three onInitSuccess calls.
     */
    public void initIronsourceJhSDK(Context context, String appkey, IronsourceJhInitListener listener) {
        if (initMode == INIT_MODE_DEMAND) {
            log(" ironsource已经初始化 initMode " + initMode);
            // This keeps isIronsourceJhInit returning false while demand mode holds the SDK.
            isIronsourceMediationInit = false;
            return;
        }
        // Set before the state checks, so that from here on initPlatforSDK and the load methods
        // reject demand-only work.
        initMode = INIT_MODE_MEDIATION;
        if (isIronsourceMediationInit) {
            log(" ironsource聚合 已经初始化完成 ");
            if (listener != null) {
                listener.onInitSuccess();
            }
        } else if (!isIronsourceMediationIniting) {
            isIronsourceMediationIniting = true;
            if (listener != null) {
                listenerList.add(listener);
            }
            log(" ironsource聚合 开始初始化 ");
            // Registered with empty callbacks; nothing in this class reacts to these events.
            IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {

                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

                }

                @Override
                public void onAdOpened(AdInfo adInfo) {

                }

                @Override
                public void onAdClosed(AdInfo adInfo) {

                }

                @Override
                public void onAdRewarded(Placement placement, AdInfo adInfo) {

                }

                @Override
                public void onAdClicked(Placement placement, AdInfo adInfo) {

                }
            });
            // Each impression is routed by its ad-unit string to the listener registered under
            // that key. An empty ad unit, or one with no registration, is ignored.
            IronSource.addImpressionDataListener(new ImpressionDataListener() {
                @Override
                public void onImpressionSuccess(ImpressionData impressionData) {
                    log("onImpressionSuccess " + impressionData.toString());
                    String type = impressionData.getAdUnit();
                    if (!TextUtils.isEmpty(type) && impressionDataMap.containsKey(type)) {
                        CustomImpressionDataListener impressionDataListener = impressionDataMap.get(type);
                        if (impressionDataListener != null) {
                            impressionDataListener.onImpressionSuccess(impressionData);
                        }
                    }
                }
            });
            // The context is cast to Activity, so this path needs an Activity. The completion
            // callback marks init done, applies consent, notifies and clears the queued listeners,
            // then starts Ad Quality.
            IronSource.init((Activity) context, appkey, new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    log("ironsource聚合 onInitializationComplete");
                    // The flags change before listeners run, so a listener that calls
                    // initIronsourceJhSDK again takes the immediate-success branch. It is
                    // therefore not queued into a list that is about to be cleared.
                    isIronsourceMediationInit = true;
                    isIronsourceMediationIniting = false;
                    // gdpr 管理
                    boolean isLocation = GdprHelper.getInstance().isLocationEea(context);
                    boolean isPersonal = GdprHelper.getInstance().isAllowPersonalAds(context);
                    log("Ironsource GDPR是否位于欧盟：" + isLocation + " GDPR是否同意个性化广告：" + isPersonal);

                    // Same EEA-only consent rule as in initPlatforSDK, applied only after the SDK
                    // reports init complete.
                    if (isLocation) {
                        if (isPersonal) {
                            IronSource.setConsent(true);
                        } else {
                            IronSource.setConsent(false);
                        }
                    }

                    for (IronsourceJhInitListener jhsplash : listenerList) {
                        if (jhsplash != null) {
                            jhsplash.onInitSuccess();
                        }
                    }
                    // Clearing after the loop means each queued listener is called exactly once;
                    // later callers take the already-initialized branch.
                    listenerList.clear();
                    initAdQualitySDK(context, appkey);
                }
            }, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        } else {
            // Init is still running, so the listener is queued for the completion callback to
            // call.
            if (listener != null) {
                listenerList.add(listener);
            }
        }

    }

    /**
     * True only after the mediation completion callback has run; it reads false again once demand
     * mode has refused a mediation call.
     */
    public boolean isIronsourceJhInit() {
        return isIronsourceMediationInit;
    }

    /**
     * Maps an ad-unit string from ImpressionData.getAdUnit to one listener; registering the same
     * unit again replaces the earlier listener.
     */
    private ConcurrentHashMap<String, CustomImpressionDataListener> impressionDataMap = new ConcurrentHashMap<>();

    public void registerImpressionDataListener(String adType, CustomImpressionDataListener impressionDataListener) {
        impressionDataMap.put(adType, impressionDataListener);
    }

    /**
     * Per-ad-unit impression callback, called by the mediation impression listener when the unit
     * matches.
     */
    interface CustomImpressionDataListener {
        void onImpressionSuccess(ImpressionData impressionData);
    }

    //adQuality初始化
    private void initAdQualitySDK(Context context, String appkey) {
        // Starts ironSource Ad Quality with the mediation app key and the value from
        // DevicesUtils.fc() as user ID, with test mode off and only error logging. Its init
        // callbacks are empty, so success or failure has no effect here. It runs only from the
        // mediation completion callback.
        ISAdQualityConfig config = new ISAdQualityConfig.Builder()
                .setUserId(DevicesUtils.fc())
                .setTestMode(false)
                .setLogLevel(ISAdQualityLogLevel.ERROR)
                .setAdQualityInitListener(new ISAdQualityInitListener() {
                    @Override
                    public void adQualitySdkInitSuccess() {
                    }

                    @Override
                    public void adQualitySdkInitFailed(@NonNull ISAdQualityInitError initError, String s) {
                    }
                })
                .build();

        IronSourceAdQuality.getInstance().initialize(context, appkey, config);
    }
}
