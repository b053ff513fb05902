/*
 * Shows a URL taken from the launching intent in a CustomWebView, inside a layout built in code
 * with an optional title bar and a generated error page that offers a retry. onCreate sets up the
 * window, root layout and title bar, reads the intent, then loads the page. CustomWebView reports
 * title changes, page events, SSL problems and errors back through the WebViewCallback methods.
 * The reloading and loadFailed flags, shared by reload, loadWebViewError and onPageFinished,
 * decide when a finished load may remove the error page. A JsBridge registered as "FeedBackAct"
 * lets page scripts get the app name, report statistics, show toasts and close the activity.
 */
package com.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LogUtil;
import com.wedobest.dl.R;

import java.util.HashMap;
import java.util.Map;

import bridge.JsBridgeListener;
import bridge.WebViewCallback;
import js.JsBridgeWrapper;
import web.CustomWebView;

public class BaseWebViewActivity extends Activity implements WebViewCallback {
    static final String TAG = "BaseWebViewActivity";

    /**
     * Intent extra keys read by parseIntent; a missing HIDE_TITLE_KEY counts as false, so the
     * title bar is shown by default.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String HIDE_TITLE_KEY = "hideTitle";

    protected String url;
    protected String title;
    /**
     * Read in initViews, after parseIntent has set it, to decide whether the title bar is built.
     */
    protected boolean showTitle = true;
    /**
     * reloading is set by reload and cleared in onPageFinished; loadFailed is set by
     * loadWebViewError and cleared by reload, so a finish event that follows a failure leaves the
     * error page up.
     */
    protected boolean reloading, loadFailed;

    protected CustomWebView webView;
    protected TextView titleView;

    /**
     * Captured in initViews; it sizes the title text area and the retry button.
     */
    private int screenWidth;
    private LinearLayout rootLayout;
    private RelativeLayout webContainer;
    /**
     * Holds the attached error page, or null once removeErrorView has detached it.
     */
    private RelativeLayout errorView;

    // WebView加载的时候一般不往里添加任何header，除非有些网页需要添加
    protected Map<String, String> headers = new HashMap<>();

    /**
     * Titles that are null or end in .html/.htm are blanked, and a blank page title falls back to
     * the intent title when one exists. E.g. page title "index.html" with intent title "Help"
     * shows "Help", "News" shows "News", and null with no intent title shows "". titleView is null
     * when the bar is hidden, hence the checks.
     */
    @Override
    public void updateTitle(String title) {
        // 以.html/.htm结尾的标题视为无效
        if (title == null || title.endsWith(".html") || title.endsWith(".htm")) {
            title = "";
        }
        // 网页标题为空时显示传入的标题
        if (!TextUtils.isEmpty(this.title) && title.isEmpty()) {
            if (null != titleView) {
                titleView.setText(this.title);
            }
        } else {
            if (null != titleView) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void onPageStarted(final String url) {
    }

    /**
     * Only a finish that follows a retry, with no error reported in between, removes the error
     * page and shows the web container again; a normal first load never touches the error view.
     */
    @Override
    public void onPageFinished(final String url) {
        if (reloading && !loadFailed) {
            // 去掉错误页面
            removeErrorView();
            if (null != webContainer) {
                webContainer.setVisibility(View.VISIBLE);
            }
            reloading = false;
        }
    }

    @Override
    public void onError() {
        loadWebViewError();
    }

    @Override
    public void showFileChooserCallback(ValueCallback<Uri[]> mFilePathCallback) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showAlert(String message) {
        UserAppHelper.showToast(BaseWebViewActivity.this, message);
    }

    /**
     * Each navigation handed over by the web view is loaded in the same view with the shared
     * headers, so headers added for the first page also go with followed links.
     */
    @Override
    public void overrideUrlLoading(WebView view, String url) {
        view.loadUrl(url, headers);
    }

    /**
     * Methods that page scripts call through JsBridgeWrapper; the ones that touch the UI are
     * posted with runOnUiThread so they run on the main thread whatever thread the call arrives
     * on.
     */
    public static class JsBridge implements JsBridgeListener {

        private Activity activity;

        public JsBridge(Activity act) {
            this.activity = act;
        }

        /**
         * js调用此方法获取应用名字
         */
        @Override
        public String getAppName() {
            String appName = CommonUtil.getAppName(activity.getApplicationContext());
            LogUtil.log(TAG, "jsCallMobileGetAppName == " + appName);
            return appName;
        }

        /**
         * js上报统计的接口
         */
        @Override
        public void reportStatistic(String eventName, String statisticParams) {
            // A null or empty parameter string is replaced by "{}", so the reporter always
            // receives a JSON object string.
            StatisticReporter.reportEvent(eventName, TextUtils.isEmpty(statisticParams) ? "{}" : statisticParams, 1);
        }

        /**
         * 关闭当前页面
         */
        @Override
        public void finishActivity() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @Override
        public void showToast(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Overridable so subclasses can expose a different bridge; loadWebView registers whatever this
     * returns under the name "FeedBackAct".
     */
    protected JsBridgeWrapper createJsBridge() {
        return new JsBridgeWrapper(new JsBridge(this));
    }

    /**
     * With no web view the activity closes. While a page is still loading, back only stops the
     * load (e.g. progress 60 stops loading and the activity stays). Once loaded, it steps back in
     * history when possible and otherwise closes.
     */
    private void goBack() {
        if (null == webView) {
            finish();
        } else {
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because loading adds views to the rootLayout that
        // initRootView creates.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Back is handled on key up and consumed, so goBack, not the default behaviour, decides
     * between stopping, going back in history or finishing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The handler is cancelled rather than allowed to proceed, so a page with a certificate error
     * is not loaded and the error page appears instead.
     */
    @Override
    public void onSslError(SslErrorHandler mHandler) {
        // 证书错误时不继续加载，展示失败界面
        mHandler.cancel();
        loadWebViewError();
    }

    /**
     * Order matters: window flags are set before content, the root layout exists before the title
     * bar is added to it, and parseIntent fills showTitle and title before they are read.
     */
    private void initViews() {
        initWindow();
        initRootView();
        parseIntent();
        screenWidth = BaseActivityHelper.getScreenWidth(this);
        if (showTitle) {
            initTitleBar();
        }
    }

    /**
     * Only an attached error view is detached and cleared; one without a parent is left as it is.
     */
    private void removeErrorView() {
        if (null != errorView && null != errorView.getParent()) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
            errorView = null;
        }
    }

    /**
     * Pins fontScale to 1 so text ignores the system font-size setting. The current
     * configuration's scale is set to 1, resources come from a configuration context built from
     * it, and scaledDensity is reset to density (e.g. density 3.0 gives scaledDensity 3.0 even
     * with a 1.3 system scale). At the default scale the original resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();

        // 禁止 APP 字体大小随系统字体修改而改变
        if (config.fontScale != 1f) {//非默认值
            config.fontScale = 1f;
            Context configurationContext = createConfigurationContext(config);
            res = configurationContext.getResources();
            metrics.scaledDensity = metrics.density * config.fontScale;
        }
        return res;
    }

    /**
     * Marks a retry and clears the failure flag, then restores the intent title. An existing web
     * view reloads in place, and onPageFinished later removes the error page. Without a web view,
     * a fresh load is tried only when the network is up and a URL exists, and a failed creation
     * shows the error page again; otherwise the current page stays as it is.
     */
    protected void reload() {
        LogUtil.log(TAG, "点击刷新....>");
        reloading = true;
        loadFailed = false;
        if (null != titleView) {
            titleView.setText(title);
        }
        if (null != webView) {
            webView.reload();
        } else {
            if (NetworkUtil.isNetworkAvailable(this) && !TextUtils.isEmpty(url)) {
                if (!loadWebView(url)) {
                    showErrorPage();
                }
            }
        }
    }

    /**
     * Builds the error page in the root layout after removing any earlier one. A zero-size view
     * centred in the page anchors the layout; the retry button sits 60dp below it and the image
     * directly above the button. The ids let the BELOW and ABOVE rules refer to those views. The
     * button is 53% of screen width at a 4.2:1 ratio, e.g. a 1080px-wide screen gives a 572×136px
     * button.
     */
    @SuppressLint("ResourceType")
    protected void showErrorPage() {
        LogUtil.log(TAG, "展示失败界面....>" + url);
        removeErrorView();
        errorView = new RelativeLayout(this);
        errorView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
        rootLayout.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View viewDesign = new View(this);
        int designId = 7;
        viewDesign.setId(designId);
        RelativeLayout.LayoutParams designParam = new RelativeLayout.LayoutParams(0, 0);
        designParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        errorView.addView(viewDesign, designParam);

        TextView mTvRefresh = new TextView(this);
        mTvRefresh.setText(getResources().getString(R.string.try_again));
        mTvRefresh.setBackgroundResource(R.drawable.bg_button_reload);
        mTvRefresh.setTextSize(16);
        mTvRefresh.setGravity(Gravity.CENTER);
        mTvRefresh.setTextColor(Color.parseColor("#3875F6"));
        mTvRefresh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        int refreshTvId = 8;
        mTvRefresh.setId(refreshTvId);

        int btmWidth = (int) (screenWidth * 0.53f);
        int btmHeight = (int) (btmWidth / 4.2f);
        RelativeLayout.LayoutParams errorBtmParam = new RelativeLayout.LayoutParams(btmWidth, btmHeight);
        errorBtmParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorBtmParam.addRule(RelativeLayout.BELOW, viewDesign.getId());
        errorBtmParam.setMargins(0, CommonUtil.dip2px(this, 60f), 0, 0);
        errorView.addView(mTvRefresh, errorBtmParam);

        ImageView errorImageView = new ImageView(this);
        errorImageView.setImageDrawable(getResources().getDrawable(R.drawable.common_ic_net_error2));
        RelativeLayout.LayoutParams errorNetParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorNetParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorNetParam.addRule(RelativeLayout.ABOVE, mTvRefresh.getId());
        errorNetParam.setMargins(0, 0, 0, -40);
        errorImageView.setId(6);
        errorView.addView(errorImageView, errorNetParam);

        mTvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * Builds a white header with a back button that runs the same goBack logic as the hardware
     * key, and a single-line, ellipsized title 60% of screen width centred in it. titleView is
     * only assigned here, so it stays null when the bar is hidden.
     */
    private void initTitleBar() {
        ViewGroup.LayoutParams mHeaderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout mHeader = new RelativeLayout(this);
        mHeader.setBackgroundColor(Color.WHITE);
        rootLayout.addView(mHeader, mHeaderParams);

        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        ImageView backBtn = new ImageView(this);
        backBtn.setBackgroundResource(R.drawable.btn_back);
        mHeader.addView(backBtn, backBtnParams);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        RelativeLayout.LayoutParams mTitleParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.6), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        titleView = new TextView(this);
        titleView.setText(title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        titleView.getPaint().setFakeBoldText(true);
        mHeader.addView(titleView, mTitleParams);
    }

    private void initRootView() {
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(0xf3, 0xf3, 0xf3));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears translucent bars and lets the window draw a white status bar and a light grey
     * navigation bar.
     */
    private void initWindow() {
        int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // 移除状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏的颜色
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.rgb(0xf5, 0xf5, 0xf5));
        // setSystemUiVisibility sets the whole flag set rather than adding to it, so this call
        // replaces the layout flags set just above. From API 23 the light-status-bar flag gives
        // dark icons on the white bar.
        if (version >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Overridable so subclasses can read more extras; missing extras leave url and title null.
     */
    protected void parseIntent() {
        url = getIntent().getStringExtra(URL_KEY);
        title = getIntent().getStringExtra(TITLE_KEY);
        //是否隐藏title
        showTitle = !getIntent().getBooleanExtra(HIDE_TITLE_KEY, false);

        LogUtil.log(TAG, "mUrl:" + url
                + ", mTitle:" + title
                + ", showTitle:" + showTitle);
    }

    /**
     * Adds a fresh container, creates the web view, starts loading with the shared headers,
     * registers the bridge and the callback, then lays an 80px-high top image over the container's
     * top edge. If creating the web view throws AndroidRuntimeException, the partly built
     * container is removed and false is returned so that callers show the error page.
     */
    protected boolean loadWebView(String url) {
        // 创建WebView可能抛出AndroidRuntimeException
        try {
            LogUtil.log(TAG, "开始展示界面....>" + url);
            removeErrorView();
            webContainer = new RelativeLayout(this);
            rootLayout.addView(webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView = new CustomWebView(this);
            webView.loadUrl(url, headers);
            webView.addJavascriptInterface(createJsBridge(),"FeedBackAct");
            webView.setCallback(this);
            webContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.img_top);
            webContainer.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
            return true;
        } catch (AndroidRuntimeException e) {
            LogUtil.log(TAG, "网页创建失败");
            rootLayout.removeView(webContainer);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets loadFailed so a later onPageFinished keeps the error page, and hides the web container
     * instead of removing it so that reload can reuse the same view.
     */
    public void loadWebViewError() {
        UserAppHelper.LogD(TAG, "展示网页请求失败");
        loadFailed = true;
        webContainer.setVisibility(View.GONE);
        showErrorPage();
    }

    protected void loadUrlOrShowError() {
        // The error page is shown without loading when the URL is empty, when a URL starting with
        // "http" is requested with no network, or when creating the web view fails; other URLs are
        // loaded even offline.
        if (TextUtils.isEmpty(url) || (!NetworkUtil.isNetworkAvailable(this) && url.startsWith("http")) || !loadWebView(url)) {
            showErrorPage();
        }
    }

    protected void initData() {
        // The default start-up path; subclasses can override it to load something else.
        loadUrlOrShowError();
    }
}
