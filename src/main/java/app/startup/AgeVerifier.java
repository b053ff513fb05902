/*
 * Runs the age gate and keeps its answer in shared preferences under IS_AGE_ABOVE_13: "0" or
 * absent means not asked, "1" above 13, "2" below. showAge shows AgeDialog on the UI thread only
 * when age_control matches the online config value and no answer is stored, then saves the choice,
 * reports it and passes it on. In every other case the callback gets the stored result at once
 * with showInPlay false.
 */
package app.startup;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;

import java.util.HashMap;

import dialog.AgeDialog;

public class AgeVerifier implements AgeProvider {

    @Override
    public boolean getAgeVaule()
    {
        String ageString = SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0");
        // Treats not yet asked as above 13: "0", "1" and "above" give true, so only "2" or another
        // stored value gives false.
        return TextUtils.equals(ageString, "0") || TextUtils.equals(ageString, "above") ||TextUtils.equals(ageString, "1");
    }

    @Override
    public void showAge(final Activity activity, String age_control, final ShowAgeCallBack callback) {
        // TextUtils.equals treats two nulls as equal, so a null age_control matches when the
        // config value is also null.
        if (TextUtils.equals(age_control, PriceFormatter.valueOrDefault(BaseActivityHelper.getOnlineConfigParams("age_control"), null))) {
            if (needsAgeDialog()) {
                reportAgeEvent("age_dialog_show");
                LogUtil.log("年龄弹窗展示");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AgeDialog mAgeDialog = new AgeDialog(activity);
                        mAgeDialog.showWithCallback(new ShowAgeCallBack() {
                            @Override
                            public void ageFinish(Boolean isAbove13, Boolean showInPlay) {
                                LogUtil.log("年龄弹窗展示结束，年龄大于13：" + isAbove13 + "\n");
                                if (isAbove13) {
                                    // Storing "1" or "2" makes needsAgeDialog false, so the dialog
                                    // is not shown again on later calls.
                                    SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", "1");
                                    reportAgeEvent("age_above_click");
                                } else {
                                    SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", "2");
                                    reportAgeEvent("age_below_click");
                                }
                                if (callback != null) {
                                    callback.ageFinish(isAbove13, showInPlay);
                                }
                            }
                        });
                    }
                });

            } else {
                //如果之前有弹窗返回，直接结束展示
                callback.ageFinish(getAgeVaule(),Boolean.FALSE);
            }
        } else {
            callback.ageFinish(getAgeVaule(),Boolean.FALSE);
        }
    }

    private void reportAgeEvent(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", name);
        StatisticUtils.onNewEvent("age_dialog", map);
    }

    /**
     * True only while the stored value is "0" or absent.
     */
    public boolean needsAgeDialog(){
        String age = SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0");
        return "0".equals(age);
    }
}
