/*
 * Ties a full-screen dialog page to a caller-supplied PageCallback. The constructor hands the
 * context, cast to Activity, to the dialog base, routes the dialog's dismiss event to
 * callback.viewDismiss, then runs the onInit hook. Subclasses supply only a layout id, which
 * createView inflates. getOrientation reads the live activity's orientation and reports portrait
 * once the activity is gone.
 */
package com.common.gdpr.ui.customAlert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class AbstractGdprPage extends GdprDialog
{
    public interface PageCallback
    {
        boolean itemClick(int itemId, int coinValue);
        void viewDismiss();
    }

    protected WeakReference<Context> contextRef;
    protected PageCallback callback;

    protected void onInit()
    {
    }

    public AbstractGdprPage(final Context context, final PageCallback callback)
    {
        // The context must be an Activity or this cast throws; the base constructor already calls
        // createView, and so getLayoutId, before callback is assigned.
        super((Activity)context);

        contextRef = new WeakReference<Context>(context);

        this.callback = callback;
        setDismissCallback(new DismissCallback() {
            @Override
            public void onDismissed() {
                AbstractGdprPage.this.callback.viewDismiss();
            }
        });

        // Runs after the callback and dismiss wiring, so an override can rely on both.
        onInit();
    }

    private View inflateView(Context context, int layoutId)
    {
        return View.inflate(context, layoutId, null);
    }

    protected abstract int getLayoutId();

    @Override
    public View createView(final Context context)
    {
        return inflateView(context, this.getLayoutId());
    }

    protected int getOrientation()
    {
        return getActivity() == null ? Configuration.ORIENTATION_PORTRAIT : getActivity().getResources().getConfiguration().orientation;
    }
}
