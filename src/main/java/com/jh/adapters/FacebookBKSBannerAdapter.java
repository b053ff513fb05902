/*
 * Wraps a bidding banner from the com.facebook.ads SDK in the DAUBannerAdapter flow. preLoadBid
 * runs first: it takes the placement id from the config, checks SDK setup and the bidder token,
 * and returns the BidInfoBean for the auction, or null to sit it out. onBidResult keeps the won
 * payload and reports its CPM. startRequestAd then loads an AdView with that placement id and
 * payload, so both earlier steps must have run. startShowBannerAd attaches the view to rootView on
 * the UI thread, and onFinishClearCache detaches and destroys it.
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

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.ads.utils.AdsLog;
import com.common.common.utils.PriceFormatter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBKSBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_BKS_ID = 737;
    /**
     * Created anew in each startRequestAd and set back to null by onFinishClearCache; both the
     * show and clear paths check it for null.
     */
    private AdView mFacebookBanner;

    /**
     * Set only in preLoadBid, after the id-count and SDK checks pass, and read by startRequestAd.
     */
    private String mPlacementId;
    private BidResponseParser resultBidder;
    /**
     * Payload of the won bid, empty until onBidResult; it goes both into the AdView constructor
     * and into withBid.
     */
    private String bidPayLoad = "";

    public FacebookBKSBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight platformWeight, AdCoreListener coreListener) {
        super(rootView, ctx, adzConfig, platformWeight, coreListener);
    }

    private void log(String msg){
        String logTag = adPlatConfig.platformId + "------Facebook BKS Banner ";
        AdsLog.LogDByDebug(logTag + msg);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The stored payload is what startRequestAd later loads, so the bid result must arrive
        // before the request starts.
        this.bidPayLoad = this.resultBidder.getPayload();
        notifyBidPrice(this.resultBidder.getCpm());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    rootView.removeView(mFacebookBanner);
                }
                if (mFacebookBanner != null) {
                    mFacebookBanner.destroy();
                    mFacebookBanner = null;
                }
            }
        });
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return null;
        }

        String spaceIds = adPlatConfig.adIdVals;
        String[] spaceIdArray = spaceIds.split(",");
        // adIdVals needs at least two comma-separated entries, though only the first is used here:
        // "123_456,abc" passes and yields placement "123_456", while "123_456" alone returns null.
        if (spaceIdArray.length < 2) {
            return null;
        }

        if (!FacebookInitManager.getInstance().isInit()){
            log(" sdk no Init");
            // Starts SDK setup and skips this auction; a later preLoadBid can bid once isInit
            // reports true.
            FacebookInitManager.getInstance().initSDK(ctx, "" , null);
            return null;
        }

        mPlacementId = spaceIdArray[0];
        // part of the placement id before the first '_'
        String appId = mPlacementId.split( "_")[0];
        String seat = FacebookInitManager.getInstance().getFaceBookToken(ctx);
        if (TextUtils.isEmpty(seat)){
            log(" no Token");
            return  null;
        }


        // This local hides the field: the request carries "facebook_" plus the platform id
        // (platform 12 gives "facebook_12"), while the field keeps the server payload from
        // onBidResult.
        String bidPayLoad = "facebook_" + adPlatConfig.platformId;
        return new BidInfoBean().setBidPayload(bidPayLoad)
                .setPlacementId(PriceFormatter.convertPlatId(adPlatConfig.platformId))
                .setTemplateId(appId).setNotifyUrl(mPlacementId).setSeatId(seat).setStatus(0)
                .setFlags(adzConfig.adzType).setAdzTag("FB Ad Impression");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        try {
            // Any exception while building or loading is printed and the method still returns
            // true; results otherwise arrive through adListener.
            mFacebookBanner = new AdView(ctx, mPlacementId, bidPayLoad);
            mFacebookBanner.loadAd(mFacebookBanner.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .withBid(bidPayLoad)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private AdListener adListener=new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Results after a timeout or once the activity is finishing are dropped, so the base
            // adapter hears nothing late.
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onError:" + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log(" onLoggingImpression");
            // Shown is reported from the SDK's impression callback, not from attaching the view in
            // startShowBannerAd.
            notifyShowAd();
        }

    };

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return ;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rootView != null && mFacebookBanner != null){
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // Clears whatever rootView held before, then adds the banner full width,
                    // content height, centred.
                    rootView.removeAllViews();
                    rootView.addView(mFacebookBanner, layoutParams);
                }
            }
        });
    }
}
