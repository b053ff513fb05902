package com.ixnovio.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.ixnovio.api.base.BaseView;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.utils.ApiReportManager;
import com.ixnovio.api.utils.RequestUtil;
import com.ixnovio.api.utils.VideoAdData;
import com.jh.view.IconViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-house API icon ads of a placement (pid). load() takes the placement's icon ads from the config
 * (AdsCfg.json) and tells the listener; showIconAds() lays them out in a row (through IconViewAdapter) at the
 * bottom of the activity's screen, each an icon with its title, with a close button. Each icon shown and each
 * click is told to the listener with the ad's creative id; a click also opens the ad.
 */
public class IconAdView extends FrameLayout {
    private static final String ADAPTERTYPE = "icon";
    private static final int ICON_SIZE = 120;

    private final Context ctx;
    private final int apiId;
    private final String pid;
    private final AdData listener;
    private final VolleySingleton volleySingleton;
    private final List<VideoAdData> ads = new ArrayList<>();

    public IconAdView(Context ctx, int apiId, String appId, String pid, AdData listener) {
        super(ctx);
        this.ctx = ctx;
        this.apiId = apiId;
        this.pid = pid;
        this.listener = listener;
        this.volleySingleton = VolleySingleton.getInstance(ctx.getApplicationContext());
    }

    public void load() {
        ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_request, ADAPTERTYPE, apiId, pid);
        ConfigRootBean config = apiId == BaseView.API_ID_INHOUSE ? AdsConfigManager.getInstance().getConfig(ctx) : null;
        List<VideoAdData> list = config == null ? new ArrayList<VideoAdData>() : config.getAds(pid, ADAPTERTYPE);
        if (list.isEmpty()) {
            String msg = config == null ? "api config not loaded" : "no icon ad for " + pid;
            ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_handle_data_fail, ADAPTERTYPE, apiId, pid,
                    ApiReportManager.OtherException_Type, msg);
            listener.onRecieveFailed(this, msg);
            return;
        }
        ads.clear();
        ads.addAll(list);
        ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_handle_data_success, ADAPTERTYPE, apiId, pid);
        listener.onRecieveSuccess(this, new ArrayList<>(ads));
    }

    /** Shows the loaded icons at the bottom of the activity's content; does nothing without ads or activity. */
    public void showIconAds() {
        if (ads.isEmpty() || !(ctx instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) ctx).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        removeAllViews();
        List<View> items = new ArrayList<>();
        for (VideoAdData ad : ads) {
            items.add(itemView(ad));
        }
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        IconViewAdapter adapter = new IconViewAdapter(items);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            IconViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            row.addView(holder.itemView);
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(ctx);
        close.setText("\u00D7");
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeIcons();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        for (VideoAdData ad : ads) {
            listener.onShowIconView(ad.getId());
        }
        ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_adapter_show, ADAPTERTYPE, apiId, pid);
    }

    private View itemView(final VideoAdData ad) {
        LinearLayout item = new LinearLayout(ctx);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = RequestUtil.changeDensity(ctx, ICON_SIZE);
        final ImageView iv = new ImageView(ctx);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(iv, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(ctx);
        title.setText(ad.getTitle());
        title.setTextSize(11);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.parseColor("#333333"));
        item.addView(title, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickIconView(ad.getId());
                BaseView.openAd(ctx, ad);
            }
        });
        loadIcon(ad, iv);
        return item;
    }

    /** The icon image: the shipped file for offline ads, else fetched; the tile keeps its title alone without. */
    private void loadIcon(VideoAdData ad, final ImageView iv) {
        if (ad.getDbtApiResponse()) {
            File file = BaseView.getApiFile(ad.getIcon());
            if (file != null) {
                iv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            return;
        }
        if (TextUtils.isEmpty(ad.getIconUrl())) {
            return;
        }
        volleySingleton.addToRequestQueue(new ImageRequest(ad.getIconUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                iv.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    private void closeIcons() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        listener.onClosedAd(this);
    }
}
