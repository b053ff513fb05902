/*
 * Decides from online config whether to force an update; when ForceUpgrade is "1" it reads
 * UpgradeAppID and posts ShowDialogRunnable to the activity's UI thread, which shows
 * ForceUpdateDialog with DismissHandler attached. The package-private fields and methods are
 * shared with those two classes, and both report methods send app_force_upgrade with state "1" for
 * shown and "2" for dismissed.
 */
package app.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.MarketUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.StatisticUtils;
import com.common.route.upgrade.ForceUpdateProvider;

import java.util.HashMap;

import dialog.ForceUpdateDialog;

public class ForceUpdateChecker implements ForceUpdateProvider {
    static String TAG = "COM-ForceUpdateProvider";
    /**
     * Read once and reused while non-empty: a value of "0" is kept, so later calls never show the
     * dialog; only null or empty re-reads the config.
     */
    private String forceUpgradeFlag = null;
    String upgradeAppId = null;
    ForceUpdateDialog updateDialog;
    final void reportUpgradeDialogDismissed() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "2");
        StatisticUtils.onNewEvent("app_force_upgrade", map);
        LogUtil.logWithTag(TAG,"强制升级弹窗跳转事件上报");
    }
    final void openMarketPage(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appId));
        try {
            context.startActivity(intent);
            LogUtil.logWithTag(TAG,"跳转到指定包名详细页：" + appId);
        } catch (Exception e2) {
            LogUtil.logWithTag(TAG,"跳转到指定包名详细页失败：");
            MarketUtils.openOwnStorePage(context);
        }
    }


    @Override
    public boolean isShowing() {
        // False until ShowDialogRunnable has created the dialog.
        if (null != updateDialog) {
            return updateDialog.isShowing();
        }
        return false;
    }

    final void reportUpgradeDialogShown() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "1");
        StatisticUtils.onNewEvent("app_force_upgrade", map);
        LogUtil.logWithTag(TAG,"强制升级弹窗展示事件上报");
    }


    @Override
    public void startCheck(Activity activity) {
        if (TextUtils.isEmpty(forceUpgradeFlag)) {
            forceUpgradeFlag = PriceFormatter.valueOrDefault(
                    BaseActivityHelper.getOnlineConfigParams("ForceUpgrade"), null);
        }

        if ("1".equals(forceUpgradeFlag)) {
            if (null != activity) {
                upgradeAppId = PriceFormatter.valueOrDefault(
                        BaseActivityHelper.getOnlineConfigParams("UpgradeAppID"), null);
                activity.runOnUiThread(new ShowDialogRunnable(ForceUpdateChecker.this, activity));
            }
        }
    }

}
