/*
 * Turns a server-side bid into a playable interstitial video for the shared video-adapter
 * contract. preLoadBid builds the bid request from the configured id list, onBidResult stores the
 * returned payload and reports its price, startRequestAd loads the creative from that payload on
 * the UI thread, and startShowAd plays it. The shared listener turns SDK load, show and close
 * events into notify calls, and canReportVideoComplete decides whether a close counts as a
 * completed, rewarded view. The calls must run in that order, because the unit id and the payload
 * are only set by the earlier steps.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsLog;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class MintegralS2SVideoIntersAdapter extends DAUVideoAdapter {
    /**
     * 广告平台配置id
     */
    public static final int ADPLAT_S2S_ID = 240;
    /**
     * Written both in the UI-thread runnable of startShowAd and in the listener callbacks, so it
     * is volatile to make each write visible to the other side.
     */
    private volatile boolean canReportVideoComplete = false;//广告展示后置为true，关闭时据此回调奖励

    private BidResponseParser resultBidder;
    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;
    /**
     * Bid payload from onBidResult; startRequestAd loads only when it is non-empty.
     */
    private String mPayload;
    /**
     * Set by preLoadBid from positions 0 and 2 of adIdVals; startRequestAd reads mUnitid, so it
     * needs a prior preLoadBid.
     */
    private String mAppid;
    private String mUnitid;

    public MintegralS2SVideoIntersAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback adLoadCallback) {
        super(context, adzConfig, adPlatConfig, adLoadCallback);
    }

    private void log(String msg) {
        // The tag is rebuilt on every call from the current platformId.
        String TAG = adPlatConfig.platformId + "------Mintegral S2S Inters To Video ";
        AdsLog.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
            return true;
        }
        return false;
    }


    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        // Kept so that receiveBidResult can later read the notify and loss URLs of this bid.
        this.resultBidder = resultBidder;
        mPayload = this.resultBidder.getPayload();
        notifyBidPrice(this.resultBidder.getCpm());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (interstitialListener != null) {
            interstitialListener = null;
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        String result = adPlatConfig.adIdVals;
        // split drops trailing empty strings, so "a,b,c" gives three parts, while "a,b," gives two
        // and the method returns null.
        String[] idVals = result.split(",");
        if (idVals.length < 3) {
            return null;
        }
        mAppid = idVals[0];
        mUnitid = idVals[2];
        // The cast assumes ctx is an Activity; any other Context would throw here.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // When the SDK is not initialized yet, this starts init without a listener and skips this
        // round; a later preLoadBid after init can go on to bid.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer uid from BidManager is sent as the seat id of the request.
        String buyeruid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyeruid);
        // The app id goes in as the template id and the unit id as the notify URL; the platform id
        // is passed through PriceFormatter as the ad type.
        return new BidInfoBean().setTemplateId(mAppid).setNotifyUrl(mUnitid).setPlacementId(PriceFormatter.format(15)).setAdType(PriceFormatter.format(adPlatConfig.platformId)).setStatus(1).setSeatId(buyeruid).setMarkup("MAL_16.5.91").setSdkVersion(adzConfig.adzCode).setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String winUrl, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, winUrl, extra);
        // Without an earlier bid result only the base class handles the outcome, and no win or
        // loss URL is sent.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), secondPrice, winUrl);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built for each request, replacing the previous one, with an
                // empty first id and the unit id from preLoadBid.
                mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
                // Without a payload the handler is created but nothing is loaded.
                if (!TextUtils.isEmpty(mPayload) && mbBidInterstitialVideoHandler != null) {
                    mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                }
            }
        });
        // Returns true as soon as the load is posted; the real outcome arrives through the
        // listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before showing, so a close that is not preceded by onAdShow grants no
                // reward.
                canReportVideoComplete = false;

                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });
    }

    private NewInterstitialListener interstitialListener = (new NewInterstitialListener() {
        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log("onLoadCampaignSuccess:" + ids);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds adInfo) {
            log("onResourceLoadSuccess 请求成功" + adInfo);
            // A resource callback counts as success only if the handler also reports the bid
            // ready; its request id becomes the creative id.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds adInfo, String s) {
            log("id: " + adInfo + "onResourceLoadFail 请求失败 errorCode :" + s);
            notifyRequestAdFail(s);
        }

        @Override
        public void onAdShow(MBridgeIds adInfo) {
            log("id: " + adInfo + " onAdShow 展示广告");
            // Marks that the ad was really shown, which onAdClose needs before it grants the
            // reward.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds adInfo, String s) {
            log("id: " + adInfo + " onShowFail 展示失败" + s);
            canReportVideoComplete = false;
            notifyShowAdError(0, s);
        }

        @Override
        public void onAdClicked(MBridgeIds adInfo) {
            log(" onAdClicked 点击广告" + adInfo);
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds adInfo, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + adInfo);
            // The reward is given on close whenever a show happened, whatever the play length;
            // rewardInfo is not read.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        // These remaining callbacks only log and change no state.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete" + mBridgeIds);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }
    });
}
