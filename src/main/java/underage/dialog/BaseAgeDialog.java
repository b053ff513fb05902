/*
 * Wraps an Android Dialog whose size, content view and cancel behaviour come from subclass hooks,
 * all called inside the constructor. The host activity is held through a WeakReference and read
 * back with getActivity. setDismissCallback routes the dialog's dismiss event to one
 * DismissListener. show and dismiss act only while the dialog exists, and show does nothing if the
 * dialog is already showing.
 */
package underage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public abstract class BaseAgeDialog {
    private DismissListener ownerHelper;
    protected WeakReference<Activity> activityRef;

    protected Dialog dialog;


    /**
     * The abstract hooks run here, before any subclass constructor body or field initializer.
     * Subclass fields they read are still at default values, and values they assign persist only
     * into fields that have no initializer.
     */
    public BaseAgeDialog(final Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        dialog = new Dialog(activity);
        Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width from the size spec is used. The height is always WRAP_CONTENT.
        SizeSpec sizeSpec = createSize();
        lp.width = sizeSpec.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(createContentView(activity));
        // The cancel flags are read once here, so later changes to what the hooks return have no
        // effect.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }




    protected abstract SizeSpec createSize();

    protected abstract boolean isCanceledOnTouchOutside();

    protected abstract boolean isCancelable();

    /**
     * 创建控件UI
     */
    public abstract View createView(Context context);

    protected View createContentView(Context context) {
        return createView(context);
    }


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;

    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 设置调用者释放监听
     */
    public void setDismissCallback(DismissListener ownerHelper) {
        // The listener is read from the field when the dismiss happens, so a later
        // setDismissCallback call replaces the earlier listener. Before any call, no dismiss
        // listener is installed.
        this.ownerHelper = ownerHelper;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseAgeDialog.this.ownerHelper.onDismissed();

            }
        });
    }


    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public Activity getActivity() {
        // Returns null once the activity has been garbage collected, because the WeakReference
        // does not keep it alive.
        if (activityRef != null) return activityRef.get();
        return null;
    }

    /**
     * 关闭弹框
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }


    /**
     * 内部类封装宽度和高度
     */
    public final class SizeSpec {
        /**
         * The height is stored but has no getter. BaseAgeDialog reads only the width.
         */
        private final int width;
        private final int height;

        public int getWidth() {
            return width;
        }


        public SizeSpec(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 释放监听者
     */
    public interface DismissListener {
        void onDismissed();
    }
}
