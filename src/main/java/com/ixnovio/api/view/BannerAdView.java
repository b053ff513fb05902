/*
 * Shows a banner ad inside a root RelativeLayout as a scaled image, as an icon with text, or as
 * text only, stepping down from one form to the next when the current one does not fit or fails.
 * addImages hands narrow images in portrait to doImageTxt, which downloads the icon through
 * Volley. The icon callbacks then call addIcon, or fall back to doTxt when the icon is missing.
 * Both addIcon and doTxt end in addText, which lays out the text, adds the logo, ad label and
 * close button, and reports the ad status. All paths share rootView, ctx and data from the base
 * class, and ctx is cast to Activity, so it must be one.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixnovio.api.base.BaseView;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.utils.AdLogger;
import com.ixnovio.api.utils.BannerSize;
import com.ixnovio.api.utils.ImageUtils;
import com.ixnovio.api.utils.RequestUtil;

public class BannerAdView extends BaseView {
	private static final String ADAPTERTYPE = "ban";
	private boolean showClose = false;
	/**
	 * Receives the icon requested in doImageTxt; a null bitmap drops to the text-only ad, and a
	 * finishing Activity stops all view work.
	 */
	private Response.Listener<Bitmap> doIconSuccess = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap response) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			if (response == null) {
				AdLogger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.");
				doTxt();
				return;
			}
			addIcon(response);
		}
	};
	/**
	 * Any Volley error on the icon request also drops to the text-only ad.
	 */
	private Response.ErrorListener doIconFail = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			AdLogger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理." + "请求错误:" + error.getMessage());
			doTxt();
		}
	};

	public BannerAdView(Context c, int adUnitSize, String publisherId,
			String adUnitId, AdData response) {
		super(c, ADAPTERTYPE, adUnitSize, publisherId, adUnitId, response);
	}

	/**
	 * Adds one bold text of up to two lines, cut with an ellipsis, placed right of lastView by its
	 * id, so lastView needs an id. A null lastView means a text-only ad, so the root is cleared
	 * first.
	 */
	@SuppressWarnings("deprecation")
	private void setTextOnlyOneLine(View lastView, String txt) {
		// TextView
		TextView tv = new TextView(ctx);
		tv.setText(txt);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.getPaint().setFakeBoldText(true);// 设置加粗
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setMaxLines(2);
		tv.setTextColor(Color.parseColor("#333333"));// 设置字体颜色
		int lastViewId = -1;
		if (lastView != null)
			lastViewId = lastView.getId();
		else
			rootView.removeAllViews();

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (lastViewId != -1)
			tvParams.addRule(RelativeLayout.RIGHT_OF, lastViewId);
		// -1 is RelativeLayout.TRUE, used for rules that take no anchor.
		tvParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);// 垂直居中
		tvParams.setMargins(15, 2, 0, 0);
		rootView.addView(tv, tvParams);
	}

	/**
	 * Puts the title at the top and the description at the bottom, each on one line, both right of
	 * lastView when given; a null lastView clears the root as in setTextOnlyOneLine.
	 */
	private void setTextTwoLine(View lastView, String title, String txt) {
		// title

		TextView titleTv = new TextView(ctx);
		titleTv.setText(title);
		titleTv.setTextSize(16);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.getPaint().setFakeBoldText(true);// 设置加粗
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setSingleLine();
		titleTv.setTextColor(Color.parseColor("#333333"));// 设置字体颜色
		// txt

		TextView txtTv = new TextView(ctx);
		txtTv.setTextSize(12);
		if (txt == null || txt.length() == 0)
			txt = title;// 如果描述信息为空则使用标题

		txtTv.setText(txt);
		txtTv.setGravity(Gravity.CENTER_VERTICAL);
		txtTv.setEllipsize(TextUtils.TruncateAt.END);
		txtTv.setSingleLine();
		txtTv.setTextColor(Color.parseColor("#333333"));// 设置字体颜色
		int lastViewId = -1;
		if (lastView != null)
			lastViewId = lastView.getId();
		else
			rootView.removeAllViews();

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (lastViewId != -1)
			tvParams.addRule(RelativeLayout.RIGHT_OF, lastViewId);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);// 顶部对齐
		tvParams.setMargins(15, 2, 0, 0);
		RelativeLayout.LayoutParams tvParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (lastViewId != -1)
			tvParams2.addRule(RelativeLayout.RIGHT_OF, lastViewId);
		tvParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);// 底部对齐
		tvParams2.setMargins(15, 0, 0, 2);
		rootView.addView(titleTv, tvParams);
		rootView.addView(txtTv, tvParams2);
	}

	/**
	 * Resizes the icon with ImageUtils.resizeImage, converts its size with changeDensity, pins it
	 * left, then puts the text beside it and makes the whole root touchable.
	 */
	@Override
	protected void addIcon(Bitmap bitmap) {
		Bitmap bitmaps = ImageUtils.resizeImage(ctx, bitmap, 100);
		int width = bitmaps.getWidth();
		int height = bitmaps.getHeight();
		AdLogger.LogD(ADAPTERTYPE, "图文广告获取成功,开始填充图文广告");
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(
				RequestUtil.changeDensity(ctx, width),
				RequestUtil.changeDensity(ctx, height));
		ivParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);// 水平居中
		ivParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		ivParam.setMargins(10, 0, 0, 0);
		ImageView iv = new ImageView(ctx);
		iv.setImageBitmap(bitmaps);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// addText places the text RIGHT_OF this id, so it must be set before addText runs.
		iv.setId(100);
		iv.setPadding(0, 0, 0, 0);
		rootView.addView(iv, ivParam);
		addText(iv, data.getTitle(), data.getText());
		rootView.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Clears the root and sizes the image with getBannerSize. In portrait, a banner no wider than
	 * half the screen becomes an image-text ad instead, for example a width of 500 on a 1080-wide
	 * screen, since 500 <= 540. In landscape this check is skipped.
	 */
	@Override
	protected void addImages(Bitmap bitmap) {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		rootView.removeAllViews();
		final int imgWidth = bitmap.getWidth();
		final int imgHeight = bitmap.getHeight();
		// 尝试转成Banner合适的宽度
		BannerSize bannerSize = ImageUtils.getBannerSize(ctx, imgWidth, imgHeight);
		// 竖屏下图片宽度不超过屏幕一半时转为图文广告
		if (RequestUtil.getDeviceSceenWidth(ctx) < RequestUtil.getDeviceSceenHeight(ctx)) {
			if (bannerSize.width <= RequestUtil.getDeviceSceenWidth(ctx) / 2) {
				AdLogger.LogD(ADAPTERTYPE, String.format("当前Banner图片宽高:(%d, %d), 不适合作为Banenr, 转为图文广告处理。",
						Integer.valueOf(imgWidth), Integer.valueOf(imgHeight)));
				// The type is changed before doImageTxt(null), which downloads the icon instead of
				// reusing this bitmap.
				data.setAdType("img_txt");
				doImageTxt(null);
				return;
			}
		}
		
		AdLogger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(
				bannerSize.width, bannerSize.height);
		ivParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ivParam.setMargins(0, 0, 0, 0);
		ImageView iv = new ImageView(ctx);
		iv.setImageBitmap(bitmap);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setId(100);
		iv.setPadding(0, 0, 0, 0);
		rootView.addView(iv, ivParam);
		// The logo is added only when getDbtApiResponse is false.
		if(data.getDbtApiResponse() == false){
			this.addLogo(iv);
		}
		this.addAdsFont();
		this.addCloseButton(iv);
		iv.setOnTouchListener(onTouchListener);
		super.addImages(null);
	}

	/**
	 * A view can have only one parent, so rootView is detached from any earlier one before it is
	 * added here at full width and a height of 100 converted by changeDensity.
	 */
	@Override
	protected void addRootView(RelativeLayout root) {
		if (rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RequestUtil.changeDensity(ctx, 100));
		addView(rootView, rootParams);
	}

	/**
	 * With both title and text empty, nothing is drawn and RequestFail is set. With one empty, the
	 * other is shown on one line. The two-line layout is reached only when both are non-empty.
	 * Success is set only after the logo, label, close button and white background are in place.
	 */
	@Override
	protected void addText(View lastView, String title, String txt) {
		if ((title == null || title.length() == 0)
				&& (txt == null || txt.length() == 0)) {
			setAdStatus(AdStatus.RequestFail, "文本(图文)广告请求错误,文本内容为空");
			return;
		}
		if ((title == null || title.length() == 0) && txt != null
				&& txt.length() > 0)
			setTextOnlyOneLine(lastView, txt);
		else if (title != null && title.length() > 0
				&& (txt == null || txt.length() == 0))
			setTextOnlyOneLine(lastView, title);
		else
			setTextTwoLine(lastView, title, txt);
		addLogo(null);
		addAdsFont();
		addCloseButton(null);
		rootView.setBackgroundColor(Color.WHITE);
		setAdStatus(AdStatus.RequestSuccess);
	}

	@Override
	protected void doImageTxt(Bitmap bitmap) {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		rootView.removeAllViews();
		AdLogger.LogD(ADAPTERTYPE, "开始处理图文广告");
		if (bitmap == null) {
			final String iconUrl = data.getIconUrl();
			AdLogger.LogD(ADAPTERTYPE, "图文广告URL:" + iconUrl);
			final ImageRequest request = new ImageRequest(iconUrl,
					doIconSuccess, 0, 0, ImageView.ScaleType.FIT_XY,
					Bitmap.Config.RGB_565, doIconFail);
			volleySingleton.addToRequestQueue(request);
		} else
			addIcon(bitmap);
	}

	/*
	 * 处理文本广告转换操作
	 */
	@Override
	protected void doTxt() {
		AdLogger.LogD(ADAPTERTYPE, "开始处理文本广告");
		addText(null, data.getTitle(), data.getText());
		rootView.setOnTouchListener(onTouchListener);
	}

	@Override
	protected CloseButtomType getCloseButtomType() {
		if (!this.showClose) {
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}
		return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
	}

	@Override
	protected RelativeLayout.LayoutParams getGifParams(byte[] GifCache) {
		Bitmap gif = BitmapFactory.decodeByteArray(GifCache, 0,
				GifCache.length);
		if (gif == null)
			return null;
		int width = gif.getWidth();
		int height = gif.getHeight();
		AdLogger.LogD(ADAPTERTYPE, "width : " + width + " height : " + height);
		BannerSize bannerSize = ImageUtils.getBannerSize(ctx, width, height);
		RelativeLayout.LayoutParams gifParam = new RelativeLayout.LayoutParams(
				bannerSize.width, bannerSize.height);
		gifParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		gifParam.setMargins(0, 0, 0, 0);
		return gifParam;
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		int screen_width = RequestUtil.getDeviceSceenWidth(ctx);
		int screen_height = RequestUtil.getDeviceSceenHeight(ctx);
		int webView_width = screen_width;
		if (screen_width > screen_height) {
			webView_width = RequestUtil.changeDensity(ctx, 720);
		}
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				webView_width, RequestUtil.changeDensity(ctx, 100));
		rootParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rootParams.setMargins(0, 0, 0, 0);
		AdLogger.LogD(ADAPTERTYPE, "html webview size:" + webView_width + "-"
				+ 100);
		return rootParams;
	}

	/**
	 * Only stores the flag; getCloseButtomType reads it when asked.
	 */
	public void showClose(boolean b) {
		showClose = b;
	}
}
