/*
 * Shows one in-house ad at a time inside rootView, which the subclass places in the layout. load()
 * picks ads of the placement in round-robin order through nextIndex and sends each by its adType
 * to a drawing path. Image and GIF media arrive asynchronously through Volley, or from a shipped
 * file for offline ads, and every path that lacks its media falls back to doTxt. Every outcome
 * ends in setAdStatus, which reports the event, calls the listener and, on success, schedules the
 * next load. The destroyed flag, set once by onDestroy, makes late callbacks and timers do
 * nothing.
 */
package com.ixnovio.api.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.utils.PriceFormatter;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.ixnovio.api.gif.GifRequest;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.utils.AdLogger;
import com.ixnovio.api.utils.ApiReportManager;
import com.ixnovio.api.utils.VideoAdData;

import java.io.File;
import java.net.URL;
import java.util.List;

import apifile.ApiConfigZip;
import apifile.ApiFileDir;

/**
 * An in-house API ad view. load() takes the next ad of its placement (pid) and kind from the config that
 * AdsConfigManager read (AdsCfg.json), draws it by its adType through the subclass (image, image with text,
 * text, GIF or HTML) and tells the listener (AdData) through setAdStatus. A touch opens the ad's deep link or
 * its click URL; the close button removes the view. With rotation on, the next ad of the placement loads
 * ROTATE_MS after each success.
 */
public abstract class BaseView extends RelativeLayout {
    /** The API id of the in-house ad server; other API ids have no ads here. */
    public static final int API_ID_INHOUSE = 21;
    /**
     * 30,000 ms, so with rotation on a new ad is loaded 30 seconds after each successful draw.
     */
    private static final long ROTATE_MS = 30000;

    public enum AdStatus {
        RequestSuccess, RequestFail
    }

    public enum CloseButtomType {
        CLOSEBUTTONTYPE_HIDDEN, CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW
    }

    protected Context ctx;
    protected RelativeLayout rootView;
    /** The ad on show; null until load() found one. */
    protected VideoAdData data;
    protected VolleySingleton volleySingleton;
    protected final String adapterType;
    protected final int apiId;
    protected final String appId;
    protected final String pid;

    /**
     * Set to null by onDestroy, so every use checks for null first.
     */
    private AdData listener;
    /**
     * Bound to the main looper so rotateRunnable runs on the UI thread; load, closeAd and
     * onDestroy remove it, so at most one rotation is pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean rotate = false;
    private boolean destroyed = false;
    /**
     * True only after a successful draw; onAttachedToWindow reports a display only while it is
     * set.
     */
    private boolean succeeded = false;
    /**
     * Round-robin counter over the placement's ads; it is never reset, so each load moves on to
     * the next ad.
     */
    private int nextIndex = 0;
    /**
     * Kept so the previous WebView can be destroyed when a new HTML ad replaces it, or when the
     * view is destroyed.
     */
    private WebView webView;

    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger lifting counts as a click, so one tap gives one click and not one
            // per move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onClicked(BaseView.this);
                }
                openAd(ctx, data);
            }
            // Returning true consumes every event of the touch, which is what lets ACTION_UP reach
            // this listener at all.
            return true;
        }
    };

    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public BaseView(Context c, String adapterType, int apiId, String appId, String pid, AdData listener) {
        super(c);
        this.ctx = c;
        this.adapterType = adapterType;
        this.apiId = apiId;
        this.appId = appId;
        this.pid = pid;
        this.listener = listener;
        this.volleySingleton = VolleySingleton.getInstance(c.getApplicationContext());
        this.rootView = new RelativeLayout(c);
        addRootView(rootView);
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    /** Loads the next ad of the placement and draws it. */
    public void load() {
        if (destroyed) {
            return;
        }
        // A manual load cancels the pending rotation, so two timers never run side by side.
        handler.removeCallbacks(rotateRunnable);
        // Cleared so that attaching the view during a new load does not report the previous ad as
        // displayed.
        succeeded = false;
        report(ApiReportManager.api_ad_request);
        if (apiId != API_ID_INHOUSE) {
            setAdStatus(AdStatus.RequestFail, "no ads for api " + apiId);
            return;
        }
        ConfigRootBean config = AdsConfigManager.getInstance().getConfig(ctx);
        if (config == null) {
            setAdStatus(AdStatus.RequestFail, "api config not loaded");
            return;
        }
        // getAds returns an empty list rather than null, so the isEmpty check covers a placement
        // that has no ads.
        List<VideoAdData> ads = config.getAds(pid, adapterType);
        if (ads.isEmpty()) {
            setAdStatus(AdStatus.RequestFail, "no ad for " + adapterType + " " + pid);
            return;
        }
        // With three ads, successive loads use indices 0, 1, 2, 0, and so on.
        data = ads.get(nextIndex % ads.size());
        nextIndex++;
        report(ApiReportManager.api_ad_handle_data);
        // A null adType is mapped to "" because a switch on a null String throws; "" falls through
        // to the text path.
        String type = data.getAdType() == null ? "" : data.getAdType();
        switch (type) {
            case "img":
                loadBitmap(data.getImgUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // A missing or undecodable image still ends in an ad, drawn as text.
                        if (response == null) {
                            doTxt();
                        } else {
                            addImages(response);
                        }
                    }
                });
                break;
            case "img_txt":
                // No bitmap is passed here; load reports nothing on this path, so the listener
                // hears only what doImageTxt itself reports.
                doImageTxt(null);
                break;
            case "gif":
                doGif();
                break;
            case "html":
                doHtml();
                break;
            default:
                doTxt();
                break;
        }
    }

    /** The bitmap of an ad image: the shipped file for offline ads, else fetched; null when there is none. */
    private void loadBitmap(String url, final Response.Listener<Bitmap> done) {
        if (TextUtils.isEmpty(url)) {
            done.onResponse(null);
            return;
        }
        // Offline ads read their media from the shipped directory; decodeFile gives null for a
        // missing or unreadable file, which the caller turns into text.
        if (data.getDbtApiResponse()) {
            File file = getApiFile(url);
            done.onResponse(file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        // Volley treats a maximum width and height of 0 as no limit, so the image is not
        // downscaled; RGB_565 halves the memory of ARGB_8888.
        volleySingleton.addToRequestQueue(new ImageRequest(url, done, 0, 0, ImageView.ScaleType.FIT_XY,
                Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is turned into a null bitmap so that the caller's single
                        // listener handles both failure and success.
                        AdLogger.LogW(adapterType, "image failed: " + error.getMessage());
                        done.onResponse(null);
                    }
                }));
    }

    private void doGif() {
        final String url = data.getImgUrl();
        if (TextUtils.isEmpty(url)) {
            doTxt();
            return;
        }
        volleySingleton.addToRequestQueue(new GifRequest(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // Without usable GIF params from the subclass, or after onDestroy, the ad falls
                // back to text.
                RelativeLayout.LayoutParams params = response == null ? null : getGifParams(response);
                if (params == null || destroyed) {
                    doTxt();
                    return;
                }
                // The GIF's first frame is shown.
                ImageView iv = new ImageView(ctx);
                iv.setImageBitmap(BitmapFactory.decodeByteArray(response, 0, response.length));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The fixed id 100 is what the close button's and logo's alignment rules point at
                // through anchor.getId().
                iv.setId(100);
                // The previous ad is cleared first, and the labels are added after the image so
                // that RelativeLayout draws them above it.
                rootView.removeAllViews();
                rootView.addView(iv, params);
                addAdsFont();
                addCloseButton(iv);
                iv.setOnTouchListener(onTouchListener);
                setAdStatus(AdStatus.RequestSuccess);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doTxt();
            }
        }));
    }

    private void doHtml() {
        if (TextUtils.isEmpty(data.getHtml())) {
            doTxt();
            return;
        }
        WebView web = new WebView(ctx);
        // A null base URL loads the markup as inline data; no page URL is fetched.
        web.loadDataWithBaseURL(null, data.getHtml(), "text/html", "utf-8", null);
        web.setOnTouchListener(onTouchListener);
        web.setId(100);
        rootView.removeAllViews();
        // The old WebView is destroyed only after it has been removed from rootView.
        if (webView != null) {
            webView.destroy();
        }
        webView = web;
        rootView.addView(web, getHtmlLayoutParams());
        addAdsFont();
        addCloseButton(web);
        setAdStatus(AdStatus.RequestSuccess);
    }

    public void setAdStatus(AdStatus status) {
        setAdStatus(status, "");
    }

    public void setAdStatus(AdStatus status, String msg) {
        if (destroyed) {
            return;
        }
        // A failure schedules no rotation, so after a failed load rotation stops until load is
        // called again.
        if (status == AdStatus.RequestSuccess) {
            succeeded = true;
            report(ApiReportManager.api_ad_handle_data_success);
            if (listener != null) {
                // The listener gets the creative id of the ad that was drawn, or "" if none was
                // chosen.
                listener.onRecieveSuccess(this, data != null ? data.getId() : "");
            }
            if (rotate) {
                handler.postDelayed(rotateRunnable, ROTATE_MS);
            }
        } else {
            AdLogger.LogD(adapterType, "fail: " + msg);
            // Failures carry their message and OtherException_Type, whereas other events are
            // reported with only the action.
            ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_handle_data_fail, adapterType, apiId, pid,
                    ApiReportManager.OtherException_Type, msg);
            if (listener != null) {
                listener.onRecieveFailed(this, msg);
            }
        }
    }

    /** The advertiser's name (the ad's subhead), at the bottom right of the anchor or of the view. */
    protected void addLogo(View anchor) {
        if (data == null || TextUtils.isEmpty(data.getSubhead())) {
            return;
        }
        TextView tv = label(data.getSubhead());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (anchor != null) {
            p.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
            p.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
        } else {
            // -1 is RelativeLayout.TRUE, which pins the label to the view's corner when there is
            // no anchor.
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        }
        rootView.addView(tv, p);
    }

    /** The "Ad" label at the top left. */
    protected void addAdsFont() {
        TextView tv = label("Ad");
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rootView.addView(tv, p);
    }

    /** The close button at the top right of the anchor (or of the view), unless the subclass hides it. */
    protected void addCloseButton(View anchor) {
        if (getCloseButtomType() == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN) {
            return;
        }
        TextView close = label("\u00D7");
        close.setTextSize(16);
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (anchor != null) {
            p.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
            p.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        }
        rootView.addView(close, p);
    }

    private TextView label(String text) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(10);
        tv.setTextColor(Color.WHITE);
        // Half-transparent black (alpha 0x80 is 128 of 255) keeps the white text readable over any
        // image.
        tv.setBackgroundColor(Color.parseColor("#80000000"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(6, 0, 6, 0);
        return tv;
    }

    /** Removes the ad from its parent and tells the listener it was closed. */
    protected void closeAd() {
        // Stops rotation first, so a closed view does not load another ad later.
        handler.removeCallbacks(rotateRunnable);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onClosedAd(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach after a success, so reattaching the same ad reports it as displayed
        // again.
        if (succeeded && listener != null) {
            listener.onDisplayed(this);
        }
    }

    /** Stops rotation and drops the ad and the listener; the view tells nothing afterwards. */
    public void onDestroy() {
        // Set first, so any image, GIF or timer callback that is still pending returns early.
        destroyed = true;
        handler.removeCallbacks(rotateRunnable);
        listener = null;
        rootView.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private void report(int action) {
        ApiReportManager.getInstance().reportEvent(action, adapterType, apiId, pid);
    }

    /** The shipped file of an offline ad's media URL (named after the URL's path without "/", "?" and ":"). */
    public static File getApiFile(String url) {
        String dir = ApiFileDir.getDir(ApiConfigZip.API_DIR, false);
        if (dir == null || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String name = new URL(url).getPath().replaceAll("[/?:]", "").trim();
            File file = new File(dir, name);
            return file.isFile() ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens an ad's target: its deep link when one opens, else its click URL ("atu" of urlAction). */
    public static void openAd(Context ctx, VideoAdData ad) {
        if (ctx == null || ad == null) {
            return;
        }
        String deepLink = ad.getAdDeepLink();
        // Spaces are removed before parsing; if no app handles the deep link, the click URL is
        // tried instead.
        if (!TextUtils.isEmpty(deepLink) && startView(ctx, deepLink.replaceAll(" ", ""))) {
            return;
        }
        String url = ad.getUrlAction() == null ? null : PriceFormatter.getString(ad.getUrlAction().get("atu"), null);
        if (!TextUtils.isEmpty(url)) {
            startView(ctx, url.replaceAll(" ", ""));
        }
    }

    private static boolean startView(Context ctx, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AdLogger.LogW("open", "no app for " + uri);
            return false;
        }
    }

    protected abstract void addRootView(RelativeLayout root);

    protected abstract void addIcon(Bitmap bitmap);

    /** The image drawn; the subclass calls this last (with null) to report success. */
    protected void addImages(Bitmap bitmap) {
        setAdStatus(AdStatus.RequestSuccess);
    }

    protected abstract void addText(View lastView, String title, String txt);

    /**
     * load passes null here, so the subclass fetches its own image and must call setAdStatus
     * itself.
     */
    protected abstract void doImageTxt(Bitmap bitmap);

    /**
     * The shared fallback of every media path that fails; it must report its own result through
     * setAdStatus.
     */
    protected abstract void doTxt();

    protected abstract CloseButtomType getCloseButtomType();

    /**
     * Returning null makes doGif fall back to doTxt.
     */
    protected abstract RelativeLayout.LayoutParams getGifParams(byte[] gifCache);

    protected abstract RelativeLayout.LayoutParams getHtmlLayoutParams();
}
