/*
 * Shows a myTarget 320x50 banner in the root view supplied by DAUBannerAdapter. startRequestAd
 * reads the slot id from the config, creates a MyTargetView and loads it. The listener reports
 * load, failure, show and click to the base class. startShowBannerAd attaches the view on the UI
 * thread, and onFinishClearCache removes, detaches and destroys it.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;

@Keep
public class MytargetBannerAdapter extends DAUBannerAdapter{

    private MyTargetView adView;
    public static final int ADPLAT_ID = 726;

    public MytargetBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardAdzConfig, PlatformWeight platformWeight, AdCoreListener adCoreListener) {
        super(viewGroup, context, rewardAdzConfig, platformWeight, adCoreListener);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platformId +"------Mytarget Banner "+ msg);
    }

    @Override
    public void onFinishClearCache() {

        log("onFinishClearCache");
        if (listener != null){
            listener = null;
        }

        // The view is taken out of the layout before it is destroyed, so no destroyed view stays
        // on screen.
        if (rootView != null && adView != null){
            rootView.removeView(adView);
        }

        if (adView != null) {
            adView.setListener(null);
            adView.destroy(); //kill timers
            adView = null;
        }
    }

    @Override
    public boolean startRequestAd() {

        log("广告开始");
        // The slot id is the second comma-separated entry, for example "a,123" gives 123.
        String[] strs = adPlatConfig.adIdVals.split(",");
        if (strs.length < 2){
            return false;
        }
        String mPid = strs[1];
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // Before the SDK is initialized, this call only starts init and fails the request. A later
        // request can then proceed.
        if (!MytargetInitManager.getInstance().isInit()) {
            MytargetInitManager.getInstance().initSDK(ctx,"",null);
            return false;
        }

        adView = new MyTargetView(ctx);
        // A non-numeric slot id makes parseInt throw NumberFormatException.
        adView.setSlotId(Integer.parseInt(mPid));
        adView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
        // Auto-refresh is off, so each banner comes from an explicit request.
        adView.setRefreshAd(false);
        adView.setListener(listener);
        adView.load(); //Start loading

        return true;
    }

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null){
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // -1 equals RelativeLayout.TRUE, which centers the banner in its parent.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    addAdView(adView,layoutParams);
                }
            }
        });


    }

    MyTargetView.MyTargetViewListener listener = new MyTargetView.MyTargetViewListener() {
        @Override
        public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView) {

            // Load and show results that arrive after the timeout flag is set are dropped. Clicks
            // are reported regardless.
            if (!isTimeOut){
                if (ctx == null || ((Activity) ctx).isFinishing()){
                    return;
                }
                String msg = "onError:" + iAdLoadingError.getMessage();
                log(msg);
                notifyRequestAdFail(msg);
            }
        }

        @Override
        public void onLoad(@NonNull MyTargetView myTargetView) {

            if (!isTimeOut){
                // A load that finishes after onFinishClearCache has nulled adView is not reported
                // as success.
                if (ctx == null || ((Activity) ctx).isFinishing() || adView == null){
                    return;
                }

                log("onLoad");
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onShow(@NonNull MyTargetView myTargetView) {
            if (!isTimeOut){
                if (ctx == null || ((Activity) ctx).isFinishing()){
                    return;
                }

                log("onShow");
                notifyShowAd();
            }
        }

        @Override
        public void onClick(@NonNull MyTargetView myTargetView) {
            log("onClick");
            notifyClickAd();
        }
    };
}
