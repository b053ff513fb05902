/*
 * Drives runtime permission prompts for the hosting activity along two paths: a start-up check for
 * game apps (checkRequestPermission) and per-call app requests (requestPermission, optionally
 * frequency-limited). checkInitIsInLimit runs a chain of gates that may skip asking, and each skip
 * completes the start callback at once. Otherwise a lazily built SequentialPermissionRequester
 * asks for permissions in turn, while a top banner describing the current permission is refreshed
 * on start, resume and pause. When the sequence ends, the helper's onDenied stores the time,
 * completes the start callback, schedules removal of the touch-blocking overlay and forwards the
 * denied list to the current request. mActivity is set only by checkRequestPermission, so request
 * calls made before it are reported back as not asked.
 */
package com.common.common.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.ct.CtUrlHelper;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.LogUtil;
import com.common.common.utils.RegionHelper;
import com.common.common.utils.SharedPreferencesUtil;
import app.onlineconfig.OnlineParams;
import com.common.route.permission.PermissionRequestProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class PermissionRequestProviderImp implements PermissionRequestProvider {

    /**
     * Labels indexed 0 for phone state, 1 for storage and 2 for location, matching the switch in
     * checkCurPermission; the two content arrays below share this index, with game or app wording
     * chosen by isGameApp.
     */
    private final String[] permissionNames = new String[]{"电话权限", "存储权限", "位置权限"};
    private final String[] permissionContents = new String[]{"请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在游戏中保存您的游戏数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"};
    private final String[] appPermissionContents = new String[]{"请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在应用中保存您的应用数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"};
    /**
     * Also used when the static config gives a negative day count.
     */
    public static final int DEFAULT_LIMIT_DAYS = 1; //默认约束天数

    /**
     * The launch-day limit is evaluated once per instance, and isInLimit latches a positive result
     * for later checks.
     */
    private boolean haveCheckConfig = false;
    private boolean isInLimit = false;
    private boolean haveInitCertification = false;
    private boolean haveInitPayManager = false;

    /**
     * Set by startRequestPermission; afterwards every checkInitIsInLimit call returns true, so the
     * gated paths start at most one sequence per instance.
     */
    private boolean haveDoRequest = false;

    /**
     * 权限申请相关
     */
    private SequentialPermissionRequester mPermissionHelper;
    /**
     * The caller's current request: when non-null, the helper asks for its permissions instead of
     * the registry list, and receives the final denied list.
     */
    private PermissionRequest mPermissionInterface = null;
    private PermissionCallback permissionResultInterface;
    /**
     * Descriptions from the current request, parallel to its permission array, each split on a
     * single space into name and text.
     */
    private String[] curPermissionTitleDesc = null;

    private Activity mActivity;
    /**
     * True from the start of a sequence until hideTips; checkCurPermission shows the banner only
     * while it is set, and checkInitIsInLimit uses it to tell a running sequence from a finished
     * one.
     */
    public boolean needShowTips = false;
    private View topDesc;
    private TextView permissionNameTv, permissionContentTv;
    private View interruptView;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Channel substrings; isNoNeedPermissionChannel skips asking when the channel contains either
     * of them.
     */
    private String market_channel_google = "google";
    private String market_channel_oppo_foreign = "oppo_foreign";


    /**
     * check权限
     */
    @Override
    public void checkRequestPermission(Activity activity, PermissionCallback callback) {
        mActivity = activity;
        permissionResultInterface = callback;
        // Game apps go through the gated sequence; other apps complete the callback immediately
        // without asking anything here.
        if (UserAppHelper.getInstance().isGameApp()) {
            requestGamePermission();
        } else {
            initAfterPermission();
        }
    }

    /**
     * activity回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets the helper move on to the next permission; results arriving before the helper
        // exists are ignored.
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void requestPermission(PermissionRequest permissionRequest) {
        requestAppPermission(permissionRequest, false);
    }

    /**
     * 带频率限制的权限申请
     *
     * @param permissionRequest 具体的申请权限接口
     */
    @Override
    public void requestPermissionWithFrequencyLimit(PermissionRequest permissionRequest) {
        requestAppPermission(permissionRequest, true);
    }

    private void requestAppPermission(PermissionRequest permissionRequest, boolean needFrequencyControl) {
        if (mActivity == null || mActivity.isFinishing()) {
            LogUtil.e("COM-PermissionRequestManager", "activity  为空 或 正在结束");
            notifyNotRequested(permissionRequest);
            return;
        }

        LogUtil.d("COM-PermissionRequestManager", "应用开始检查权限申请");

        //是否频率控制
        if (needFrequencyControl) {
            // The limit check reads the permissions of this request through the helper.
            PermissionRequest previousRequest = mPermissionInterface;
            mPermissionInterface = permissionRequest;
            if (checkInitIsInLimit()) {
                // Restored so a sequence that is already running keeps forwarding its results and
                // banner lookups to its own request.
                mPermissionInterface = previousRequest;
                LogUtil.d("COM-PermissionRequestManager", "checkInitIsInLimit");
                notifyNotRequested(permissionRequest);
                return;
            }
        }


        // Built only once, bound to the activity present at that time.
        initPermissionHelper();

        mPermissionInterface = permissionRequest;
        // May be null, in which case checkCurPermission falls back to the built-in texts.
        curPermissionTitleDesc = mPermissionInterface.getExtraPermissions();

        // Re-inflates the banner on every request, detaching the previous one first.
        initTopDescView();
        setLifecycleListener();

        startRequestPermission();
    }


    /**
     * Ends a request that was not asked, so the caller is not left waiting: onDenied gets the
     * requested permissions not yet granted (empty when all are).
     */
    private void notifyNotRequested(PermissionRequest permissionRequest) {
        if (permissionRequest == null) {
            return;
        }
        Context context = mActivity != null ? mActivity : UserAppHelper.curApp();
        String[] permissions = permissionRequest.getPermissions();
        // Without a context or a permission list, the raw list is passed on unfiltered, and null
        // becomes an empty array.
        String[] denied = (context == null || permissions == null) ? permissions : PermissionUtils.filterDeniedPermissions(context, permissions);
        permissionRequest.onDenied(denied == null ? new String[0] : denied);
    }

    private void requestGamePermission() {
        // Added before the gates so taps are blocked during the checks; a gate that returns true
        // through initAfterPermission schedules its removal.
        addInterruptView();
        LogUtil.d("COM-PermissionRequestManager", "游戏开始检查权限申请");

        /**
         * 判断是否即能放行。
         */

        if (checkInitIsInLimit()) {
            LogUtil.d("COM-PermissionRequestManager", "checkInitIsInLimit");
            return;
        }

        initTopDescView();
        setLifecycleListener();
        startRequestPermission();
    }

    private boolean isGameApp() {
        // This config flag makes a game app use the app wording; the result only picks banner
        // texts.
        boolean onlineControl = AppConfig2.getBoolean("HiddenYouxiBeian", false);
        // 配置隐藏游戏备案时按应用处理
        if (onlineControl) {
            return false;
        }

        if (UserAppHelper.getInstance().isGameApp()) {
            return true;
        }

        return false;
    }

    /**
     * 开始申请权限
     */
    private void startRequestPermission() {
        LogUtil.d("COM-PermissionRequestManager", "开始申请权限");
        // Flags are set before startRequest: if the sequence ends straight away, hideTips in
        // onDenied clears needShowTips afterwards and that value is kept.
        haveDoRequest = true;
        needShowTips = true; //权限申请后，开始展示
        mPermissionHelper.startRequest();
        // Shows the banner for the first permission right away instead of waiting for a resume or
        // pause.
        checkCurPermission();
    }

    /**
     * 初始化申请权限回调类
     */
    private void initPermissionHelper() {
        if (mPermissionHelper != null) {
            return;
        }

        // 权限申请
        mPermissionHelper = new SequentialPermissionRequester(mActivity, new PermissionRequest() {
            /**
             * 获取目前app 申请的全部的权限
             */
            @Override
            public String[] getPermissions() {
                // The registry list is filtered to the white list, but a caller request replaces
                // it entirely, and then no white-list filtering applies.
                String[] allPermissions = PermissionRegistry.getPermissionArray();
                allPermissions = filterPermissionWhiteList(allPermissions);
                if (mPermissionInterface != null) {
                    allPermissions = mPermissionInterface.getPermissions();
                }

                //输出日志
                if (allPermissions.length > 0) {
                    for (String permission : allPermissions) {
                        LogUtil.d("COM-PermissionRequestManager", "需要申请的权限:" + permission);
                    }
                }
                return allPermissions;
            }

            @Override
            public void onDenied(String[] deny) {
                // A null or empty array means every permission was granted.
                if (deny == null || deny.length == 0) {
                    LogUtil.d("COM-PermissionRequestManager", "全部授权成功");
                } else {
                    LogUtil.d("COM-PermissionRequestManager", "权限有缺失");
                }
                hideTips();
                // Stored in seconds; isAtPermissionFrequencyControl compares against it.
                SharedPreferencesUtil.getInstance().setLong(PERMISSION_LAST_REQUEST_TIME, System.currentTimeMillis() / 1000);
                // The start callback completes and the overlay is removed whether or not
                // permissions were denied.
                UserAppHelper.getInstance().doPermissionCallback();
                initAfterPermission();

                // 其他权限回调
                if (mPermissionInterface != null) {
                    mPermissionInterface.onDenied(deny);
                }
            }

            @Override
            public String[] getExtraPermissions() {
                // The helper's own descriptions are unused; the banner reads
                // curPermissionTitleDesc.
                return null;
            }
        });
    }

    private void initAfterPermission() {
        // Fires the stored callback at most once, since it is cleared after use.
        if (permissionResultInterface != null) {
            permissionResultInterface.onComplete();
            permissionResultInterface = null;
        }
        removeInterruptView();
    }


    /**
     * true代表当前渠道不需要申请权限
     */
    private boolean isNoNeedPermissionChannel() {
        String mChannel = ChannelManager.getInstance().getChannel();
        // Substring match, so any channel name containing either string qualifies.
        if (!TextUtils.isEmpty(mChannel) && (mChannel.contains(market_channel_google) || mChannel.contains(market_channel_oppo_foreign))) {
            LogUtil.d("COM-PermissionRequestManager", "当前市场渠道不主动申请权限..>" + mChannel);
            return true;
        }
        return false;
    }

    public static final String PERMISSION_LAST_REQUEST_TIME = "game_permission_last_request_time";

    /**
     * 判断当前次数是否在频控范围内
     *
     * @return 是否频控标示
     */
    private boolean isAtPermissionFrequencyControl() {
        long lastRequestTime = SharedPreferencesUtil.getInstance().getLong(PERMISSION_LAST_REQUEST_TIME, 0);
        LogUtil.d("COM-PermissionRequestManager", "isAtPermissionFrequencyControl second == " + lastRequestTime);
        boolean atFrequencyControl = false;
        // A stored 0 means no sequence has finished yet, so there is no limit.
        if (lastRequestTime > 0) {
            long currentTime = System.currentTimeMillis();
            currentTime = currentTime / 1000;
            // Integer division counts whole days, e.g. 150000 s apart gives 150000/3600 = 41,
            // 41/24 = 1, which is limited; 172800 s gives 2, which is not. Truncation toward zero
            // makes a clock up to a day behind count as day 0.
            long diffDay = (currentTime - lastRequestTime) / 3600 / 24;
            LogUtil.d("COM-PermissionRequestManager", "isAtPermissionFrequencyControl diff day == " + diffDay);
            if (diffDay >= 0 && diffDay < 2) {
                atFrequencyControl = true;
            }
        }
        return atFrequencyControl;
    }

    /**
     * 判断是否无需继续申请权限
     *
     * @return true表示不再申请权限
     */
    private boolean checkInitIsInLimit() {
        //如果已经执行过权限申请
        if (haveDoRequest == true) {
            LogUtil.d("COM-PermissionRequestManager", "haveDoRequest");
            // A running request fires the callback when it ends; a finished one completes a new callback now.
            if (needShowTips) removeInterruptView(); else initAfterPermission();
            return true;
        }
        if (isInLimit == true) {
            // The first callback fired when this latched; a later check's callback completes now.
            LogUtil.d("COM-PermissionRequestManager", "启动天数小于限制天数，不申请权限");
            initAfterPermission();
            return true;
        }
        // Runtime permission prompts exist only from API 23, Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("COM-PermissionRequestManager", "不需要申请权限");
            initAfterPermission();
            return true;
        }
        if (isNoNeedPermissionChannel() == true) {
            LogUtil.d("COM-PermissionRequestManager", "google&oppo海外 不需要申请权限");
            initAfterPermission();
            return true;
        }

        //频控范围内
        if (isAtPermissionFrequencyControl() == true) {
            LogUtil.d("COM-PermissionRequestManager", "权限申请控制频率范围内");
            initAfterPermission();
            return true;
        }

        boolean startNotRequestPermission = AppConfig2.getBoolean("startNotRequestPermission", false);
        if (startNotRequestPermission == true) {
            LogUtil.d("COM-PermissionRequestManager", "已配置不申请权限");
            initAfterPermission();
            return true;
        }
        /**
         * 是否有需要申请的权限
         */
        initPermissionHelper();
        String[] permissions = mPermissionHelper.getPermissionsToRequest();
        if (permissions == null || permissions.length == 0) {
            LogUtil.d("COM-PermissionRequestManager", "没有需要申请的权限");
            initAfterPermission();
            return true;
        }

        if (haveCheckConfig == false) {
            // A negative static value falls back to DEFAULT_LIMIT_DAYS, e.g. -2 becomes 1.
            int limitDays = AppConfig2.getInt("ConstPermissionLimitDays", DEFAULT_LIMIT_DAYS);
            if (limitDays < 0) {
                limitDays = DEFAULT_LIMIT_DAYS;
            }
            // A non-empty online value overrides the static one without clamping; an unparsable
            // value sets -1, which a launch day of 0 or more never falls below.
            String configLazyTime = OnlineParams.getString("OnlinePermissionLimitDays");
            if (!TextUtils.isEmpty(configLazyTime)) {
                try {
                    int delayTime = Integer.parseInt(configLazyTime);
                    LogUtil.d("COM-PermissionRequestManager", "获取到在线参数配置的延时时长delayTime：" + delayTime);
                    limitDays = delayTime;
                } catch (Exception e) {
                    LogUtil.e("COM-PermissionRequestManager", "在线参数配置异常：" + configLazyTime);
                    e.printStackTrace();
                    limitDays = -1;
                }
            }


            //限制天数只检查一次
            haveCheckConfig = true;
            int launchDay = AppLaunchManager.getInstance().getLaunchDays(UserAppHelper.curApp());
            // E.g. a limit of 3 with launchDay 1 latches isInLimit and skips asking for the rest
            // of this instance's life.
            if (launchDay < limitDays) {
                isInLimit = true;
                LogUtil.e("COM-PermissionRequestManager", "启动天数小于限制天数，不申请权限..launchDay>" + launchDay + "<.limitDays..>" + limitDays);
                initAfterPermission();
                return true;
            }
        }

        return false;
    }

    /**
     * 只保留白名单中的权限
     */
    private String[] filterPermissionWhiteList(String[] allPermissions) {
        // Keeps input order and duplicates; below API 23 the result is always empty.
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] whiteList = new String[]{// 白名单
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            };
            List<String> whiteListArray = Arrays.asList(whiteList);

            for (String permission : allPermissions) {
                if (whiteListArray.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * 初始化提示View
     */
    private void initTopDescView() {
        // In foreign regions no banner is created, so checkCurPermission returns early.
        if (RegionHelper.isForeign()) {
            LogUtil.d("COM-PermissionRequestManager", "in Foreign not init top view");
            return;
        }
        LogUtil.d("COM-PermissionRequestManager", "initTopDescView");
        // 动态加载界面
        if (topDesc != null && topDesc.getParent() != null) {
            ((ViewGroup) topDesc.getParent()).removeView(topDesc);
        }
        // Layout and view ids are resolved by name at runtime.
        int topDescLayoutId = CtUrlHelper.getIdByName("layout", "top_permission_desc");
        topDesc = View.inflate(mActivity, topDescLayoutId, null);

        int nameId = CtUrlHelper.getIdByName("id", "permission_name_tv");
        int contentId = CtUrlHelper.getIdByName("id", "permission_content_tv");

        permissionNameTv = topDesc.findViewById(nameId);
        permissionContentTv = topDesc.findViewById(contentId);

        // Starts hidden; checkCurPermission decides whether to show it.
        topDesc.setVisibility(View.GONE);
        // Full width with wrapped height, added on top of the activity content.
        mActivity.addContentView(topDesc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LogUtil.d("COM-PermissionRequestManager", "addContentView.....");
    }

    /**
     * 设置生命周期监听，在Activity onResume和onPause时检查当前权限
     */
    private void setLifecycleListener() {
        if (RegionHelper.isForeign()) {
            LogUtil.d("COM-PermissionRequestManager", "in Foreign not set listener");
            return;
        }
        // Registered once on the application, so resume and pause of any of its activities refresh
        // the banner.
        if (lifecycleCallbacks != null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                LogUtil.d("COM-PermissionRequestManager", "onActivityResumed");
                checkCurPermission();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                LogUtil.d("COM-PermissionRequestManager", "onActivityPaused");
                checkCurPermission();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        };
        UserAppHelper.curApp().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    //检测当前权限
    private void checkCurPermission() {
        LogUtil.d("COM-PermissionRequestManager", "....checkCurPermission");
        if (topDesc == null) {
            LogUtil.d("COM-PermissionRequestManager", "onResume....topDesc  null..");
            return;
        }

        if (needShowTips) {
            LogUtil.d("COM-PermissionRequestManager", "onResume....show.>");
            if (mPermissionHelper != null) {
                String curPermission = mPermissionHelper.getCurrentPermission();
                LogUtil.d("COM-PermissionRequestManager", "onResume....show:" + curPermission);
                String permissionName = null, permissionDesc = null;

                // Custom texts are looked up by position: with permissions [A, B] and extras ["X
                // d1", "Y d2"], a current B gives index 1, name Y and text d2; an entry that
                // splits into other than two parts shows nothing.
                if (mPermissionInterface != null && curPermissionTitleDesc != null && curPermissionTitleDesc.length > 0) {
                    int curPermissionIndex = -1;
                    // Only exact matches count, and the first matching index wins.
                    for (int i = 0; i < mPermissionInterface.getPermissions().length; i++) {
                        if (mPermissionInterface.getPermissions()[i].equals(curPermission)) {
                            curPermissionIndex = i;
                            break;
                        }
                    }
                    if (curPermissionIndex != -1 && curPermissionIndex < curPermissionTitleDesc.length) {
                        String[] splitDescs = curPermissionTitleDesc[curPermissionIndex].split(" ");
                        if (splitDescs.length == 2) {
                            permissionName = splitDescs[0];
                            permissionDesc = splitDescs[1];
                        }
                    }
                } else {
                    int curPermissionIndex = -1;
                    // Only these four permissions are mapped; coarse location and any other
                    // permission leave the banner hidden.
                    switch (curPermission) {
                        case "android.permission.READ_PHONE_STATE":
                            curPermissionIndex = 0;
                            break;
                        case "android.permission.WRITE_EXTERNAL_STORAGE":
                        case "android.permission.READ_EXTERNAL_STORAGE":
                            curPermissionIndex = 1;
                            break;
                        case "android.permission.ACCESS_FINE_LOCATION":
                            curPermissionIndex = 2;
                            break;
                    }

                    if (curPermissionIndex != -1) {
                        permissionName = permissionNames[curPermissionIndex];
                        if (isGameApp())
                            permissionDesc = permissionContents[curPermissionIndex];
                        else
                            permissionDesc = appPermissionContents[curPermissionIndex];
                    }
                }

                // The banner is hidden when either text is missing, rather than showing half a
                // description.
                if (TextUtils.isEmpty(permissionName) || TextUtils.isEmpty(permissionDesc)) {
                    LogUtil.d("COM-PermissionRequestManager", "当前权限未配置描述，隐藏权限描述..>" + curPermission);
                    topDesc.setVisibility(View.GONE);
                } else {
                    LogUtil.d("COM-PermissionRequestManager", "onResume....show:" + permissionName + "<.permissionDesc.>" + permissionDesc);
                    topDesc.setVisibility(View.VISIBLE);
                    permissionNameTv.setText(permissionName);
                    permissionContentTv.setText(permissionDesc);
                }
            }
        } else {
            LogUtil.d("COM-PermissionRequestManager", "onResume....hide");
            topDesc.setVisibility(View.GONE);
        }
    }

    /**
     * 移除拦截View
     */
    private void removeInterruptView() {
        LogUtil.d("COM-PermissionRequestManager", "removeInterruptView");
        if (interruptView != null) {
            // Removal is posted 500 ms later on the current thread's looper, and the view is
            // rechecked because it may already have been cleared by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interruptView != null) {
                        ViewGroup parent = (ViewGroup) interruptView.getParent();
                        if (parent != null) {
                            LogUtil.d("COM-PermissionRequestManager", "remove success");
                            parent.removeView(interruptView);

                        }
                        interruptView = null;
                    }
                }
            }, 500);
        }
    }

    /**
     * 隐藏提示界面
     */
    public void hideTips() {
        // Cleared first so later resume or pause checks keep the banner hidden.
        needShowTips = false;
        if (topDesc != null) {
            LogUtil.d("COM-PermissionRequestManager", "....hideTips");
            topDesc.setVisibility(View.GONE);
        }
    }

    /**
     * 增加一层透明面板
     * 拦截掉所有点击事件，防止申请权限的时候，用户点击其它界面内容
     */
    public void addInterruptView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Only one overlay exists at a time.
        if (interruptView != null) {
            return;
        }
        LogUtil.d("COM-PermissionRequestManager", "addInterruptView");
        // A plain full-screen view whose touch listener returns true, consuming every touch before
        // it reaches the content below.
        interruptView = new View(mActivity);
        interruptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("COM-PermissionRequestManager", "onTouch");
                return true;
            }
        });
        mActivity.addContentView(interruptView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
