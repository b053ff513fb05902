/*
 * Decides the age-protection level and the message text, then shows an EligibleAgeDialogView on
 * the UI thread. The text comes from the underage_limit_tips online value if it is set, otherwise
 * from the EligibleAgeContent.txt asset with the level filled in. If neither gives text, the
 * caller's listener is called straight away instead. The static fields track the dialog currently
 * shown and its pending dismiss listener.
 */
package underage.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.common.common.AppConfig2;
import com.common.common.BaseActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import util.ParseUtils;

public class UnderageLimitHelper {
    private static EligibleAgeDialogView.EligibleDismissListener dismissCallback;
    private static EligibleAgeDialogView currentDialog;

    /**
     * Gets the current underage protection level from default config or cloud config.
     *
     * @return the underage protection level. 0 means no limit.
     */
    public static int getUnderageLimitLevel() {
        // The local default falls back to 8. An online value replaces it only if it is 0, 8, 12 or
        // 16. For example, "12" gives 12, while "10" or a missing value, which parses to -1, keeps
        // the default.
        int defVal = AppConfig2.getInt("UnderageLimitLevel", 8);
        int result = ParseUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("underage_limit_level"), -1);
        if (result != -1 && (result == 0 || result == 8 || result == 12 || result == 16)) {
            defVal = result;
        }
        return defVal;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after every line, so non-empty
     * output always ends with a newline. Returns null if the encoding or the read fails.
     */
    private static String readStreamToString(InputStream i) {

        InputStreamReader inputStreamReader;

        try {
            inputStreamReader = new InputStreamReader(i, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            i.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * Returns the asset text with every "_age_" replaced by the level; for example, level 16 turns
     * "under _age_" into "under 16". Returns null when the level is 0, the text lacks the
     * placeholder, or opening or reading the asset fails.
     */
    private static String buildAgeContent(Activity activity) {
        String content = null;
        try {
            // The age level default value can be superseded by the online configuration.
            int age = getUnderageLimitLevel();
            InputStream i = activity.getAssets().open("EligibleAgeContent.txt");
            if (i != null) {
                content = readStreamToString(i);
                if (age != 0 && content != null && content.contains("_age_")) {
                    content = content.replaceAll("_age_", String.valueOf(age));
                } else {
                    // Return null if the age limit is disabled or fail to parse/format content.
                    i.close();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }

    public static void showDialog(final Activity activity, @Nullable final String title, @Nullable final String content, @Nullable EligibleAgeDialogView.EligibleDismissListener listener) {
        // Stored statically, so a second showDialog before the first dialog closes replaces the
        // listener the first dialog will call.
        dismissCallback = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDialog = new EligibleAgeDialogView(activity, title, content , new BaseAgeDialogView.ViewDismissListener() {
                    @Override
                    public void viewDismiss() {
                        // The listener is cleared after its call, so it runs at most once per
                        // showDialog.
                        if (dismissCallback != null) {
                            dismissCallback.onDismissed();
                            dismissCallback = null;
                        }
                        currentDialog = null;
                    }
                });
                currentDialog.show();
            }
        });
    }

    public static void showOrFallback(final Activity activity, @Nullable EligibleAgeDialogView.EligibleDismissListener listener){
        // The asset is read even when the online tips text below will replace it.
        String content = buildAgeContent(activity);
        String text = BaseActivityHelper.getOnlineConfigParams("underage_limit_tips");
        if(!TextUtils.isEmpty(text)){
            content = text;
        }
        // With no text from either source no dialog is shown, and a non-null listener is called at
        // once so the caller can continue.
        if(!TextUtils.isEmpty(content)){
            showDialog(activity,null,content,listener);
        }else if(listener != null){
            listener.onDismissed();
        }
    }

    /**
     * 显示未成年保护弹窗
     */
    public static void showAgeDialog(Activity activity) {
        // Shows the dialog with no dismiss listener.
        showOrFallback(activity,null);
    }
}
