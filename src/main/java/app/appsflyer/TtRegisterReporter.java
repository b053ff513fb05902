/*
 * Decides whether to send the one-time tt_register event and sends it through AppsFlyerProvider2.
 * Each hook passes a fixed trigger code: 1 for 10 minutes of play, 2 for 40 minutes, 5 for the day
 * 2 start, 6 for the day 3 start and 7 for finished init. shouldReport allows a send only for an
 * install-version app, only when AF_TT_REGISTER is not yet 1, and only when the code equals the
 * configured triggerDay. A send sets AF_TT_REGISTER to 1, which blocks every later hook.
 */
package app.appsflyer;

import android.content.Context;

import com.common.common.AppConfig2;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;

public class TtRegisterReporter {
    /**
     * 需要上报 tt_register 事件的触发时机
     */
    public static int triggerDay;

    /**
     * The flag is written once the event is handed to logEvent2, whatever the SDK later reports.
     */
    public static void reportTtRegister(Context context) {
        AppsFlyerProvider2.getInstance().logSimpleEvent(context, "tt_register");
        logDebug("AF上报tt_register事件成功");
        SharedPreferencesUtil.getInstance().setInt("AF_TT_REGISTER", 1);
    }

    public static boolean shouldReport(int dayRemainder) {
        // The trigger code is read from online "tt_register_trigger", else AppConfig2, until one is set.
        if (triggerDay == 0) {
            triggerDay = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("tt_register_trigger"),
                    AppConfig2.getInt("tt_register_trigger", 0));
        }
        // Apps for which isInstallVersion returns false never send.
        if (!BaseActivityHelper.isInstallVersion(UserAppHelper.curApp())) {
            logDebug("老用户不上报 tt_register 事件");
            return false;
        }
        if (SharedPreferencesUtil.getInstance().getInt("AF_TT_REGISTER", 0) == 1) {
            logDebug("已经上报过 tt_register 事件，不再上报");
            return false;
        }
        if (dayRemainder == 0) {
            logDebug("该APP不需要上报 tt_register 事件");
            return false;
        }
        // Only the hook whose code matches fires. With triggerDay 2, only onPlaytime40Minutes
        // passes. A configured 0 matches no hook, because every hook passes a nonzero code.
        if (dayRemainder != triggerDay) {
            logDebug("触发时机不符合要求不需要上报 tt_register 事件");
            return false;
        }
        logDebug("没有上报过 tt_register 事件,继续上报");
        return true;
    }

    public static void onPlaytime10Minutes(Context context) {
        boolean should = shouldReport(1);
        if (should) {
            logDebug("游戏时长到10分钟上报事件");
            reportTtRegister(context);
        }
    }

    public static void onPlaytime40Minutes(Context context) {
        boolean should = shouldReport(2);
        if (should) {
            logDebug("游戏时长到40分钟上报事件");
            reportTtRegister(context);
        }
    }

    public static void onInitFinished(Context context) {
        boolean should = shouldReport(7);
        if (should) {
            logDebug("初始化完成上报事件");
            reportTtRegister(context);
        }
    }

    public static void onDay2Start(Context context) {
        boolean should = shouldReport(5);
        if (should) {
            logDebug("次日留存day2_start完成上报事件");
            reportTtRegister(context);
        }
    }

    public static void onDay3Start(Context context) {
        boolean should = shouldReport(6);
        if (should) {
            logDebug("次日留存day3_start完成上报事件");
            reportTtRegister(context);
        }
    }

    /**
     * Uses the provider's log tag so both classes log under COM-AppsFlyerProvider.
     */
    public static void logDebug(String msg) {
        AppsFlyerProvider2.logDebug(msg);
    }
}
