/*
 * Answers age-gating questions for ad code by delegating to AgeGate and to one cached online
 * parameter. It also shows the age dialog, one at a time, and answers callers immediately when the
 * dialog cannot be shown.
 */
package com.ads.utils;

import android.app.Activity;
import android.content.Context;

import com.common.common.BaseActivityHelper;
import com.common.route.age.ShowAgeCallBack;

import agegate.AgeGate;

public class AgeRestrictionUtils {
    private static final String ONLINE_PARAM_KEY = "child_directed_return";
    private static final String CANNOT_RETURN_AGE = "1";
    private static final String SHOW_DIALOG_BY_AD = "1";

    /**
     * Read once on first use; the flag below stops later calls from re-reading the online config,
     * even when the value read was null.
     */
    private static volatile String sOnlineParam;
    private static volatile boolean sAlreadyGetOnlineParam;
    private static volatile boolean sIsShowing;

    /**
     * whether the user is age restricted
     * @return
     */
    public static boolean isAgeRestrictedUser() {
        return !AgeGate.isUnrestrictedUser();
    }

    /**
     * can return age
     * @return
     */
    public static boolean canReturnAge() {
        // Only the exact value "1" blocks returning the age; a missing parameter allows it.
        return !CANNOT_RETURN_AGE.equals(getChildDirectedOnlineParam());
    }

    /**
     * child directed online param
     * @return
     */
    public static String getChildDirectedOnlineParam() {
        if (!sAlreadyGetOnlineParam) {
            sOnlineParam = BaseActivityHelper.getOnlineConfigParams(ONLINE_PARAM_KEY);
            sAlreadyGetOnlineParam = true;
        }
        return sOnlineParam;
    }

    /**
     * show age dialog
     * @param context
     * @param callback
     */
    public static void showAgeDialog(Context context, ShowFinishCallback callback) {
        // The dialog is skipped in ads test mode, for non-Activity contexts, or while one is
        // already open; in those cases the callback gets shown true and restricted false at once.
        if (!AdsTestUtils.getInstance().isOpenAdsTest && context instanceof Activity && !sIsShowing) {
            sIsShowing = true;
            AgeGate.showAgeDialog((Activity) context, SHOW_DIALOG_BY_AD, new ShowAgeCallBack() {
                @Override
                public void ageFinish(Boolean shown, Boolean restricted) {
                    callback.showFinish(shown, restricted);
                    sIsShowing = false;
                }
            });
        } else {
            callback.showFinish(true, false);
        }
    }

    public interface ShowFinishCallback {
        void showFinish(Boolean shown, Boolean adAgeRestricted);
    }
}
