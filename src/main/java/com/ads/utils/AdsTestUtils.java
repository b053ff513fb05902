/*
 * Provides a debug-only ad testing toolkit. It runs only in debug or show-log builds, and most
 * features also need marker files on external storage. When enabled, it overlays a bar of buttons
 * that call AdsManager for banners, interstitials, videos and test modes. It also keeps a chosen
 * subset of ad platform ids that selectTestPlat accepts, records SDK init timings for a later log,
 * and can run a draggable memory monitor refreshed every second. A floating close button appears
 * on non-main activities and forcibly finishes the top activity or removes overlay windows or
 * views. Calls must run in order: initTestPlat sets sShowTestUtil, setLogView then sets
 * isOpenAdsTest, and registerActivityLifecycleCallbacks, the close button and every forced-close
 * path return early until isOpenAdsTest is true.
 */
package com.ads.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.ColorUtils;

import com.adv.core.AdsManager;
import com.common.common.AppConfig;
import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DebugLog;
import com.common.common.utils.DeviceUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtil;
import com.common.common.utils.ActivityStackManager;
import com.common.game.GameActHelper;
import com.safedk.android.utils.Logger;
import com.view.ProcessView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdsTestUtils {
    private final String TAG = "AdsTestUtils ";
    private final String DEBUGTAG = "DAU-DEBUG";
    private final String MEMORY = "MEMORY-DEBUG";
    /**
     * Written only by initTestPlat. It is true only in debug or show-log builds when the _AdTest
     * marker file exists and the channel is allowed. While false, selectTestPlat accepts every
     * platform and setLogView builds no test bar.
     */
    private volatile boolean sShowTestUtil = false;

    /**
     * Set by the print thread in printInitSDKInfo and never reset here. Once it is true,
     * addInitSDKInfo drops every further record, so init timings are collected only once per
     * process.
     */
    private volatile boolean isPrint = false;

    /**
     * Both views are created by setMemoryLayOut and stay null when the memory monitor is off.
     * DragLayout's touch handling and the UI-thread refresh check for null before using them.
     */
    private TextView tvLesMsg;
    private ProcessView myCircularProgressBar;
    /**
     * A single instance is reused across activities. It remembers the activity it was last
     * attached to, which onActivityDestroyed compares against.
     */
    private AdsCloseButton floatCloseButton;
    /**
     * Holds the callback from the last closeRunInter or closeRunVideo call. The forceExit methods
     * call it only after they have actually finished an activity, removed a view or started the
     * agent activity.
     */
    private AdsCloseCallback closeAdsCallback;
    /**
     * Click handler for the floating close button. It is either created lazily in
     * onActivityStarted, running the video close path, or replaced by showCloseButton, running the
     * interstitial close path.
     */
    private View.OnClickListener listener;
    /**
     * Used as both the initial delay and the fixed delay, in seconds, of the memory refresh
     * schedule.
     */
    private final int MEMORY_TIME = 1;

    /**
     * Highest PSS seen so far, in MB. It only grows, so the overlay shows the peak over the whole
     * run.
     */
    private long pssPeakValue = 0;

    private AdsTestUtils() {
        floatCloseButton = new AdsCloseButton();
    }

    private static volatile AdsTestUtils instance;

    /**
     * Double-checked locking. The volatile instance field keeps another thread from seeing a
     * partly built object, and the second null check stops two threads from both creating one.
     */
    public static AdsTestUtils getInstance() {
        if (instance == null) {
            synchronized (AdsTestUtils.class) {
                if (instance == null) {
                    instance = new AdsTestUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a display name to one or more ad platform ids. It is filled only by initAllPlatForm in
     * manual mode, and the platform-picker buttons and saved selections are built from its keys.
     */
    private Map<String, List<Integer>> allPlatform = new HashMap<>();

    /**
     * The ids that selectTestPlat currently accepts. createTextBut and the two loaders keep it in
     * step with mTestPlatName; the list can hold duplicates if a loader runs twice.
     */
    private List<Integer> mTestPlatId = new ArrayList<>();

    /**
     * Whether this list is empty decides whether selectTestPlat filters at all. The save button
     * also writes it to preferences.
     */
    private List<String> mTestPlatName = new ArrayList<>();

    /**
     * Maps each name to a single primary id for the automated test mode. getAutoTestPlatFile adds
     * extra ids for one entry.
     */
    private HashMap<String, Integer> autoTestPlatform = new HashMap<>();

    /**
     * Keyed by SDK name. It is a concurrent map because records arrive from callers' threads while
     * printInitSDKInfo reads and clears it on its own thread.
     */
    private volatile ConcurrentHashMap<String, InitInfo> initInfoMap = new ConcurrentHashMap<>();

    private long closeTime = 0;

    // Debounces close requests to at most one per second
    private boolean allowClose() {
        // For example, the first call with closeTime 0 passes and stores the current time, while a
        // call 800 ms after the last accepted one returns false and leaves closeTime unchanged, so
        // the window is measured from the last accepted close.
        if (System.currentTimeMillis() - closeTime > 1000) {
            setCloseTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Stops the floating button from being attached twice. onActivityStarted and the delayed task
     * in showCloseButton set it to true, and showCloseButton and hiddenCloseButton reset it.
     */
    private volatile boolean showBtn = false;
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * The first call for a key records the start time, and any later call records the end time.
     * Every call overwrites the status. For example, calls at 1000 ms and 1250 ms give a latency
     * of 250 when printed; a third call at 1400 ms moves the end time, giving 400.
     */
    public void addInitSDKInfo(String key, String status) {
        if (UserAppHelper.isDebugVersion() || UserAppHelper.isShowLog()) {
            if (isPrint) {
                return;
            }
            InitInfo info;
            // If the map is cleared between containsKey and get, info is null, and the null checks
            // skip the record instead of throwing.
            if (initInfoMap.containsKey(key)) {
                info = initInfoMap.get(key);
                if (info != null) {
                    info.setEndTime(System.currentTimeMillis());
                }
            } else {
                info = new InitInfo();
                info.setStartTime(System.currentTimeMillis());
            }
            if (info != null) {
                info.setStatus(status);
                initInfoMap.put(key, info);
            }
        }
    }

    /**
     * Runs on a new thread so the one-second wait never blocks the caller. Each entry is logged
     * once and then the map is emptied, so calling this again prints nothing new because isPrint
     * stays true.
     */
    public void printInitSDKInfo() {
        if (UserAppHelper.isDebugVersion() || UserAppHelper.isShowLog()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set before the wait, so addInitSDKInfo already refuses new records while the
                    // snapshot is taken.
                    isPrint = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (Map.Entry<String, InitInfo> entry : initInfoMap.entrySet()) {
                        InitInfo info = entry.getValue();
                        // An entry that only ever got its first call still has endTime 0, which
                        // gives a negative latency; the next line prints that case as 0.
                        long latency = info.getEndTime() - info.getStartTime();
                        // A new formatter is built per entry, giving hours, minutes, seconds and
                        // milliseconds in the default locale and time zone.
                        String startTime = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(info.getStartTime()));
                        log("Ads.initialize name: [" + entry.getKey() + "]," +
                                " State: [" + info.getStatus() + "]," +
                                " Latency:" + (latency > 0 ? latency : 0) + ", StartTime:" + startTime);
                    }
                    initInfoMap.clear();
                }
            }).start();
        }
    }

    /**
     * onActivityStarted attaches the floating close button to the first qualifying activity, and
     * onActivityDestroyed hides it when that same activity is destroyed. The other callbacks are
     * empty.
     */
    Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity,
                                      @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            if(!isOpenAdsTest){
                return;
            }
            if (null == activity) {
                return;
            }
            // The main activity and any activity whose simple class name contains "Unity" never
            // get the button.
            if (activity == UserAppHelper.getInstance().getMainAct()) {
                return;
            }

            if (activity.getClass().getSimpleName().contains("Unity")) {
                return;
            }
            // Only one attach happens until showCloseButton or hiddenCloseButton resets showBtn.
            // Later activities started in the meantime are skipped.
            if (!showBtn) {
                showBtn = true;
                // If showCloseButton has already set listener, it is kept, so a tap runs the
                // interstitial close path instead of the video path created here.
                if (null == listener) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeRunVideo(UserAppHelper.getInstance().getMainAct(), new AdsCloseCallback() {
                                @Override
                                public void onAdsClose() {

                                }
                            });

                        }
                    };
                }
                floatCloseButton.attach(activity, listener);
            }

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if(!isOpenAdsTest){
                return;
            }
            // Compares with the activity stored at attach time, so destroying any other activity
            // leaves the button alone. hiddenCloseButton is still debounced by allowClose.
            if (activity != null && activity == floatCloseButton.getActivity()) {
                hiddenCloseButton();
            }

        }
    };

    /**
     * Returns early until setLogView has set isOpenAdsTest, so registering before setLogView
     * leaves the callbacks unregistered.
     */
    public void registerActivityLifecycleCallbacks(Application application) {
        if(!isOpenAdsTest){
            return;
        }
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Returns true for every id when the tool is off or no platform is selected. Otherwise an id
     * passes only if it is in mTestPlatId; for example, 63501 becomes 635 and passes only when a
     * selected entry includes 635.
     */
    public boolean selectTestPlat(int adplatform) {
        if (sShowTestUtil && !mTestPlatName.isEmpty()) {
            // Ids above 10000 carry a two-digit suffix on the platform id
            if (adplatform > 10000) {
                adplatform = adplatform / 100;
            }
            if (mTestPlatId.contains(adplatform)) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Computes sShowTestUtil once, then loads the selection. Automated test mode uses marker
     * files; otherwise saved preferences are used. Both loaders append to the lists without
     * clearing them, so a second call adds duplicate names and ids.
     */
    public void initTestPlat(Context context) {
        sShowTestUtil = (UserAppHelper.isDebugVersion() || UserAppHelper.isShowLog()) && getAdTestSwitch(context) && allowMarket(context);

        if (sShowTestUtil) {
            if (GameActHelper.IsPocoTestStatic()) {
                initAutoPlatform();
                getAutoTestPlatFile();
            } else {
                initAllPlatForm();
                getTestPlatForm();
            }
        }
    }

    /**
     * Only whether the path external-storage/APP_TOOLS/<app key>_AdTest exists matters; the file's
     * content is never read.
     */
    private boolean getAdTestSwitch(Context context) {
        String oldChangeName = CommonUtil.getAppKey(AppConfig.appKeyConfig.name, context);
        String mTestToolPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "APP_TOOLS" + File.separator + oldChangeName + "_AdTest";
        File isTest = new File(mTestToolPath);

        return isTest.exists();
    }

    /**
     * Same check as getAdTestSwitch, with the _MemTest suffix. It enables only the memory monitor.
     */
    private boolean getMemTestSwitch(Context context) {
        String oldChangeName = CommonUtil.getAppKey(AppConfig.appKeyConfig.name, context);
        String mTestToolPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "APP_TOOLS" + File.separator + oldChangeName + "_MemTest";
        File isTest = new File(mTestToolPath);

        return isTest.exists();
    }

    /**
     * Set by setLogView, and read by the lifecycle callbacks, the close-button methods and both
     * closeRun methods as their on/off switch.
     */
    public volatile boolean isOpenAdsTest  = false;
    /**
     * The context must be an Activity, because both overlays are added with addContentView after a
     * cast. The memory monitor depends only on the build flags and the _MemTest file, not on
     * sShowTestUtil.
     */
    public void setLogView(Context context) {
        if ((UserAppHelper.isDebugVersion() || UserAppHelper.isShowLog())) {
            if(getMemTestSwitch(context)){
                setMemoryLayOut(context);
                // A single-thread scheduler runs setMemoryMonitor off the main thread every
                // MEMORY_TIME seconds. setMemoryMonitor then posts its view updates back to the UI
                // thread.
                ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
                service.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        setMemoryMonitor(context);
                    }
                }, MEMORY_TIME, MEMORY_TIME, TimeUnit.SECONDS);
            }
        }

        if (sShowTestUtil) {
            isOpenAdsTest = true;
            UserAppHelper.LogD(DEBUGTAG,"setLogView");
            RelativeLayout rl = new RelativeLayout(context);
            // The bar is 300 px tall and anchored to the bottom with a 55 dp bottom margin; the
            // 0x55 alpha on the next lines makes its black background translucent.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
            fl.gravity = Gravity.BOTTOM;
            fl.setMargins(0, 0, 0, CommonUtil.dip2px(UserAppHelper.curApp(), 55));
            rl.setBackgroundColor(0x55000000);

            ((Activity) context).addContentView(rl, fl);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            HorizontalScrollView hs = new HorizontalScrollView(context);
            RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            LinearLayout ll1 = new LinearLayout(context);
            RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // Toggles the button row and, when it exists, the platform row with id 100008. In
            // automated test mode that row is never built, so findViewById returns null and only
            // the button row changes.
            Button hidebtn = new Button(context);
            hidebtn.setText("hide");
            hidebtn.setAllCaps(false);
            hidebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll1.getVisibility() == View.GONE) {
                        ll1.setVisibility(View.VISIBLE);
                    } else {
                        ll1.setVisibility(View.GONE);
                    }
                    View view = rl.findViewById(100008);
                    if(view != null){
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            });
            rl.addView(ll, rl1);
            ll.addView(hidebtn);
            ll.addView(hs, rl2);
            hs.addView(ll1, rl3);

            // In automated test mode the button row starts hidden, and only the hide button is
            // visible until it is tapped.
            if (GameActHelper.IsPocoTestStatic()) {
                ll1.setVisibility(View.GONE);
            }
            // Each button's id selects its case in onClickListener, so the id must be set before
            // the button is used and must match a case there.
            Button btn1b = new Button(context);
            btn1b.setId(100001);
            creatButton(btn1b, "showbanner");
            ll1.addView(btn1b);

            Button btn1h = new Button(context);
            btn1h.setId(100002);
            creatButton(btn1h, "hidebanner");
            ll1.addView(btn1h);

            // The interstitial button is left out for the channel rejected by allowInters.
            if (allowInters(context)) {
                Button btn1i = new Button(context);
                btn1i.setId(100003);
                creatButton(btn1i, "inters");
                ll1.addView(btn1i);
            }

            Button btn1v = new Button(context);
            btn1v.setId(100004);
            creatButton(btn1v, "video");
            ll1.addView(btn1v);

            Button btn1hh = new Button(context);
            btn1hh.setId(100005);
            creatButton(btn1hh, "home");
            ll1.addView(btn1hh);

            Button btn1iv = new Button(context);
            btn1iv.setId(100006);
            creatButton(btn1iv, "insertvideo");
            ll1.addView(btn1iv);
            Button btn_admob = new Button(context);
            btn_admob.setId(100009);
            creatButton(btn_admob, "TEST-ADMOB");
            ll1.addView(btn_admob);

            Button btn_max = new Button(context);
            btn_max.setId(1000010);
            creatButton(btn_max, "TEST-MAX");
            ll1.addView(btn_max);

            // Built only in manual mode, because allPlatform is filled only by initAllPlatForm.
            if (!GameActHelper.IsPocoTestStatic()) {
                createPlatFormTest(rl, context);
            }

        }else{
            isOpenAdsTest = false;
        }
    }

    /**
     * Reads the channel from application metadata and turns the tool off for a fixed set of
     * channel values. A null context, or a channel with no metadata, counts as allowed.
     */
    private boolean allowMarket(Context context) {
        if (context != null) {
            String channel = getMetaData(context, "UMENG_CHANNEL");
            DebugLog.d(DEBUGTAG,"allowMarket 当前渠道 " + channel + "");
            if ("233tg".equals(channel) || "yxhz".equals(channel)) {
                DebugLog.d(DEBUGTAG,"allowMarket 自动关闭不支持233市场");
                return false;
            } else if ("360ly".equals(channel) || "360".equals(channel) || "360_pay".equals(channel)) {
                DebugLog.d(DEBUGTAG,"allowMarket 自动关闭不支持360市场");
                return false;
            }
            return true;
        } else {
            DebugLog.d(DEBUGTAG,"allowInters context为空");
            return true;
        }
    }

    /**
     * Same channel lookup as allowMarket. It only decides whether the interstitial button is
     * added.
     */
    private boolean allowInters(Context context) {
        if (context != null) {
            String channel = getMetaData(context, "UMENG_CHANNEL");
            if ("samsung".equals(channel)) {
                DebugLog.d(DEBUGTAG,"allowInters 自动关闭不支持三星插屏");
                return false;
            }
            return true;
        } else {
            DebugLog.d(DEBUGTAG,"allowInters context为空");
            return true;
        }
    }

    /**
     * A missing key gives the string "null" from String.valueOf, not an empty string. If the
     * package lookup fails, the code falls through to the final log line and returns an empty
     * string.
     */
    private String getMetaData(Context context, String key) {
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    return String.valueOf(info.metaData.get(key));
                }
                DebugLog.d(DEBUGTAG,"getMetaData info.metaData为空");
                return "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        DebugLog.d(DEBUGTAG,"getMetaData context为空");
        return "";
    }

    /**
     * All action buttons share onClickListener, which dispatches on the view id.
     */
    private void creatButton(Button btn, String str) {
        btn.setText(str);
        btn.setOnClickListener(onClickListener);
        btn.setAllCaps(false);

    }

    /**
     * Adds the platform picker row, id 100008, at the top of the overlay. The save button stores
     * the current selection, which getTestPlatForm reads on the next start. The toggle buttons
     * change mTestPlatName and mTestPlatId at once.
     */
    private void createPlatFormTest(RelativeLayout rl, Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setId(100008);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        rl.addView(ll, rl1);

        Button sbtn = new Button(context);
        sbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes each name followed by a comma; for example, names A and B give "A,B,".
                StringBuilder sb = new StringBuilder();
                for (String name : mTestPlatName) {
                    sb.append(name + ",");
                }
                SharedPreferencesUtil.getInstance().setString("testPlatList", sb.toString());
                ToastUtil.getInstance().showToast(context, "已成功保存，重启应用生效");
            }
        });
        sbtn.setText("save");
        sbtn.setTextColor(Color.YELLOW);
        ll.addView(sbtn);

        HorizontalScrollView hs = new HorizontalScrollView(context);
        ll.addView(hs);

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        hs.addView(ll1);

        // HashMap key order is unspecified, so the order of the platform buttons is not fixed.
        for (String platName : allPlatform.keySet()) {
            Button btn = new Button(context);
            boolean isContains = mTestPlatName.contains(platName);
            createTextBut(btn, platName, isContains);
            ll1.addView(btn);

        }
    }

    /**
     * A red "hide <name>" label means the platform is selected, and a black plain name means it is
     * not. The initial label comes from isSelect, and each click flips the state.
     */
    private void createTextBut(Button btn, String text, boolean isSelect) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name list and its ids change together, so selectTestPlat follows the
                // selection at once.
                if (!mTestPlatName.contains(text)) {
                    btn.setText("hide " + text);
                    btn.setTextColor(Color.RED);
                    mTestPlatName.add(text);
                    mTestPlatId.addAll(allPlatform.get(text));
                } else {
                    btn.setText(text);
                    btn.setTextColor(Color.BLACK);
                    mTestPlatName.remove(text);
                    // removeAll drops every occurrence of each id, including duplicates left by
                    // repeated loading.
                    mTestPlatId.removeAll(allPlatform.get(text));
                }
            }
        });
        if (isSelect) {
            btn.setText("hide " + text);
            btn.setTextColor(Color.RED);
        } else {
            btn.setText(text);
            btn.setTextColor(Color.BLACK);
        }
        btn.setAllCaps(false);
    }

    /**
     * Each known id sends one AdsManager call with fixed arguments. Ids with no case are only
     * logged.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.d(DEBUGTAG,"    ....." + v.getId());
            switch (v.getId()) {
                case 100001:
                    DebugLog.d(DEBUGTAG,"    .....100001");
                    AdsManager.getInstance().showBanner(0, false);
                    break;
                case 100002:
                    AdsManager.getInstance().hiddenBanner();
                    break;
                case 100003:
                    AdsManager.getInstance().showInterstitalView(UserAppHelper.curApp(), "auto", "", "0");
                    break;
                case 100004:
                    AdsManager.getInstance().showVideo(UserAppHelper.curApp(), 0);
                    break;
                case 100005:
                    AdsManager.getInstance().showInterstitalView(UserAppHelper.curApp(), "home", "", "0");
                    break;
                case 100006:
                    AdsManager.getInstance().showVideo(UserAppHelper.curApp(), 100);

                    break;
                case 100009:
                    AdsManager.getInstance().openTestMode(1);
                    break;
                case 1000010:
                    AdsManager.getInstance().openTestMode(3);
                default:
                    break;
            }

        }
    };

    // Platforms without a marker file in Documents/AdvAutoTest are the ones under test
    private void getAutoTestPlatFile() {
        String oldChangeName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        String mTestToolPath = oldChangeName + File.separator + "AdvAutoTest";
        // One entry also adds two more ids, giving it the same three ids it has in
        // initAllPlatForm.
        for (String platName : autoTestPlatform.keySet()) {
            File file = new File(mTestToolPath + File.separator + platName);
            if (!file.exists()) {
                mTestPlatName.add(platName);
                mTestPlatId.add(autoTestPlatform.get(platName));
                if ("Pangle".equals(platName)) {
                    mTestPlatId.add(649);
                    mTestPlatId.add(681);
                }
            }
        }
    }

    /**
     * Matches each known name as a substring of the saved comma-joined string. An empty or missing
     * value selects nothing, which turns filtering off.
     */
    private void getTestPlatForm() {
        String testPlat = SharedPreferencesUtil.getInstance().getString("testPlatList", "");
        for (String platName : allPlatform.keySet()) {
            if (testPlat.contains(platName)) {
                mTestPlatName.add(platName);
                mTestPlatId.addAll(allPlatform.get(platName));
            }
        }
    }

    /**
     * One name per primary id. Used only in automated test mode.
     */
    private void initAutoPlatform() {
        autoTestPlatform.put("Admob", 108);
        autoTestPlatform.put("Bigo", 154);
        autoTestPlatform.put("Mintegral", 661);
        autoTestPlatform.put("Chartboost", 709);
        autoTestPlatform.put("Pubmatic", 116);
        autoTestPlatform.put("Pangle", 635);
    }

    /**
     * Some names map to several ids, and selecting a name adds or removes all of them together.
     * Each list is a new ArrayList.
     */
    private void initAllPlatForm() {
        allPlatform.put("Admob", new ArrayList<>(Arrays.asList(108)));
        allPlatform.put("Applovin", new ArrayList<>(Arrays.asList(657)));
        allPlatform.put("Chartboost", new ArrayList<>(Arrays.asList(709)));
        allPlatform.put("Fyber", new ArrayList<>(Arrays.asList(678)));
        allPlatform.put("Hybid", new ArrayList<>(Arrays.asList(814)));
        allPlatform.put("Inmobi", new ArrayList<>(Arrays.asList(106, 107)));
        allPlatform.put("Ironsouse", new ArrayList<>(Arrays.asList(647)));
        allPlatform.put("Line", new ArrayList<>(Arrays.asList(141)));
        allPlatform.put("Max", new ArrayList<>(Arrays.asList(790)));
        allPlatform.put("Mtg", new ArrayList<>(Arrays.asList(661, 821)));
        allPlatform.put("Mytarget", new ArrayList<>(Arrays.asList(726)));
        allPlatform.put("Pubmatic", new ArrayList<>(Arrays.asList(116)));
        allPlatform.put("Pangle", new ArrayList<>(Arrays.asList(635, 649, 681)));
        allPlatform.put("Unity", new ArrayList<>(Arrays.asList(642)));
        allPlatform.put("Vungle", new ArrayList<>(Arrays.asList(111)));
        allPlatform.put("Yandex", new ArrayList<>(Arrays.asList(844)));
        allPlatform.put("Bigo", new ArrayList<>(Arrays.asList(154)));
        allPlatform.put("NetMarvel", new ArrayList<>(Arrays.asList(207)));
    }

    /**
     * Checks for the _DisableCNAdTest marker file. Any exception, including a null context, gives
     * false.
     */
    public boolean getAdNoCN(Context ctx) {
        try {
            String oldChangeName = CommonUtil.getAppKey(AppConfig.appKeyConfig.name, ctx.getApplicationContext());
            String mTestToolPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "APP_TOOLS" + File.separator + oldChangeName + "_DisableCNAdTest";
            File isTest = new File(mTestToolPath);
            return isTest.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A zero time means the matching call has not happened yet.
     */
    private class InitInfo {
        private String status;
        private long startTime = 0;
        private long endTime = 0;

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getStatus() {
            return status;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    // Container that can be dragged around the screen by touching the progress view
    private class DragLayout extends RelativeLayout {
        /**
         * Measured size and screen size, cached in onMeasure and used to keep the drag target on
         * screen.
         */
        private int width = 0;
        private int height = 0;
        private int screenWidth = 0;
        private int screenHeight = 0;

        private float downX = 0;
        private float downY = 0;

        private int left = 0;
        private int top = 0;
        private int right = 0;
        private int bottom = 0;

        private boolean isDrag = false;

        public DragLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            screenHeight = CommonUtil.getScreenHeight(getContext());
            screenWidth = CommonUtil.getScreenWidth(getContext());
        }

        /**
         * ACTION_DOWN claims the gesture only if it lands inside the progress view, so dragging
         * starts only there. ACTION_MOVE computes a clamped target without moving the view, and
         * ACTION_UP applies the target and stores it as margins so later layout passes keep the
         * position.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            if (isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        isDrag = true;
                        // Since the view does not move during ACTION_MOVE, getLeft stays fixed.
                        // For example, with left 20, a down at x 30 and a move to x 80, dx is 50
                        // and left becomes 70; a result of -15 would be clamped to 0, and right
                        // follows as left plus width.
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        left = (int) (getLeft() + dx);
                        top = (int) (getTop() + dy);
                        right = left + width;
                        bottom = top + height;
                        if (left < 0) {
                            left = 0;
                            right = left + width;
                        } else if (right > screenWidth) {
                            right = screenWidth;
                            left = right - width;
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + height;
                        } else if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - height;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isDrag = false;
                        downX = event.getX();
                        downY = event.getY();

                        // Returning false here lets the event pass to views below.
                        if (myCircularProgressBar == null) {
                            return false;
                        }

                        if (downX >= myCircularProgressBar.getLeft() && downX <= myCircularProgressBar.getRight()
                                && downY >= myCircularProgressBar.getTop() && downY <= myCircularProgressBar.getBottom()) {
                            return true;
                        } else {
                            return false;
                        }

                    case MotionEvent.ACTION_UP:
                        if (isDrag) {
                            // Layout is applied only after a move. The margins are rewritten even
                            // on a plain tap, from the current position.
                            layout(left, top, right, bottom);
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        params.setMargins(getLeft(), getTop(), 0, 0);
                        setLayoutParams(params);

                        break;
                }
                return true;
            }
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setMemoryLayOut(Context context) {
        RelativeLayout rl;
        rl = new RelativeLayout(context);

        ((Activity) context).addContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        myCircularProgressBar = new ProcessView(context);
        // Generated ids are needed for the BELOW rule that places the text under the progress
        // view.
        myCircularProgressBar.setId(View.generateViewId());

        tvLesMsg = new TextView(context);
        tvLesMsg.setId(View.generateViewId());

        tvLesMsg.setTextColor(Color.WHITE);
        tvLesMsg.setBackgroundColor(0x55000000);
        tvLesMsg.setPadding(20, 0, 20, 0);
        tvLesMsg.setTextSize(8);

        DragLayout mDragLayout = new DragLayout(context);

        RelativeLayout.LayoutParams lResLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDragLayout.setId(View.generateViewId());
        lResLayoutParams.setMargins(20, 100, 0, 0);
        mDragLayout.setBackgroundColor(0x00000000);

        rl.addView(mDragLayout, lResLayoutParams);

        RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDragLayout.addView(myCircularProgressBar, lParams1);

        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams2.setMargins(0, -10, 0, 0);

        lParams2.addRule(RelativeLayout.BELOW, myCircularProgressBar.getId());
        mDragLayout.addView(tvLesMsg, lParams2);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setMemoryMonitor(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        long totalMem = info.totalMem;
        long threshold = info.threshold;
        long availMem = info.availMem;
        // For example, total 4000 MB, available 1500 MB and threshold 500 MB give (1500 - 500) /
        // 4000 = 0.25, shown as "25.00 %". A negative result, when available memory is below the
        // threshold, is shown as 0.
        double temp = 1.0 * (availMem - threshold) / totalMem;
        double percentSystemMem = temp < 0 ? 0 : temp;

        String lowMemory_str = "当前系统是否低内存：" + info.lowMemory + "\n";
        String systemString = "系统内存：" + String.format(Locale.US, "%.2f", percentSystemMem * 100) + " %\n";
        String memoryClass_str = "设备总内存：" + AppUtil.getDevMemory() + " MB\n设备性能等级：" + DeviceUtil.getPerformanceLevel(context) + " 级\n";

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        // Used heap is allocated minus free. The ratio below compares it with the heap limit, not
        // with the currently allocated size.
        long value = rt.totalMemory() - rt.freeMemory();

        // For example, 64 MB used against a 256 MB limit gives 0.25, shown as "25.00 %". A
        // non-positive ratio is forced to 0.
        double temp2 = (PriceFormatter.toDouble(value) / PriceFormatter.toDouble(maxMemory)) <= 0 ? 0 : PriceFormatter.toDouble(value) / PriceFormatter.toDouble(maxMemory);
        String JavaHeap_str = "Java内存占比：" + String.format(Locale.US, "%.2f", temp2 * 100) + " %\n";
        // Integer division truncates, so 64.9 MB shows as 64.
        JavaHeap_str = JavaHeap_str + "Java已占用：" + value / 1024 / 1024 + " MB\n";
        JavaHeap_str = JavaHeap_str + "Java最高分配：" + maxMemory / 1024 / 1024 + " MB\n";

        Debug.MemoryInfo memory = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memory);
        long nativeHeapSize = Debug.getNativeHeapSize() / 1024 / 1024;
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize() / 1024 / 1024;
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize() / 1024 / 1024;
        DebugLog.d(MEMORY,"(进程native层申请堆内存) nativeHeapSize：" + nativeHeapSize);
        DebugLog.d(MEMORY,"(进程native层已使用堆内存) nativeHeapAllocatedSize：" + nativeHeapAllocatedSize);
        DebugLog.d(MEMORY,"(进程native层剩余的堆内存) nativeHeapFreeSize：" + nativeHeapFreeSize);

        // Each stat is a string of kilobytes. It is parsed with 0 as the fallback and divided by
        // 1024 for the MB log lines.
        String javaStat = memory.getMemoryStat("summary.java-heap");
        String nativeStat = memory.getMemoryStat("summary.native-heap");
        String codeStat = memory.getMemoryStat("summary.code");
        String stackStat = memory.getMemoryStat("summary.stack");
        String graphicsStat = memory.getMemoryStat("summary.graphics");
        String otherStat = memory.getMemoryStat("summary.private-other");
        String systemStat = memory.getMemoryStat("summary.system");
        String totalSwapStat = memory.getMemoryStat("summary.total-swap");

        // Total PSS comes in kilobytes, and the integer division gives whole MB.
        int pssMemory = memory.getTotalPss() / 1024;

        if (pssMemory > pssPeakValue) {
            pssPeakValue = pssMemory;
        }
        String pssMemory_str = "PSS内存：" + pssMemory + "MB \nPSS运行峰值：" + pssPeakValue + " MB";

        DebugLog.d(MEMORY,"javaHeap: " + PriceFormatter.parseLong(javaStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"nativeHeap: " + PriceFormatter.parseLong(nativeStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"code: " + PriceFormatter.parseLong(codeStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"stack: " + PriceFormatter.parseLong(stackStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"graphics: " + PriceFormatter.parseLong(graphicsStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"privateOther: " + PriceFormatter.parseLong(otherStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"system: " + PriceFormatter.parseLong(systemStat, 0) / 1024 + "");
        DebugLog.d(MEMORY,"swap: " + PriceFormatter.parseLong(totalSwapStat, 0) / 1024 + "");

        DebugLog.d(MEMORY,"nativePss: " + memory.nativePss / 1024);
        DebugLog.d(MEMORY,"dalvikPss: " + memory.dalvikPss / 1024);
        DebugLog.d(MEMORY,"otherPss: " + memory.otherPss / 1024);
        DebugLog.d(MEMORY,"getTotalSwappablePss: " + memory.getTotalSwappablePss() / 1024);
        DebugLog.d(MEMORY,"pssMemory: " + pssMemory + "MB");

        DebugLog.d(MEMORY,lowMemory_str);
        DebugLog.d(MEMORY,systemString);
        DebugLog.d(MEMORY,memoryClass_str);
        DebugLog.d(MEMORY,JavaHeap_str);
        DebugLog.d(MEMORY,pssMemory_str);

        final String musg = lowMemory_str + systemString + memoryClass_str + JavaHeap_str + pssMemory_str;
        final Spannable spannable = new SpannableString(musg);

        // PSS of 300 MB or more paints the PSS part of the text red and sets the warning flag.
        boolean pssRedMark = pssMemory >= 300 ? true : false;

        // Warning colour gets more opaque as PSS grows
        int colorAlaha = 255;
        if (pssMemory < 400) {
            // Worked values: 350 MB gives alpha 153, 450 MB gives 204, and 500 MB or more keeps
            // 255. Below 300 MB the red is still passed to the progress view but not used in the
            // text.
            colorAlaha = (int) (255 * 0.6f);
        } else if (pssMemory < 500) {
            colorAlaha = (int) (255 * 0.8f);
        }

        final int red = ColorUtils.setAlphaComponent(Color.RED, colorAlaha);
        myCircularProgressBar.setColorRed(red);

        // Span ranges are computed from the segment lengths in the order they are joined into
        // musg. The device segment gets no span and keeps the TextView's white text color.
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lowMemory_str.length() + systemString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The heap counts as low when at most 20% of the limit is left; for example, a ratio of
        // 0.85 leaves 0.15 and turns the Java segment red.
        boolean lowMemory = (1.0 - temp2 <= 0.2f) ? true : false;
        spannable.setSpan(lowMemory ? new ForegroundColorSpan(red) : new ForegroundColorSpan(Color.WHITE),
                lowMemory_str.length() + systemString.length() + memoryClass_str.length(),
                lowMemory_str.length() + systemString.length() + memoryClass_str.length() + JavaHeap_str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(pssRedMark ? new ForegroundColorSpan(red) : new ForegroundColorSpan(Color.WHITE),
                lowMemory_str.length() + systemString.length() + memoryClass_str.length() + JavaHeap_str.length(),
                lowMemory_str.length() + systemString.length() + memoryClass_str.length()
                        + JavaHeap_str.length() + pssMemory_str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final boolean warn = (lowMemory || pssRedMark) ? true : false;

        // The heap usage as a percentage, passed to the progress view.
        final double value2 = temp2 * 100;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvLesMsg != null) {
                    upDateMsg(warn, spannable, value2);
                }
            }
        });
    }

    /**
     * Sets the colored text and passes the heap percentage and warning flag to the progress view.
     */
    private void upDateMsg(boolean warn, Spannable spannable, double value2) {

        tvLesMsg.setText(spannable);
        if (warn) {
            myCircularProgressBar.updateProgress(value2, warn);
        } else {
            myCircularProgressBar.updateProgress(value2, warn);
        }
    }

    /**
     * Holds at most one live button. Each attach builds a new one and hides the previous one,
     * which stays in whatever root it was added to.
     */
    private class AdsCloseButton {
        private String TAG = "AdsCloseButton";
        private Button btn;
        private Activity activity;

        /**
         * Stores the activity right away so onActivityDestroyed can match it. The view work is
         * posted to the main thread, so callers on any thread can use this, and the listener is
         * set only after the new button exists.
         */
        public AdsCloseButton attach(Activity activity, View.OnClickListener listener) {
            this.activity = activity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    attach(getActivityRoot(activity));
                    if (null != btn) {
                        btn.setOnClickListener(listener);
                    }
                }
            });

            return this;
        }

        /**
         * Only hides the button; it stays in the view tree until the next attach hides it again
         * and adds a fresh one.
         */
        public AdsCloseButton detach() {
            if (null != this.btn) {
                this.btn.setVisibility(View.GONE);
            }
            return this;
        }

        // Prefers the topmost window's root view, falling back to the activity content view
        private FrameLayout getActivityRoot(Activity activity) {
            // The reflection path runs only when AppLocation is 0. It reads the process-wide
            // window manager's list of root views and returns the last one if it is a FrameLayout;
            // otherwise, or on any reflection failure, it falls back to the activity's content
            // view.
            FrameLayout vv = null;
            if (AppConfig2.getInt("AppLocation", 0) == 0) {
                Class wm = null;
                try {
                    wm = Class.forName("android.view.WindowManagerGlobal");
                    Field field = wm.getDeclaredField("sDefaultWindowManager");
                    field.setAccessible(true);
                    Object sdefaultwindowmanagaer = field.get(wm);

                    Field fieldviews = sdefaultwindowmanagaer.getClass().getDeclaredField("mViews");
                    fieldviews.setAccessible(true);
                    // The returned Method is not used. If the method is missing, the lookup throws
                    // NoSuchMethodException, which skips to the fallback.
                    wm.getMethod("removeView", View.class, boolean.class);

                    ArrayList viewlist = ((ArrayList) fieldviews.get(sdefaultwindowmanagaer));
                    if (viewlist != null) {
                        if (viewlist.size() > 0) {
                            View view = ((View) viewlist.get(viewlist.size() - 1));
                            if (view != null) {
                                if (view instanceof FrameLayout) {
                                    return ((FrameLayout) view);
                                }
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            // A null activity without a usable window root gives null.
            if (null == activity) {
                return null;
            }

            try {
                vv = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return vv;
        }

        public AdsCloseButton attach(FrameLayout root) {
            if (null != btn) {
                btn.setVisibility(View.GONE);
            }
            this.btn = new Button(root.getContext());
            btn.setId(200001);
            btn.setText("advclose");
            btn.setAllCaps(false);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Places the button at the vertical center of the right edge of the root.
            lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            btn.setLayoutParams(lp2);
            btn.setVisibility(View.VISIBLE);
            if (btn.getParent() == root) {
                return this;
            }
            root.addView(btn);
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

    }

    /**
     * Does nothing until setLogView has enabled the tool. The button shown here runs the
     * interstitial close path when tapped.
     */
    public void showCloseButton() {
        if(!isOpenAdsTest){
            return;
        }
        showCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeRunInter(UserAppHelper.getInstance().getMainAct(), new AdsCloseCallback() {
                    @Override
                    public void onAdsClose() {

                    }

                });
            }
        });
    }

    private void showCloseButton(View.OnClickListener listener) {
        // Resetting showBtn lets the delayed task attach even if a button is already showing.
        // Storing the listener also makes later onActivityStarted attaches reuse it.
        showBtn = false;
        this.listener = listener;
        // The 500 ms delay runs the lookup after the delay, when the activity shown has had time
        // to reach the top of the stack. If onActivityStarted attaches first, showBtn is already
        // true and this task does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showBtn) {
                    showBtn = true;
                    Activity activity = ActivityStackManager.getInstance(UserAppHelper.curApp()).getTopActivity();

                    if (activity != null && activity.getClass().getSimpleName().contains("Unity")) {
                        return;
                    }
                    floatCloseButton.attach(activity, listener);
                }
            }
        }, 500);
    }

    /**
     * Debounced by allowClose, so calls within one second of the last accepted one do nothing. The
     * detach runs directly on the main thread, or is posted to it from other threads.
     */
    public void hiddenCloseButton() {
        if(!isOpenAdsTest){
            return;
        }
        if (allowClose()) {
            showBtn = false;
            AdsLog.LogD(TAG + " hiddenCloseButton");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                floatCloseButton.detach();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        floatCloseButton.detach();
                    }
                });
            }
        }
    }

    /**
     * The callback is stored before the enabled check, so it is kept even when the method returns
     * early. AppLocation 0 picks the full close sequence; any other value picks the shorter one.
     */
    private void closeRunInter(Context context, AdsCloseCallback closeAdsCallback) {
        this.closeAdsCallback = closeAdsCallback;
        if(!isOpenAdsTest){
            return;
        }
        if (AppConfig2.getInt("AppLocation", 0) == 0) {
            forceExitInter();
        } else {
            forceExitInterGoogle();
        }
    }

    /**
     * Same as closeRunInter but for videos. The flag is read through getInstance, which returns
     * this same singleton.
     */
    private void closeRunVideo(Context context, AdsCloseCallback closeAdsCallback) {
        this.closeAdsCallback = closeAdsCallback;
        if(!getInstance().isOpenAdsTest){
            return;
        }
        if (AppConfig2.getInt("AppLocation", 0) == 0) {
            forceExitVideo();
        } else {
            forceExitVideoGoogle();
        }
    }


    private interface AdsCloseCallback {
        void onAdsClose();
    }

    private void setCloseTime(long currentTimeMillis) {
        this.closeTime = currentTimeMillis;
    }


    /**
     * Tries steps in order and stops at the first that applies. First it finishes the top activity
     * unless that is the main one. Next it removes one overlay window. Then it starts the agent
     * activity unless that is already on top. Finally it removes the last child of the content
     * view.
     */
    private void forceExitInter() {
        Activity activity = ActivityStackManager.getInstance(UserAppHelper.curApp()).getTopActivity();
        Activity mainActivity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity != null && !activity.isFinishing() && activity != mainActivity) {
            activity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                // Remove the first overlay window above the main one, skipping the UC SDK floater
                try {
                    Class wm = Class.forName("android.view.WindowManagerGlobal");
                    Field field = wm.getDeclaredField("sDefaultWindowManager");
                    field.setAccessible(true);
                    Object sdefaultwindowmanagaer = field.get(wm);

                    Field fieldviews = sdefaultwindowmanagaer.getClass().getDeclaredField("mViews");
                    fieldviews.setAccessible(true);
                    Method removeview = wm.getMethod("removeView", View.class, boolean.class);

                    ArrayList viewlist = ((ArrayList) fieldviews.get(sdefaultwindowmanagaer));
                    if (viewlist != null) {
                        // Index 0 is skipped, and removal starts from the second root view. The
                        // callback fires and the method returns even when every later view was
                        // excluded and nothing was removed.
                        if (viewlist.size() > 1) {
                            for (int i = 1; i < viewlist.size(); i++) {
                                if (!((View) viewlist.get(i)).toString().contains("cn.uc.gamesdk.lib.ui.view.floater.FloatWindowView")) {
                                    removeview.invoke(sdefaultwindowmanagaer, viewlist.get(i), true);
                                    break;
                                }
                            }
                            if (closeAdsCallback != null) {
                                closeAdsCallback.onAdsClose();
                            }
                            return;
                        }
                    }
                } catch (ClassNotFoundException e) {
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                }

                // Reached when the reflection step failed or found at most one root view. It reads
                // the top activity of the foremost running task.
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                ComponentName cn = list.get(0).topActivity;
                if (!cn.getShortClassName().contains("BaseAgentAct")) {
                    try {
                        // Starting the agent activity puts it on top of whatever is showing. If
                        // the class cannot be loaded, nothing else is tried and the callback is
                        // not called.
                        Intent agentIntent = new Intent(activity, Class.forName("com.common.common.act.v2.BaseAgentAct"));

                        safedkStartActivity(activity, agentIntent);
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                        return;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Removes only the newest child of the content view, and only when there is
                    // more than one, so the first child always remains.
                    ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    if (contentView != null) {
                        if (contentView.getChildCount() > 1) {
                            contentView.removeViewAt(contentView.getChildCount() - 1);
                            if (closeAdsCallback != null) {
                                closeAdsCallback.onAdsClose();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shorter close sequence with no window reflection and no agent activity step. It either
     * finishes the top non-main activity or removes the last extra child of the main content view.
     */
    private void forceExitInterGoogle() {
        Activity activity = ActivityStackManager.getInstance(UserAppHelper.curApp()).getTopActivity();
        Activity mainActivity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity != null && !activity.isFinishing() && activity != mainActivity) {
            activity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        } else {

            if (activity != null && !activity.isFinishing()) {
                ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                if (contentView != null) {
                    if (contentView.getChildCount() > 1) {
                        contentView.removeViewAt(contentView.getChildCount() - 1);
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                    }
                }
            }
        }
    }


    /**
     * Has no window-removal or content-view fallback. If the top activity is the main one, or is
     * finishing, it only starts the agent activity, unless the agent activity is already on top of
     * the task.
     */
    private void forceExitVideo() {
        Activity activity = ActivityStackManager.getInstance(UserAppHelper.curApp()).getTopActivity();
        Activity mainActivity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity != null && !activity.isFinishing() && activity != mainActivity) {
            activity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        } else {

            if (activity != null) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                ComponentName cn = list.get(0).topActivity;
                if (!cn.getShortClassName().contains("BaseAgentAct")) {
                    try {
                        Intent agentIntent = new Intent(activity, Class.forName("com.common.common.act.v2.BaseAgentAct"));
                        safedkStartActivity(activity, agentIntent);
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Only finishes a top activity that is not the main one and not already finishing; otherwise
     * nothing happens and the callback is not called.
     */
    private void forceExitVideoGoogle() {
        Activity activity = ActivityStackManager.getInstance(UserAppHelper.curApp()).getTopActivity();
        Activity mainActivity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity != null && !activity.isFinishing() && activity != mainActivity) {
            activity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        }
    }

    private void log(String info) {
        AdsLog.LogDByDebug(TAG + info);
    }

    /**
     * Logs a fixed marker line, then starts the activity. A null intent returns after logging,
     * without starting anything.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
