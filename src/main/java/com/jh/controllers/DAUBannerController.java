/*
 * Runs one banner ad slot. It builds a BannerClickLayout container and has the superclass's
 * waterfall and bidding logic request ads. Adapters report back through the AdCoreListener
 * callbacks, which this class passes on to the host's BannerAdListener2. Adapters are built by
 * reflection with the container and this controller as their listener, so onShowAd can swap in the
 * new adapter and finish the old one. Refresh of the cached banner runs as tasks on the inherited
 * bannerExecutor, which pause, resume and close switch on and off. Both show methods call close()
 * first, so each showing starts from an empty container and a reset cache task.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonUtil;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUBannerAdapter;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import AdCallbacks.AdCoreListener;
import AdCallbacks.BannerAdListener2;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;
import com.jh.view.BannerClickLayout;

import java.lang.reflect.Constructor;
import java.util.List;

public class DAUBannerController extends DAUWaterFallController implements AdCoreListener {

    String bannerTag = "DAUBannerController";
    Context context;
    BannerClickLayout bannerView;

    BannerAdListener2 listener;

    /**
     * True between show() and close(); resume() restarts the cached banner only while it holds.
     */
    private volatile boolean isCanShowBanner = false;
    /**
     * Makes load() run once per controller; nothing in this class resets it, so later load()
     * calls, even after close(), return at the guard.
     */
    private boolean isLoad = false;

    // -1: not started, 0: paused, 1: running
    int bannerState = -1;

    /**
     * Order matters: AdType, config.sign and the adapters list for "banner" are set before
     * super.init, because init builds the platform-id maps from adapters; bidding setup and the
     * request timer come after.
     */
    public DAUBannerController(RewardAdzConfig config, Context context, BannerAdListener2 listener) {
        this.config = config;
        this.context = context;
        this.listener = listener;
        AdType = "banner";
        config.sign = AdType;
        adapters = (List) AdsController.getInstance().getAdapterClass().get(AdType);
        super.init(context);
        initBid(context);
        createBannerReqTimer();
    }

    /**
     * Returns how long a user-closed banner stays hidden. It uses the showing adapter's close time
     * if there is one, else refreshSeconds times 1000, e.g. 30 gives 30000. With no config it
     * returns 60, which the close handler raises to 60000 because it is under 15000.
     */
    private int getBannerCloseTime() {
        if (config == null) {
            return 60;
        }
        int bannerCloseTime;
        if (adapter != null) {
            DAUBannerAdapter bannerAdapter = (DAUBannerAdapter) adapter;
            bannerCloseTime = bannerAdapter.getBannerCloseTime();
        } else {
            RewardAdzConfig reConfig = (RewardAdzConfig) config;
            bannerCloseTime = (new Double(reConfig.refreshSeconds * 1000.0)).intValue();
        }
        return bannerCloseTime;
    }

    /**
     * Builds a 20dp by 20dp close button from the ic_ad_close drawable. When the banner has no id
     * it is aligned to the parent's top-right corner, otherwise to the banner's own top and right
     * edges.
     */
    private Button getCloseButton(Context context, View bannerView) {
        int resourceId = getResourcesID(context, "drawable", "ic_ad_close");
        Drawable drawable = context.getResources().getDrawable(resourceId);
        Button button = new Button(context);
        button.setBackgroundDrawable(drawable);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(closeBtnClick);
        int sixdp = CommonUtil.dip2px(context, 20);
        int tendp = CommonUtil.dip2px(context, 20);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(sixdp, tendp);
        int layoutId = bannerView.getId();
        if (layoutId == View.NO_ID) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, View.NO_ID);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, View.NO_ID);
        } else {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, layoutId);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, layoutId);
        }
        relativeLayoutParams.setMargins(0, 0, 0, 0);
        button.setLayoutParams(relativeLayoutParams);
        return button;
    }

    /**
     * Looks the resource up by name in the app's own package; Resources.getIdentifier returns 0
     * when no such resource exists.
     */
    private int getResourcesID(Context context, String typeName, String imageName) {
        ApplicationInfo aInfo = context.getApplicationInfo();
        return context.getResources().getIdentifier(imageName, typeName, aInfo.packageName);
    }

    /**
     * Finishes and drops the adapter, then empties the container, detaches it from its parent and
     * nulls it, so that show() builds a fresh one.
     */
    @Override
    public void close() {
        AdsLog.LogD(bannerTag + "close");
        isCanShowBanner = false;
        if (adapter != null) {
            adapter.finish();
            adapter = null;
        }
        if (bannerView != null) {
            bannerView.removeAllViews();
            ViewGroup e = (ViewGroup) bannerView.getParent();
            if (e != null) {
                e.removeView(bannerView);
            }
            bannerView = null;
        }

        // Runs later on bannerExecutor, not before close returns: it stops auto refresh, forgets
        // the shown adapter and sets the request status back to LOAD.
        bannerExecutor.execute(new Runnable() {
            public void run() {
                cacheBannerAdTask.setAutoRefresh(false);
                cacheBannerAdTask.setShowAdapter(null);
                cacheBannerAdTask.setBannerRequestStatus(BannerRequestStatus.LOAD);
            }
        });
    }

    /**
     * Also drops the context, so onShowAd returns early for any adapter that reports a show after
     * this.
     */
    public void destroy() {
        close();
        context = null;
    }

    public void load() {
        AdsLog.LogD(bannerTag + "load");
        if (isLoad) {
            return;
        }
        isLoad = true;
        // Bidding is started before the waterfall load.
        startRequestBid();
        loadWfBanner();
    }

    @Override
    protected View getBannerRootView() {
        return bannerView;
    }

    /**
     * Calls the adapter class's public constructor taking (ViewGroup, Context, RewardAdzConfig,
     * PlatformWeight, AdCoreListener), passing the current container and this controller. Any
     * failure, such as a missing constructor, a constructor that throws or an object that is not a
     * DAUBannerAdapter, is printed and null is returned.
     */
    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> baseAdapterClass, PlatformWeight platformWeight) {
        Class<?>[] parameterTypes = new Class[]{ViewGroup.class, Context.class, RewardAdzConfig.class, PlatformWeight.class, AdCoreListener.class};
        DAUAdsAdapter apder = null;
        try {
            Constructor<?> construct = baseAdapterClass.getConstructor(parameterTypes);
            Object[] parameterValue = new Object[]{bannerView, context, (RewardAdzConfig) config, platformWeight, this};
            Object obj = construct.newInstance(parameterValue);
            apder = (DAUBannerAdapter) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apder;
    }

    @Override
    protected void notifyReceiveAdFailed(String msg) {
        listener.onReceiveAdFailed(msg);
    }

    /**
     * Lets the showing adapter consume the back press; returns false when nothing is showing.
     */
    public boolean onBackPressed() {
        if (adapter != null) {
            return adapter.onBackPressed();
        }
        return false;
    }

    @Override
    public void onShowAd(DAUBannerAdapter adapter) {
        AdsLog.LogD(bannerTag + "onShowAd");
        // Ignored once close() or destroy() has cleared the container or context.
        if (bannerView == null || context == null || config == null) {
            return;
        }

        // The close button is added only when the adapter asks for one and the config's showCount
        // is exactly 1.
        if (adapter != null && adapter.showCloseBtn) {
            int bannerNo = ((RewardAdzConfig) config).showCount;
            if (bannerNo == 1) {
                Button closeButton = getCloseButton(context, bannerView);
                bannerView.addView(closeButton);
            }
        }
        // The previously shown adapter is finished before the new one is stored, so the field
        // holds only the newest shown adapter.
        if (this.adapter != null) {
            this.adapter.finish();
            this.adapter = null;
        }
        this.adapter = adapter;
        listener.onShowAd();
    }

    @Override
    public void onBidPrice(DAUBannerAdapter adapter) {
        // Bid prices go to the superclass's bidding logic.
        super.notifyBidAdapterLoad(adapter);
    }

    @Override
    public void onReceiveAdSuccess(DAUBannerAdapter adapter) {
        listener.onReceiveAdSuccess();
    }

    /**
     * A failed adapter is only finished here; the host hears about failures through
     * notifyReceiveAdFailed.
     */
    @Override
    public void onReceiveAdFailed(DAUBannerAdapter adapter, String error) {
        if (adapter != null) {
            adapter.finish();
        }
    }

    @Override
    public void onClickAd(DAUBannerAdapter adapter) {
        listener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUBannerAdapter adapter) {
        listener.onCloseAd();
    }

    public void pause() {
        AdsLog.LogD(bannerTag + "pause");
        // Setting state 0 is what lets a later resume() restart the cached banner.
        bannerState = 0;
        bannerExecutor.execute(new Runnable() {
            public void run() {
                cacheBannerAdTask.setAutoRefresh(false);
            }
        });
        if (this.adapter != null) {
            this.adapter.onPause();
        }
    }

    public void resume() {
        AdsLog.LogD(bannerTag + "resume");
        // The restart needs three things: a pause while shown, and either no showing banner
        // adapter or a refresh time of at most 600000. For example, a refresh time of 700000 skips
        // the restart, but the state still becomes running and the adapter is still resumed.
        if ((adapter == null) || !(adapter instanceof DAUBannerAdapter)
                || ((DAUBannerAdapter) adapter).getBannerRefreshTime() <= 600000) {
            // Only restart the cached banner when it was paused while showing
            if (bannerState == 0 && isCanShowBanner) {
                // Clears any pending refresh task, re-enables auto refresh, then shows the cached
                // banner, all on bannerExecutor.
                bannerExecutor.execute(new Runnable() {
                    public void run() {
                        cacheBannerAdTask.removeBannerRefreshTask();
                        cacheBannerAdTask.setAutoRefresh(true);
                        showCacheBanner();
                    }
                });
            }
        }
        bannerState = 1;
        if (this.adapter != null) {
            this.adapter.onResume();
        }
    }

    /**
     * Hides and pauses the banner, then after the close time (under 15000 becomes 60000, e.g.
     * 10000 gives 60000) resumes it and makes it visible again if the container still exists. The
     * host gets onCloseAd even when there is no container.
     */
    private View.OnClickListener closeBtnClick = new View.OnClickListener() {
        public void onClick(View paramView) {
            if (null != bannerView) {
                bannerView.setVisibility(View.GONE);
                pause();
                int closeTime = getBannerCloseTime();
                if (closeTime < 15000) {
                    closeTime = 60 * 1000;
                }
                // Handler() binds to the looper of the thread handling the click, so the delayed
                // resume runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resume();
                        if (bannerView != null) {
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, closeTime);
            }
            listener.onCloseAd();
        }
    };

    /**
     * Resets through close(), makes a fresh visible container, sets the shared fbBannerRota flag,
     * allows showing and starts a request with argument 0.
     */
    public void show() {
        AdsLog.LogD(bannerTag + "show");
        close();
        if (bannerView == null) {
            bannerView = new BannerClickLayout(context);
        }
        bannerView.setVisibility(View.VISIBLE);
        AdsController.getInstance().fbBannerRota = true;
        isCanShowBanner = true;
        startRequestAd();
    }

    /**
     * Same steps as show(), but first passes isHighSeting to setHighMemorySDK.
     */
    public void show(boolean isHighSeting) {
        AdsLog.LogD(bannerTag + "show");
        setHighMemorySDK(isHighSeting);
        close();
        if (bannerView == null) {
            bannerView = new BannerClickLayout(context);
        }
        bannerView.setVisibility(View.VISIBLE);
        AdsController.getInstance().fbBannerRota = true;
        isCanShowBanner = true;
        startRequestAd();
    }

    /**
     * Null before show() and after close().
     */
    public RelativeLayout getAdView() {
        return bannerView;
    }

    /**
     * Fixes the superclass request argument at 0.
     */
    public void startRequestAd() {
        super.startRequestAd(0);
    }
}
