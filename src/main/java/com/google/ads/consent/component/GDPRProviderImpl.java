/*
 * Decides how GDPR consent is gathered and answers consent queries for the rest of the app. When
 * the online flag allows it and the manifest carries an AdMob application ID, every call is handed
 * to UmpHelper. Otherwise a request first learns whether the user is in the EEA. Then a chain of
 * custom dialog pages (1→2→3, or 4 alone, or 3 alone from the game) records the choices in
 * GDPRStateSingleton and reports a numeric status to the stored launcher or game delegate. The
 * flags, delegates and parsed online config are kept in fields shared by the entry points and the
 * page callbacks.
 */
package com.google.ads.consent.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import com.common.game.UserGameHelper;
import com.common.gdpr.ui.customAlert.AbstractGdprPage;
import com.common.gdpr.ui.customAlert.GdprBasePage;
import com.common.gdpr.ui.customAlert.GdprPage1;
import com.common.gdpr.ui.customAlert.GdprPage2;
import com.common.gdpr.ui.customAlert.GdprPage3;
import com.common.gdpr.ui.customAlert.GdprPage4;
import com.common.route.privacy.GDPRDelegate;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.GDPRHelper;
import com.google.ads.consent.GDPRStateSingleton;
import com.google.ads.consent.UmpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import browser.WebPageLauncher;

import com.common.gdpr.ui.customAlert.SdkData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import policy.ConfigStore;

public class GDPRProviderImpl implements GDPRProvider {
    /**
     * These event names mirror the values logToStatistic writes; the event name there is the
     * literal "new_gdpr_dialog", which equals EVENT_GDPR_DIALOG_EVENT.
     */
    public static final String EVENT_ID = "GDPRProviderImpl";
    public static final String EVENT_GDPR_DIALOG_EVENT = "new_gdpr_dialog";
    public static final String EVENT_KEY_DLG = "gdpr_dlg";
    public static final String EVENT_KEY_EEA = "gdpr_eea";
    public static final String EVENT_KEY_RESULT = "gdpr_result";
    public static final String EVENT_VALUE_RESULT_AGREE = "agree";
    public static final String EVENT_VALUE_RESULT_DISAGREE = "disagree";
    public static final String EVENT_VALUE_DLG_NAME_LAUNCHER = "launcher";
    /**
     * Written into requestType_For_Upload by showGDPRInApp and uploaded with every statistic event
     * so game-initiated dialogs can be told apart from launcher ones.
     */
    private static final String REQUEST_TYPE_GAME = "FROM_APP_INNER";
    private static final String REQUEST_TYPE_LAUNCHER = "FROM_LAUNCHER";
    public static final String ONLINE_CONFIG_UMP = "use_ump_gdpr";

    /**
     * -1 = not read yet; 0 = UMP disabled by online config.
     */
    private int umpConfig = -1;
    /**
     * Cached together with umpConfig on the first isUseUmp call and never re-read; true until
     * then, so UMP is not ruled out before the manifest is checked.
     */
    private boolean hasAdmobId = true;

    /**
     * Stays null until showGDPRInApp or the non-UMP branch of showGDPRInLauncher sets it, so
     * events logged before that carry a null requestType.
     */
    private String requestType_For_Upload;
    /**
     * Caller-supplied request type from showGDPRInApp, echoed back as the first argument of every
     * gameDelegate callback from page 3.
     */
    private int requestType = 0;
    /**
     * Receives the result of the in-game page 3 flow; it is overwritten on each showGDPRInApp call
     * that reaches the EEA branch.
     */
    private NewGDPRDelegate gameDelegate;
    /**
     * Assigned at the end of the non-UMP showGDPRInLauncher and read only when the user clicks in
     * pages 1–4, so it holds the most recent launcher delegate by then.
     */
    private NewGDPRDelegate launchDelegate;
    private WeakReference<Context> weakRefContext;
    /**
     * Set true when page 1 or page 4 is opened and cleared when any page saves a choice; the
     * in-game page 3 path clears it without setting it.
     */
    private boolean isShowingGDPRDG = false;
    /**
     * Null until parseOnlineParam succeeds; a missing or malformed config leaves it null, so
     * parsing is retried on the next call.
     */
    private GDPRProviderImpl.GDPRBean gdprBean;

    private static final int REQUEST_TYPE_APP_LAUNCH = 0;
    /**
     * Page identifiers and event types below are the values placed under the "page", "type" and
     * "agreeResult" keys of the statistic event.
     */
    private static final String PAGE_TYPE_1 = "1";
    private static final String PAGE_TYPE_2 = "2";
    private static final String PAGE_TYPE_3 = "3";
    private static final String PAGE_TYPE_4 = "4";
    private static final String TYPE_SHOW = "show";
    private static final String TYPE_CONFIRMATION = "confirmation";
    private static final String TYPE_GO_FORWARD = "goForward";
    private static final String TYPE_GO_BACK = "goBack";
    private static final String TYPE_ALLOW_BOTH = "TYPE_ALLOW_BOTH";
    private static final String TYPE_ALLOW_DATA_COLLECTION = "TYPE_ALLOW_DATA_COLLECTION";
    private static final String TYPE_ALLOW_PA_ONLY = "TYPE_ALLOW_PA_ONLY";
    private static final String TYPE_NOT_ALLOW_ALL = "NOT_ALLOW_BOTH";

    /**
     * Holds the four underscore-separated parts of the GDPR_Control online value in their order:
     * switcher, page, setUp, color.
     */
    static class GDPRBean {
        String switcher;
        String page;
        String setUp;
        String color;

        public GDPRBean(String switcher, String page, String setUp, String color) {
            this.switcher = switcher;
            this.page = page;
            this.setUp = setUp;
            this.color = color;
        }

        public String getColor() {
            return color;
        }

        public String getPage() {
            return page;
        }

        public String getSetUp() {
            return setUp;
        }

        public String getSwitcher() {
            return switcher;
        }
    }


    /**
     * Returns the context stored by init. It falls back to the current application's context only
     * when init was never called; if a stored reference has been cleared, this returns null
     * instead of falling back.
     */
    private Context getContext() {
        if (weakRefContext != null) {
            return weakRefContext.get();
        }
        weakRefContext = new WeakReference<>(UserAppHelper.curApp().getApplicationContext());
        return weakRefContext.get();
    }


    /**
     * Cuts the text from "pub" up to, but not including, "~". For example, "ca-app-pub-123~456"
     * gives "pub-123". When "~" is missing, or comes before "pub", the result is the empty string.
     */
    private static String getPublisherId(String appId) {
        int fIndex = appId.indexOf("pub");
        int lIndex = appId.indexOf("~");
        if (fIndex < lIndex) {
            return appId.substring(fIndex, lIndex);
        } else {
            return "";
        }
    }

    /**
     * Accepts only #RGB or #RRGGBB hex forms, so "#FFF" and "#1A2B3C" pass but "FFF" or "#FFFF"
     * are logged and replaced by the built-in default below.
     */
    private String getThemeColor() {
        if (gdprBean != null) {
            String color = gdprBean.color;
            if (TextUtils.isEmpty(color) || !color.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})$")) {
                LogUtil.log("GDPRProvider", "\u3010GDPR_Control\u3011\u3010bad\u3011color\u989c\u8272\u503c\u683c\u5f0f\u6709\u95ee\u9898\uff0c " +
                        "\u6709\u95ee\u9898\u7684\u989c\u8272 " + color);
            } else {
                LogUtil.log("GDPRProvider", "\u3010GDPR_Control\u3011color\u989c\u8272\u751f\u6548，使用在线主题颜色 " + color);
                return color;
            }
        }

        return "#4159EB";
    }

    /**
     * Parses the "GDPR_Control" online config: switcher_page_setUp_color.
     */
    private void parseOnlineParam() {
        // Parsed once per instance; later calls keep the first successful result even if the
        // online value changes.
        if (gdprBean != null) return;
        String gdprControlParam = BaseActivityHelper.getOnlineConfigParams("GDPR_Control");

        // Normalises the raw config value through PriceFormatter with a null default, so an absent
        // value lands in the empty-value branch below.
        gdprControlParam = PriceFormatter.getString(gdprControlParam, null);
        LogUtil.log("GDPRProvider", "【GDPR_Control】【RemoteConfig】" + gdprControlParam);
        if (!TextUtils.isEmpty(gdprControlParam)) {
            String[] strings = gdprControlParam.split("_");

            // Exactly four parts are required. For example, "1_2_0_#FF0000" gives switcher "1",
            // page "2", setUp "0" and color "#FF0000"; any extra underscore rejects the whole
            // value.
            if (strings.length != 4) {
                LogUtil.log("GDPRProvider", "【bad】【GDPR_Control】wrong format.");
                return;
            } else {
                gdprBean = new GDPRBean(strings[0], strings[1], strings[2], strings[3]);
                // The shared page theme colour is only replaced on a successful parse, so pages
                // keep their existing colour otherwise.
                GdprBasePage.themeColor = getThemeColor();
            }
        } else {
            LogUtil.log("GDPRProvider", "【NO】【GDPR_Control】 config.");
        }
    }

    /**
     * Launcher page 1. Choice 1 grants both collection and personalised use and reports status 12
     * to the launcher delegate; any other choice advances to page 2. The context must be an
     * Activity because of the cast.
     */
    private void showGDPRPage1(final Context ctx) {
        isShowingGDPRDG = true;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GdprPage1 page = new GdprPage1(ctx, true, true, new AbstractGdprPage.PageCallback() {
                    @Override
                    public boolean itemClick(int page, int operate) {
                        if (operate == 1) {
                            GDPRStateSingleton.getInstance().saveCollectionState(getContext(), true);
                            GDPRStateSingleton.getInstance().savePrivacyState(getContext(), true);
                            isShowingGDPRDG = false;
                            // Records that the launcher dialog has been completed, via GDPRHelper,
                            // before the delegate is told the result.
                            GDPRHelper.getInstance().saveLauncherActShowFlag(ctx);
                            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            if (launchDelegate != null) {
                                launchDelegate.onComplete(0, 12, null);
                            }
                            logToStatistic(PAGE_TYPE_1, TYPE_CONFIRMATION, TYPE_ALLOW_BOTH);
                        } else {
                            logToStatistic(PAGE_TYPE_1, TYPE_GO_FORWARD, null);
                            showGDPRPage2(ctx);
                        }
                        return true;
                    }

                    @Override
                    public void viewDismiss() {

                    }
                }, new GdprPage1.StateChangeListener() {
                    @Override
                    public void stateChange(int state, boolean sw) {
                        //用户选择了是否同意
                    }
                });
                page.show();

                logToStatistic(PAGE_TYPE_1, TYPE_SHOW, null);
            }
        });
    }

    /**
     * Opens the company's link.
     *
     * @param activity
     * @param companyName
     * @param companyUrl
     * @param privacyUrl
     */
    public static void showWebView(Activity activity, String companyName, String companyUrl, String privacyUrl) {
        // The link opens only while the activity is alive, so taps arriving during teardown are
        // ignored.
        if (activity != null && !activity.isFinishing()) {
            WebPageLauncher.open(activity, companyUrl, companyName);
        }
    }

    /**
     * Converts the consent-info update into the numeric codes read by showGDPRInLauncher: 1
     * outside the EEA, 2 inside it, and 0 when the activity has gone or the update fails. The
     * context must be an Activity.
     */
    private void startReuqest(Context context, final GDPRDelegate delegate) {
        final Activity activity = (Activity) context;

        // The publisher ID array handed to ConsentInformation is built from the pub...~ segment of
        // the application ID string.
        String publisher = getPublisherId("ca-app-pub-0000000000000000~0000000000");
        String[] publisherIds = {publisher};
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(boolean inEea) {
                LogUtil.log("GDPRProvider", "初始GDPR成功，是否为欧盟地区:" + inEea);
                if (activity != null && !activity.isFinishing()) {
                    if (!inEea) {
                        if (delegate != null)
                            delegate.onComplete(1, "非欧盟地区");
                    } else {
                        delegate.onComplete(2, "");
                    }
                } else {
                    if (delegate != null)
                        delegate.onComplete(0, "Activity 为空");
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                if (delegate != null)
                    delegate.onComplete(0, errorDescription);
            }
        });
    }

    @Override
    public boolean canCollectDataInEEA(Context ctx) {
        LogUtil.log("GDPRProvider", "call canCollectDataInEEA method ");
        boolean result = true;
        if (!isUseUmp()) {
            if (locationInEeaOrUnknown()) {
                int code = getGDPRStateCode(ctx);
                boolean limit = code == 0 || code == 2 || code == 3;
                if (limit) {
                    LogUtil.log("GDPRProvider", "不可进行数据收集初始化");
                }
                result = !limit;
            }
        }
        return result;
    }

    @Override
    public boolean canUsePrivacyDataInEEA(Context ctx) {
        LogUtil.log("GDPRProvider", "call canUsePrivacyDataInEEA method ");
        boolean result = true;
        if (!isUseUmp()) {
            if (locationInEeaOrUnknown()) {
                result = GDPRHelper.getInstance().needInitSDK(ctx);
            }
        }
        return result;
    }

    /**
     * Reads the bundled GDPR.json asset and joins its lines without separators, which is harmless
     * for JSON. An IOException from opening or reading reaches the caller, and the reader is
     * closed in every case.
     */
    public String getGDPRJson() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getContext().getAssets();
        BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("GDPR.json")));
        try {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } finally {
            bf.close();
        }

    }

    @Override
    public int getGDPRStateCode(Context ctx) {
        LogUtil.log("GDPRProvider", "call getGDPRStateCode method ");
        if (isUseUmp()) {
            return -1;
        }
        return GDPRStateSingleton.getInstance().getGDPRStateCode(ctx);
    }

    @Override
    public void init(Context appContext) {
        // Replaces any context getContext may have created lazily, so later state reads and saves
        // use this one.
        weakRefContext = new WeakReference<>(appContext);
        LogUtil.log("GDPRProvider", "call init method");
    }

    @Override
    public boolean isAllowShowPersonalAds(Context ctx) {
        LogUtil.log("GDPRProvider", "call isAllowShowPersonalAds method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().getUserConsent(ctx);
        }
        return GDPRHelper.getInstance().isAllowShowPersonalAds(ctx);
    }

    @Override
    public boolean isAlreadyAgreedGDPR() {
        LogUtil.log("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        // Reads the stored code directly without the UMP check used by getGDPRStateCode, so it
        // reflects the custom-dialog state even when UMP is active; 12 is the code saved when both
        // permissions are granted.
        return GDPRStateSingleton.getInstance().getGDPRStateCode(getContext()) == 12;
    }

    @Override
    public boolean isSatisfiedGDPREngagement() {
        LogUtil.log("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        // True when either data collection or personalised use is currently blocked for this user.
        return !canCollectDataInEEA(getContext()) || !canUsePrivacyDataInEEA(getContext());
    }


    @Override
    public boolean isShowingGDPRDialog() {
        LogUtil.log("GDPRProvider", "call isShowingGDPRDialog method ");
        return isShowingGDPRDG;
    }

    @Override
    public boolean isUseUmp() {
        // The online flag and manifest check run once; afterwards the cached pair decides. The
        // value 1 is passed to PriceFormatter.getInt as the default for the flag.
        if (umpConfig == -1) {
            String umpConfigParam = BaseActivityHelper.getOnlineConfigParams(ONLINE_CONFIG_UMP);
            umpConfig = PriceFormatter.getInt(umpConfigParam, 1);
            hasAdmobId = hasAdmobMetaData(getContext());
        }

        // UMP is used only when the flag is not 0 and an AdMob application ID was found; either
        // one failing selects the custom dialogs.
        return !(umpConfig == 0 || !hasAdmobId);
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        LogUtil.log("GDPRProvider", "call locationInEeaOrUnknown method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().isLocationInEur(getContext());
        }
        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(getContext());
    }

    /**
     * pageType：统计的页面
     * type：统计事件具体类型
     * allow：用户点击是否同意类型
     */
    void logToStatistic(String pageType, String type, String allow) {
        // The page key is always present, while type and agreeResult are left out when passed
        // null, and the event is reported with a count of 1.
        HashMap<String, Object> valueMap = new HashMap<String, Object>();
        valueMap.put("page", pageType);
        valueMap.put("requestType", requestType_For_Upload);
        if (type != null) valueMap.put("type", type);
        if (allow != null) valueMap.put("agreeResult", allow);
        StatisticReporter.onEvent("new_gdpr_dialog", valueMap, 1);
    }

    @Override
    public void showGDPRInApp(Context ctx, int requestType, String game, final NewGDPRDelegate delegate) {

        if (isUseUmp()) {
            UmpHelper.getInstance().showPrivacyOptionsForm(ctx);
        } else {
            LogUtil.log("GDPRProvider", "call showGDPRInApp method ");
            LogUtil.log("GDPRProvider", "即将开始展示GDPR弹框");
            parseOnlineParam();
            if (gdprBean != null && gdprBean.setUp.equals("1")) {
                showPrivacyLicense(ctx);
                return;
            }

            if (locationInEeaOrUnknown()) {
                //只显示page 3
                requestType_For_Upload = REQUEST_TYPE_GAME;
                // Request type and delegate must be stored before page 3 is shown, because its
                // click callback reads these fields rather than the arguments.
                this.requestType = requestType;
                this.gameDelegate = delegate;
                showGDPRPage3(ctx, game, true);
            } else {
                LogUtil.log("GDPRProvider", "未在GDPR限制区域，不弹框");
            }
        }
    }

    @Override
    public void showGDPRInLauncher(final Context ctx, final NewGDPRDelegate delegate) {
        LogUtil.log("GDPRProvider", "call showGDPRInLauncher method ");
        if (ctx == null) {
            if (delegate != null)
                delegate.onComplete(0, 0, "Context 为空");
            return;
        }

        if (isUseUmp()) {
            UmpHelper.getInstance().showGDPRInLauncher(ctx, delegate);
        } else {
            requestType_For_Upload = REQUEST_TYPE_LAUNCHER;
            // The inline comment explains that a needed request means the GDPR SDK still needs
            // initialising; without a network connection the request is skipped and status 0 is
            // returned right away.
            if (GDPRHelper.getInstance().needRequestGDPRInfo(ctx)) {//需要请求，说明需要初始化GDPR SDK
                final Context context = ctx;
                boolean netOk = NetworkUtil.isConnected(context);
                if (netOk) {
                    LogUtil.log("GDPRProvider", "开始请求GDPR");
                    startReuqest(ctx, new GDPRDelegate() {
                        @Override
                        public void onComplete(int code, String s) {
                            // Reports whether the location is in the EEA
                            UserGameHelper.isRequestLocationInEeaOrUnknownCallback(code == 2);
                            if (code == 2) {
                                boolean canShowDialog = GDPRStateSingleton.getInstance().checkCanShowDialog(context);
                                if (canShowDialog) {
                                    parseOnlineParam();// 解析参数
                                    // A switcher value of "0" in the online config suppresses the
                                    // dialog. The delegate gets status 0 once, and the early
                                    // return skips the final report below.
                                    if (gdprBean != null && gdprBean.getSwitcher().equals("0")) {
                                        LogUtil.log("GDPRProvider", "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                        if (delegate != null)
                                            delegate.onComplete(0, 0, "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                        return;
                                    }

                                    // Page value "2" selects the single-page page 4 dialog;
                                    // anything else, including a missing config, starts the page 1
                                    // → 2 → 3 chain.
                                    if (gdprBean != null && gdprBean.getPage().equals("2")) {
                                        LogUtil.log("GDPRProvider", "【GDPR_Control】page开关生效，进入GDPR样式2弹框");
                                        showGDPRPage4(context);
                                    } else {
                                        showGDPRPage1(ctx);
                                    }

                                } else {
                                    LogUtil.log("GDPRProvider", "不满足NewGDPR 弹窗条件，重置请求状态为0");
                                    // Resetting to 0 makes the final report below say no dialog
                                    // was shown even though the user is in the EEA.
                                    code = 0;
                                }

                            }
                            if (delegate != null)
                                delegate.onComplete(0, code, s);
                        }
                    });
                } else if (delegate != null) {
                    LogUtil.log("GDPRProvider", "网络连接失败，状态码 0");
                    delegate.onComplete(0, 0, "网络连接失败");
                }
            } else {
                if (delegate != null) {
                    // Here the dialog check only chooses which log line is written; the delegate
                    // gets status 1 in both cases.
                    boolean canShowDialog = GDPRStateSingleton.getInstance().checkCanShowDialog(ctx);

                    if (canShowDialog) {
                        LogUtil.log("GDPRProvider", "不需要初始化GDPR，地址不在欧盟区域");
                    } else {
                        LogUtil.log("GDPRProvider", "不需要初始化GDPR，已经初始化过GDPR");
                    }
                    delegate.onComplete(0, 1, "不需要初始化GDPR，直接返回.");
                }
            }
            // Stored after the request starts; the pages read it only when the user clicks, so
            // page callbacks see this delegate.
            launchDelegate = delegate;
        }
    }


    /**
     * Unlike the overridden no-argument version, this ignores the UMP setting and always asks
     * GDPRHelper.
     */
    public boolean locationInEeaOrUnknown(Context context) {
        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(context);
    }

    /**
     * Launcher page 2 repeats page 1's "allow both" outcome (status 12). Its other choice opens
     * page 3 in launcher mode, which passes no title and offers both options preselected.
     */
    private void showGDPRPage2(final Context ctx) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GdprPage2 page = new GdprPage2(ctx, new AbstractGdprPage.PageCallback() {
                    @Override
                    public boolean itemClick(int page, int operate) {
                        if (operate == 1) {
                            GDPRStateSingleton.getInstance().saveCollectionState(getContext(), true);
                            GDPRStateSingleton.getInstance().savePrivacyState(getContext(), true);
                            isShowingGDPRDG = false;
                            GDPRHelper.getInstance().saveLauncherActShowFlag(ctx);
                            if (launchDelegate != null) {
                                launchDelegate.onComplete(0, 12, null);
                            }
                            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            logToStatistic(PAGE_TYPE_2, TYPE_CONFIRMATION, TYPE_ALLOW_BOTH);
                        } else {
                            logToStatistic(PAGE_TYPE_2, TYPE_GO_FORWARD, null);
                            showGDPRPage3(ctx, null, false);
                        }
                        return true;
                    }

                    @Override
                    public void viewDismiss() {

                    }
                });
                page.show();

                logToStatistic(PAGE_TYPE_2, TYPE_SHOW, null);
            }
        });
    }

    /**
     * The company list comes from the companies array in GDPR.json, each entry needing
     * company_name and policy_url. If the file cannot be read or parsed, the list is empty; a
     * single bad entry is skipped on its own. enterFromGame chooses which delegate is told the
     * result and whether the go-back action returns to page 2.
     */
    private void showGDPRPage3(final Context ctx, final String title, final boolean enterFromGame) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<SdkData.SdkAdapter.SdkItem> companyData = new ArrayList<>();
                JSONArray array = null;
                try {
                    String jsonData = getGDPRJson();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    array = jsonObject.getJSONArray("companies");
                    Log.d("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (array != null) {
                    for (int position = 0; position < array.length(); position++) {
                        try {
                            JSONObject jo = (JSONObject) array.get(position);
                            String companyName = (String) jo.get("company_name");
                            String privacy = (String) jo.get("policy_url");
                            SdkData.SdkAdapter.SdkItem option = new SdkData.SdkAdapter.SdkItem();
                            option.setName(companyName);
                            option.setPolicyUrl(privacy);
                            companyData.add(option);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                boolean needUsePrivacy = true;
                boolean needCollectData = true;

                // From the game the toggles start from the user's current permissions; from the
                // launcher both start enabled.
                if (enterFromGame) {
                    needUsePrivacy = canUsePrivacyDataInEEA(ctx);
                    needCollectData = canCollectDataInEEA(ctx);
                }

                GdprPage3 page = new GdprPage3(ctx, needUsePrivacy, needCollectData, title, companyData, new AbstractGdprPage.PageCallback() {
                    @Override
                    public boolean itemClick(int page, int operate) {
                        // Operate 1000 opens the privacy policy and returns false, unlike every
                        // other branch; values 1 to 9 fall into the go-back branch further down.
                        if (operate == 1000) {
                            showPrivacyLicense(ctx);
                            return false;
                        } else if (operate == 0 || operate >= 10) {
                            //是否选中了同意该国数据收集协议
                            boolean agreeHowCollectData = operate % 100 == 10;
                            boolean agreePaApp = operate / 100 == 1;

                            GDPRStateSingleton.getInstance().saveCollectionState(getContext(), agreeHowCollectData);
                            GDPRStateSingleton.getInstance().savePrivacyState(getContext(), agreePaApp);
                            isShowingGDPRDG = false;
                            if (enterFromGame) {
                                if (gameDelegate != null) {
                                    // The status mapping is 12 for both, 13 for collection only, 2
                                    // for personalised only and 3 for neither. These match the
                                    // codes canCollectDataInEEA treats as blocking (2 and 3).
                                    if (!agreeHowCollectData) {
                                        if (agreePaApp) {
                                            gameDelegate.onComplete(requestType, 2, null);
                                        } else {
                                            gameDelegate.onComplete(requestType, 3, null);
                                        }
                                    } else {
                                        if (agreePaApp) {
                                            gameDelegate.onComplete(requestType, 12, null);
                                        } else {
                                            gameDelegate.onComplete(requestType, 13, null);
                                        }
                                    }
                                }
                            } else {
                                // Only the launcher path marks the launcher dialog as done; a
                                // game-initiated save leaves that flag untouched.
                                GDPRHelper.getInstance().saveLauncherActShowFlag(ctx);
                                //如果是从启动页面过来的，需要根据情况回调对应的状态值。
                                if (launchDelegate != null) {
                                    if (!agreeHowCollectData) {
                                        if (agreePaApp) {
                                            launchDelegate.onComplete(0, 2, null);
                                        } else {
                                            launchDelegate.onComplete(0, 3, null);
                                        }
                                    } else {
                                        if (agreePaApp) {
                                            launchDelegate.onComplete(0, 12, null);
                                        } else {
                                            launchDelegate.onComplete(0, 13, null);
                                        }
                                    }
                                }
                            }

                            LogUtil.log("GDPRProvider", String.format(Locale.ENGLISH, "用户保存GDPR设置 Allow Collect Data == %s, Allow Ads Personalized == %s.",
                                    agreeHowCollectData ? "true" : "false", agreePaApp ? "true" : "false"));

                            if (agreeHowCollectData && agreePaApp) {
                                logToStatistic(PAGE_TYPE_3, TYPE_CONFIRMATION, TYPE_ALLOW_BOTH);
                            } else if (agreeHowCollectData) {
                                logToStatistic(PAGE_TYPE_3, TYPE_CONFIRMATION, TYPE_ALLOW_DATA_COLLECTION);
                            } else if (agreePaApp) {
                                logToStatistic(PAGE_TYPE_3, TYPE_CONFIRMATION, TYPE_ALLOW_PA_ONLY);
                            } else {
                                logToStatistic(PAGE_TYPE_3, TYPE_CONFIRMATION, TYPE_NOT_ALLOW_ALL);
                            }
                        } else {
                            // Going back from the game closes the flow with status 4 to the game
                            // delegate, while from the launcher it reopens page 2 so the user can
                            // pick again.
                            if (enterFromGame) {
                                if (gameDelegate != null) {
                                    gameDelegate.onComplete(requestType, 4, null);
                                }
                                logToStatistic(PAGE_TYPE_3, TYPE_GO_BACK, null);
                            } else {
                                logToStatistic(PAGE_TYPE_3, TYPE_GO_BACK, null);
                                showGDPRPage2(ctx);
                            }
                        }
                        return true;
                    }

                    @Override
                    public void viewDismiss() {

                    }
                }, new GdprPage1.StateChangeListener() {
                    @Override
                    public void stateChange(int state, boolean sw) {
                        //用户选择了是否同意
                    }
                }, new GdprPage3.ItemClickListener() {
                    @Override
                    public void itemClick(SdkData.SdkAdapter.SdkItem company, int position) {
                        LogUtil.log("GDPRProvider", "Company == " + company.getName() + ",Link == " + company.getPolicyUrl());
                        // The company's policy URL is passed as both the company link and the
                        // privacy link, so showWebView opens the policy page.
                        showWebView((Activity) ctx, company.getName(), company.getPolicyUrl(), company.getPolicyUrl());
                    }
                });
                page.show();
                logToStatistic(PAGE_TYPE_3, TYPE_SHOW, null);
            }
        });
    }

    /**
     * The alternative single launcher page. Only choice 1 is acted on, saving both permissions and
     * reporting 12; any other choice is accepted but saves nothing and leaves isShowingGDPRDG set.
     */
    private void showGDPRPage4(final Context ctx) {
        isShowingGDPRDG = true;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GdprPage4 page = new GdprPage4(ctx, new AbstractGdprPage.PageCallback() {
                    @Override
                    public boolean itemClick(int page, int operate) {
                        if (operate == 1) {
                            GDPRStateSingleton.getInstance().saveCollectionState(getContext(), true);
                            GDPRStateSingleton.getInstance().savePrivacyState(getContext(), true);
                            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            isShowingGDPRDG = false;
                            GDPRHelper.getInstance().saveLauncherActShowFlag(ctx);
                            if (launchDelegate != null) {
                                launchDelegate.onComplete(0, 12, null);
                            }
                            logToStatistic(PAGE_TYPE_4, TYPE_CONFIRMATION, TYPE_ALLOW_BOTH);
                        }
                        return true;
                    }

                    @Override
                    public void viewDismiss() {

                    }
                });
                page.show();
                logToStatistic(PAGE_TYPE_4, TYPE_SHOW, null);
            }
        });
    }

    private boolean hasAdmobMetaData(Context context) {
        // With no context the AdMob ID is assumed to be present, so the decision falls to the
        // online flag alone.
        if (context == null) {
            return true;
        }
        String AdmobApplicationId = "";

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                BaseBundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    // The ID comes from the manifest meta-data key the Google Mobile Ads SDK
                    // reads; any lookup exception leaves it empty, which counts as missing.
                    AdmobApplicationId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
                }
            }
        } catch (Exception e) {

        }

        boolean hasId = !TextUtils.isEmpty(AdmobApplicationId);
        return hasId;
    }

    private void showPrivacyLicense(Context context) {
        // The context must be an Activity; both the in-app setUp switch and page 3's operate 1000
        // route here.
        ConfigStore.gotoPrivacyPolicyStatic((Activity) context);
    }

    @Override
    public void setUmpResultListener(UmpResultListener umpResultListener) {
        // Only forwarded; the listener is held and called by UmpHelper, not by this class.
        UmpHelper.getInstance().setUmpResultListener(umpResultListener);
    }
}
