/*
 * Handles dismissal of the force-update dialog: it reports the event through the checker, then
 * opens the market page for the configured UpgradeAppID when one is set, or else the app's own
 * store page. Checker and activity come from the ShowDialogRunnable that attached it.
 */
package app.startup;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.common.utils.LogUtil;
import com.common.common.utils.MarketUtils;

class DismissHandler implements DialogInterface.OnDismissListener{
    final ShowDialogRunnable runnable;
    DismissHandler(ShowDialogRunnable r) {
        runnable = r;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        runnable.checker.reportUpgradeDialogDismissed();
        if (!TextUtils.isEmpty(runnable.checker.upgradeAppId)){
            LogUtil.logWithTag(ForceUpdateChecker.TAG,"onDismiss: 跳转指定的页面 "+runnable.checker.upgradeAppId);
            runnable.checker.openMarketPage(runnable.activity, runnable.checker.upgradeAppId);
        }
        else
        {
            LogUtil.logWithTag(ForceUpdateChecker.TAG,"onDismiss:  跳转自己的商店页面 ");
            MarketUtils.openOwnStorePage(runnable.activity);
        }
    }
}
