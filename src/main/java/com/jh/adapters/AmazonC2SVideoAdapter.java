/*
 * Runs an Amazon interstitial as a video ad in two stages. preLoadBid asks Amazon for a bid and
 * reports its price asynchronously, then startRequestAd fetches the creative for that bid and
 * startShowAd displays it. The bid callback stores bidInfo, which the later fetch reads, so the
 * fetch depends on a successful bid arriving first. The listener turns Amazon display events into
 * the base adapter's notify calls. isLoad, which isLoaded returns, is set only when the creative
 * has loaded. Each SDK step casts ctx to Activity and runs on its UI thread.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import app.bid.parse.BidInfoBean;
import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.ads.utils.AdsLog;

public class AmazonC2SVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_C2S_ID = 872;
    /**
     * True only between onAdLoaded and the next preLoadBid or cache clear.
     */
    private boolean isLoad = false;
    private DTBAdInterstitial adView;
    /**
     * Set by a successful bid response and passed to fetchAd; it keeps the value from the last
     * success.
     */
    private String bidInfo;

    public AmazonC2SVideoAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight platformWeight, AdLoadCallback adCoreListener) {
        super(context, adzConfig, platformWeight, adCoreListener);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Amazon C2S video " + "-" + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The flag is cleared at once, while the view reference is dropped later on the UI thread.
        isLoad = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView = null;
                }
            }
        });
    }

    @Override
    protected BidInfoBean preLoadBid() {
        // A new bid round invalidates any creative loaded earlier.
        isLoad = false;
        log(" preLoadBid");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        String pid = adPlatConfig.adIdVals;
        // adIdVals is "first,second": "a,b" gives the SDK id "a" and the slot "b", while "a" alone
        // has no slot and yields null.
        String[] ids = pid.split(",");
        if (ids.length < 2)
            return null;

        String amazonPid = ids[1];

        AmazonInitManager.getInstance().initSDK(ctx, ids[0], null);
        DTBAdRequest adLoader = new DTBAdRequest();
        DTBAdSize.DTBInterstitialAdSize dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(amazonPid);
        adLoader.setSizes(dtbAdSize);
        // loadAd is asynchronous, so the price reaches the base class through notifyBidPrice after
        // this method has already returned.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                log(" onFailure");
                // A failed bid is reported as price 0.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse adResponse) {
                log(" onSuccess");
                double pricePoint = AmazonInitManager.getPrice(SDKUtilities.getPricePoint(adResponse));
                bidInfo = SDKUtilities.getBidInfo(adResponse);
                String crid = adResponse.getCrid();
                log("creativeId:" + crid);
                setCreativeId(crid);
                // Scaled down by 1000, so a converted price of 2500 is reported as 2.5.
                notifyBidPrice(pricePoint / 1000);
            }
        });
        // Empty placeholder; the actual price is delivered by the callback above.
        return new BidInfoBean();
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread with the shared listener; fetchAd uses the bidInfo from
                // the last successful bid.
                adView = new DTBAdInterstitial(ctx, listener);
                adView.fetchAd(bidInfo);
            }
        });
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
                // Does nothing if startRequestAd never created a view or the cache was cleared.
                if (adView != null) {
                    adView.show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume");
    }

    @Override
    public boolean isLoaded() {
        return isLoad;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    private DTBAdInterstitialListener listener = new DTBAdInterstitialListener() {
        @Override
        public void onAdLoaded(View view) {
            log(" onAdLoaded ");
            // Marks the ad ready for isLoaded before telling the base class that the request
            // succeeded.
            isLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLeftApplication(View view) {
            log(" onAdLeftApplication ");
            // Clicks are counted when the user leaves the app; onAdClicked below only logs.
            notifyClickAd();
        }

        @Override
        public void onAdFailed(View view) {
            log(" onAdFailed ");
            notifyRequestAdFail("");
        }

        @Override
        public void onAdClosed(View view) {
            log(" onAdClosed ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdOpen(View view) {
            log(" onAdOpen ");
        }

        @Override
        public void onAdError(View view) {
            DTBAdInterstitialListener.super.onAdError(view);
        }

        @Override
        public void onAdClicked(View view) {
            log(" onAdClicked ");
        }

        @Override
        public void onImpressionFired(View view) {
            log(" onImpressionFired ");
            // The impression, not onAdOpen, marks the video as started.
            notifyVideoStarted();
        }

        @Override
        public void onVideoCompleted(View view) {
            log(" onVideoCompleted");
            notifyVideoCompleted();
            // Completion always grants the reward, with an empty reward string.
            notifyVideoRewarded("");
        }
    };
}
