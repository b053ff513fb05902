/*
 * Banner adapter that fetches and shows MBridge banners for the ad framework. startRequestAd
 * parses the config string, makes sure the SDK is initialized and calls loadAd, which builds and
 * loads an MBBannerView on the UI thread. The shared mBannerAdListener turns SDK callbacks into
 * the base class's notify calls. startShowBannerAd later attaches the loaded view, onPause and
 * onResume forward lifecycle, and onFinishClearCache detaches and releases it. ctx is cast to
 * Activity throughout, so it must be an Activity.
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

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter extends DAUBannerAdapter {
    public static final int ADPLAT_ID = 661;
    private MBBannerView mMBBannerView;
    /**
     * Static and rebuilt by log() from adPlatConfig.platformId, so the prefix carries the id of
     * whichever instance logged last rather than ADPLAT_ID.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Banner ";


    public MintegralBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight platConfig, AdCoreListener adsCallbackConfig) {
        super(rootView, ctx, adzConfig, platConfig, adsCallbackConfig);

    }

    private void log(String msg) {
        TAG = adPlatConfig.platformId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        // The view leaves rootView before it is released, and its listener is cleared before
        // release(); afterwards mMBBannerView is null, which the load-success callback checks.
        if (mBannerAdListener != null) {
            mBannerAdListener = null;
        }
        if (rootView != null && mMBBannerView != null) {
            rootView.removeView(mMBBannerView);
        }
        if (mMBBannerView != null) {
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {

        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public boolean startRequestAd() {
        //adIdVals格式: appId,appKey,unitId
        String[] adVals = adPlatConfig.adIdVals.split(",");
        // Example: "app,key,unit" yields three values and passes, while "app,key" yields two and
        // the request is refused; values past the third are ignored.
        if (adVals.length < 3)
            return false;
        String appId = adVals[0];
        String mAppKey = adVals[1];
        final String unitid = adVals[2];
        log(" unitid: " + unitid);
        // An empty appId or unitId, no context, or a finishing activity refuses the request before
        // any SDK work.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not ready yet, init is started with the full config string and no
        // listener, and this request returns false without loading anything.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        // Loading runs on the UI thread later, so true only means the load was scheduled; the
        // outcome arrives through mBannerAdListener.
        loadAd(unitid);

        return true;
    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        // The view is attached on the UI thread and only if loadAd has already created it; a
        // finishing activity skips the show.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMBBannerView != null) {
                        addAdView(mMBBannerView);
                    }
                }
            });
        }
    }

    /**
     * Creates a fresh MBBannerView on every call, replacing the field, sizes it from the screen
     * orientation and starts the load; results come back through mBannerAdListener.
     */
    private void loadAd(final String pid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Landscape means the app's screen width exceeds its height, e.g. 2340x1080 is
                // landscape and 1080x2340 is portrait.
                boolean isLandscape = CommonUtil.getScreenWidth(UserAppHelper.curApp()) > CommonUtil.getScreenHeight(UserAppHelper.curApp());
                mMBBannerView = new MBBannerView(ctx);
                RelativeLayout.LayoutParams layoutParams;
                // Landscape gets a fixed 320x50 dp box; portrait spans the parent width at 56 dp
                // high, and either way the view is centered in a RelativeLayout parent.
                if (isLandscape) {
                    layoutParams = new RelativeLayout.LayoutParams(CommonUtil.dip2px(UserAppHelper.curApp(), 320), CommonUtil.dip2px(UserAppHelper.curApp(), 50));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(UserAppHelper.curApp(), 56));
                }
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mMBBannerView.setLayoutParams(layoutParams);
                // 设置广告尺寸大小: 横屏固定320x50, 竖屏宽度取屏幕宽度
                if (isLandscape) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", pid);
                } else {
                    // In portrait the SDK size takes the screen width as reported and the height
                    // as 56 dp converted to pixels.
                    mMBBannerView.init(new BannerSize(5, BaseActivityHelper.getScreenWidth(UserAppHelper.curApp()), CommonUtil.dip2px(UserAppHelper.curApp(), 56)), "", pid);
                }
                // 不显示关闭按钮
                mMBBannerView.setAllowShowCloseBtn(false);
                // 设置切换时间
                mMBBannerView.setRefreshTime(0);
                // 设置广告状态监听
                mMBBannerView.setBannerAdListener(mBannerAdListener);
                mMBBannerView.load();
            }
        });
    }

    /**
     * Shared listener for the banner view; the load callbacks report to the framework only while
     * the request has not timed out and the activity is still alive.
     */
    BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "id: " + mBridgeIds + " onAdLoadFailed 请求失败  msg:" + errorMsg;
            log(msg);

            //加载广告失败
            notifyRequestAdFail(msg);
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // Also requires mMBBannerView, because its request id becomes the creative id and
            // onFinishClearCache may already have cleared it.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || mMBBannerView == null) {
                return;
            }
            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            //加载广告成功
            String requestId = mMBBannerView.getRequestId();
            log("creativeId:" + requestId);
            setCreativeId(requestId);
            notifyRequestAdSuccess();
        }

        // The impression callback is where the banner counts as shown for the framework.
        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==onLogImpression==");
            //showed
            notifyShowAd();
        }

        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==onLeaveApp==");
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdClicked 点击广告");
            //clicked
            notifyClickAd();
        }

        // A banner close is passed on as the ad being closed.
        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdDismissed 关闭广告");
            //closed
            notifyCloseAd();
        }
    };


}
