/*
 * Creates the force-update dialog on the UI thread, stores it in the checker so isShowing sees it,
 * attaches DismissHandler before showing so every dismissal is handled, and reports the show
 * event.
 */
package app.startup;

import android.app.Activity;

import dialog.ForceUpdateDialog;

class ShowDialogRunnable implements Runnable{
    final ForceUpdateChecker checker;
    final Activity activity;

    ShowDialogRunnable(ForceUpdateChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void run() {
        checker.updateDialog = new ForceUpdateDialog(activity);
        checker.updateDialog.setOnDismissListener(new DismissHandler(this));
        checker.reportUpgradeDialogShown();
        checker.updateDialog.show();

    }



}
