/*
 * Shows a server-to-server bid banner whose creative comes inside the bid response itself, not
 * from an ad SDK. preLoadBid builds the request details from the comma-separated config.
 * onBidResult stores the parsed response and reports its CPM, and receiveBidResult sends the win
 * or loss notice using the stored parser's URLs. startRequestAd then builds either a WebView
 * banner from HTML markup or an ImageView banner from a bitmap downloaded with Volley, and
 * startShowBannerAd attaches it to rootView on the UI thread. Impression and click tracker URLs go
 * through the same Volley queue, gated by two boolean flags so each list is sent once per rendered
 * creative or per show.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserApp;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.facebook.biddingkit.bidbean.BidMediaBean;
import com.ads.utils.LogUtil;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class SmaatoS2SBannerAdapter extends DAUBannerAdapter {

    public static final int ADPLAT_S2S_ID = 886;
    /**
     * Set by onBidResult; receiveBidResult reports nothing while it is still null.
     */
    private BidResponseParser resultBidder;//竞价信息
    /**
     * Creative from the bid response; startRequestAd refuses to load without it, and the render
     * and tracking methods read its markup, URLs and tracker lists from it.
     */
    private BidMediaBean bidMediaBean;//竞价结果
    private RelativeLayout bannerLayout;
    /**
     * Volley queue holder fetched in startRequestAd; image and tracker requests are queued only
     * while it is set, and onFinishClearCache drops it.
     */
    private VolleySingleton singleton;
    /**
     * Kept so that cleanup can cancel an image download that is still in flight.
     */
    private ImageRequest mImageRequest;
    /**
     * Set by doShow and cleared by the first trackClick, so repeated clicks during one show send
     * the click trackers once.
     */
    private boolean canTrackClick; //是否可以上报点击
    /**
     * Set when a creative is rendered and cleared by the first trackShow, so each rendered
     * creative sends its impression trackers once.
     */
    private boolean canTrackShow;//是否可以上报展示

    public SmaatoS2SBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardConfig, PlatformWeight platWeight, AdCoreListener ydplatform) {
        super(viewGroup, context, rewardConfig, platWeight, ydplatform);
    }

    @Override
    public void onBidResult(BidResponseParser bidResponseParser) {
        resultBidder = bidResponseParser;
        bidMediaBean = resultBidder.getMediaBean();
        // The parser is stored before the price is reported, so the win or loss step and the
        // render step can read it and its media bean.
        notifyBidPrice(bidResponseParser.getCpm());
    }

    /**
     * 释放资源回调
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Cleanup runs on the UI thread because it detaches views; it is skipped without a context.
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerLayout != null) {
                    if (rootView != null) {
                        rootView.removeView(bannerLayout);
                    }
                    // Only HTML creatives put a WebView as the first child; destroying it frees
                    // the page, while image banners just lose their layout.
                    if (bannerLayout.getChildAt(0) instanceof WebView) {
                        ((WebView) bannerLayout.getChildAt(0)).destroy();
                    }
                    bannerLayout = null;
                }
                if (singleton != null) {
                    singleton = null;
                }
                if (mImageRequest != null) {
                    mImageRequest.cancel();
                    mImageRequest = null;
                }
            }
        });
    }

    @Override
    protected BidInfoBean preLoadBid() {//返回广告平台的相关信息
        log(" prLoadBid");
        // adIdVals needs at least two comma-separated entries: the template id first, then the
        // notify URL. For example "a,b" gives template a and notify URL b. With fewer entries no
        // bid info is returned.
        String ids[] = adPlatConfig.adIdVals.split(",");
        if (ids.length >= 2) {
            String templateId = ids[0];
            String notifyUrl = ids[1];
            return new BidInfoBean()
                    .setTemplateId(templateId)
                    .setNotifyUrl(notifyUrl)
                    .setPlacementId(PriceFormatter.encode(31))
                    .setAdType(PriceFormatter.encode(adPlatConfig.platformId))//平台ID
                    .setSdkVersion(adzConfig.adzCode)
                    .setFlags(adzConfig.adzType);
        } else {
            return null;
        }
    }

    /**
     * 竞价结果回调
     */
    @Override
    public void receiveBidResult(boolean isSuccess, double secondaryPrice, final String failUrl, Map<String, Object> winTrackInfo) {
        // The base class handles the result first; without a stored bid response there are no
        // notify or loss URLs to report.
        super.receiveBidResult(isSuccess, secondaryPrice, failUrl, winTrackInfo);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isSuccess,resultBidder.getNotifyUrl(),resultBidder.getLossUrl() ,secondaryPrice,failUrl);
    }

    /* 请求广告   */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // Fails at once when the activity is gone or no creative was received; rendering runs
        // later on the UI thread, so true only means the load has started.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (bidMediaBean == null) {
            return false;
        }

        singleton = VolleySingleton.getInstance(UserApp.curApp());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mediaType = bidMediaBean.getMediaType();
                // 1：网页素材，2：图片素材
                switch (mediaType) {
                    case 1:
                        renderWebiewBanner();
                        break;
                    case 2:
                        renderImageBanner();
                        break;
                }
            }
        });
        return true;
    }

    //开始展示广告
    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShow();
            }
        });

    }

    private void log(String msg) {
        String tag = adPlatConfig.platformId + "------Smaato S2S banner ";
        LogUtil.LogDByDebug(tag + msg);
    }


    //开始渲染Webview
    private void renderWebiewBanner() {
        String mediaContent = bidMediaBean.getMediaContent();

        // Empty markup is reported as a failed load.
        if (!TextUtils.isEmpty(mediaContent)) {
            WebView webView = new WebView(ctx);
            // WebView隐藏滚动条
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            WebSettings webSetting = webView.getSettings();

            // 支持javaScript脚本
            webSetting.setJavaScriptEnabled(true);
            //   WebView的缓存模式
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSetting.setDefaultTextEncodingName("utf-8");

            //   WebViews是否支持DOM storage API。
            webSetting.setDomStorageEnabled(true);

            // Mixed content, image loading and autoplay are allowed so the creative's resources
            // and media load inside the page without user action.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSetting.setLoadsImagesAutomatically(true);
            webSetting.setBlockNetworkImage(false);
            webSetting.setLoadWithOverviewMode(true);

            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setMediaPlaybackRequiresUserGesture(false);

            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            webView.setWebViewClient(new WebViewClient() {


                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    log("onReceivedSslError " + error.toString());
                    super.onReceivedSslError(view, handler, error);
                }

                //当点击广告时回调
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    log(" shouldOverrideUrlLoading Url " + url);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        doClick(uri);
                    }
                    return true;
                }


                //在页面加载完毕时调用
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

            });

            bannerLayout = new RelativeLayout(ctx);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 320), CommonUtil.dip2px(ctx, 50));
            bannerLayout.addView(webView, layoutParams);
            webView.loadDataWithBaseURL(null, mediaContent, "text/html", "utf-8", null);
            // Success is reported as soon as the markup is handed to the WebView, not when the
            // page finishes loading; canTrackShow arms the impression trackers for the next show.
            canTrackShow = true;
            notifyRequestAdSuccess();
            log(" webView");
        } else {
            notifyRequestAdFail("");
        }


    }

    //开始渲染Image
    private void renderImageBanner() {
        final String imgUrl = bidMediaBean.getImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {

            // Max width and height of 0 ask Volley for the bitmap at full size; RGB_565 drops
            // alpha to use two bytes per pixel.
            mImageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if (response != null) {
                        log(" onResponse 请求图片成功");
                        initImageBannerView(response, bidMediaBean);
                    } else {
                        log(" onResponse 请求图片错误");
                        notifyRequestAdFail("image null");
                    }
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    log(" onResponse 请求图片错误");
                    notifyRequestAdFail("image null");
                }
            });

            // Without the Volley holder the request is never queued and the load fails at once.
            if (singleton != null) {
                singleton.addToRequestQueue(mImageRequest);
            } else {
                notifyRequestAdFail("");
            }


        } else {
            notifyRequestAdFail("");
        }
    }


    private void initImageBannerView(Bitmap bitmap, final BidMediaBean bidMediaBean) {
        // Called from the Volley response listener, which Volley runs on the main thread by
        // default, so the views are built here directly.
        bannerLayout = new RelativeLayout(ctx);
        ImageView imageView = new ImageView(ctx);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" onAdClicked ");
                String ctaUrl = bidMediaBean.getCtaUrl();
                // A click on an image with no CTA URL does nothing, so neither the click nor its
                // trackers are reported.
                if (!TextUtils.isEmpty(ctaUrl)) {
                    Uri uri = Uri.parse(ctaUrl);
                    doClick(uri);
                }

            }
        });

        imageView.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 320), CommonUtil.dip2px(ctx, 50));
        bannerLayout.addView(imageView, layoutParams);
        canTrackShow = true;
        notifyRequestAdSuccess();
        log(" imageView");
    }
    

    //开始展示
    private void doShow() {
        // Clears whatever rootView held and centres the banner at 50dp high; if nothing was
        // rendered the container stays empty, but the show is still reported.
        if (rootView != null) {
            rootView.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(UserApp.curApp(), 50));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            if (bannerLayout != null) {
                bannerLayout.setLayoutParams(layoutParams);
                rootView.addView(bannerLayout);
            }
        }

        notifyShowAd();
        // Click tracking is armed only from here, so clicks before a show send no click trackers.
        canTrackClick = true;
        trackShow();

    }

    //点击事件
    private void doClick(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    uri);
            // The click is reported and tracked only after startActivity returns; if no activity
            // can open the URL, the exception is caught and nothing is reported.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (ctx != null) {
                ctx.startActivity(intent);
                notifyClickAd();
                trackClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //上报展示
    private void trackShow() {
        // trackShow runs on every show, but the flag lets the impression trackers go out only on
        // the first show after a render.
        if (canTrackShow) {
            canTrackShow = false;
            for (String tracker : bidMediaBean.getImpressiontrackers()) {
                doTrack(tracker);
            }
        }
    }

    //上报点击
    private void trackClick() {
        if (canTrackClick) {
            canTrackClick = false;
            for (String tracker : bidMediaBean.getClicktrackers()) {
                doTrack(tracker);
            }
        }
    }


    //平台自身点击上报
    private void doTrack(String url) {
        // Responses are only logged; when the queue holder is gone, for example after
        // onFinishClearCache, the tracker request is not sent.
        StringRequest trackRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(" onResponse ");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log(" onErrorResponse " + error);
            }
        });
        if (singleton != null) {
            singleton.addToRequestQueue(trackRequest);
        }
    }
}
