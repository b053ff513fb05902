/*
 * Wraps an Android Dialog whose Activity is held only weakly. The constructor configures the
 * window: when isSupported is true it fills the screen in sticky immersive mode with a transparent
 * status bar, plus short-edge cutout layout on API 28 and later; otherwise it calls createState.
 * It then disables animation, applies the attributes, installs the view from createView and sets
 * the cancel flags. Because the constructor calls every abstract hook except isSupported's
 * siblings in order (isSupported, createState, createView, isCanceledOnTouchOutside,
 * isCancelable), subclass overrides run before the subclass's own fields are assigned. show and
 * dismiss do nothing when dialog is null.
 */
package com.common.gdpr.ui.customAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wedobest.dl.R;

import java.lang.ref.WeakReference;

/**
 * Base Class For Dialog.
 * 
 */
public abstract class GdprDialog
{
    public static final class PageState
    {
    }

    public abstract boolean isSupported();

    public void dismiss()
    {
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }

    protected WeakReference<Activity> activityRef;
    protected Dialog                dialog;
    private DismissCallback         dismissCallback;

    public interface DismissCallback
    {
        void onDismissed();
    }

    public GdprDialog(final Activity activity)
    {
        activityRef = new WeakReference<>(activity);
        
        dialog = new Dialog(activity);
        
        Window window = dialog.getWindow();
		// Requesting the no-title feature must happen before setContentView below, which Android
		// enforces once content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams attrWnd = window.getAttributes();
        
        // Abstract call from the constructor, so the answer cannot depend on subclass fields.
        if(isSupported())
        {
            attrWnd.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrWnd.height = WindowManager.LayoutParams.MATCH_PARENT;

            int sysUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(sysUIVisibility);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            if(Build.VERSION.SDK_INT >= 28)
            {
                attrWnd.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

        } else
        {
            // The returned PageState is discarded; only the override's side effects matter.
            createState();
        }
        
         int windowAnimations = R.style.DialogNoAnimation;

        window.setWindowAnimations(windowAnimations);
        // Applied after all edits to attrWnd so the size and cutout mode take effect.
        window.setAttributes(attrWnd);
        dialog.setContentView(buildContentView(activity));
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void show()
    {
        if(dialog != null)
        {
            // Skipping an already visible dialog keeps repeated show calls from re-showing it.
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Returns null once the activity has been collected.
     */
    protected Activity getActivity()
    {
        return activityRef != null ? activityRef.get() : null;
    }
    
    protected abstract boolean isCancelable();
    protected abstract boolean isCanceledOnTouchOutside();
    
    protected abstract PageState createState();
    
    public abstract View createView(final Context context);
    
    protected View buildContentView(final Context context)
    {
        return createView(context);
    }

    /**
     * Replaces any earlier callback; the listener reads the field at dismiss time, so the latest
     * one set is the one notified.
     */
    public void setDismissCallback(final DismissCallback callback)
    {
        this.dismissCallback = callback;
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface arg0)
            {
                dismissCallback.onDismissed();
            }
        });
    }
}
