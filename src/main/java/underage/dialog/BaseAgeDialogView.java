/*
 * Dialog base that inflates its content from the layout id a subclass supplies. It relays the
 * dialog's dismissal to a ViewDismissListener and offers onInitialized as a hook at the end of
 * construction.
 */
package underage.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseAgeDialogView extends BaseAgeDialog {
    /**
     * 视图被释放监听
     */
    protected ViewDismissListener dismissListener;

    public BaseAgeDialogView(Context context, final ViewDismissListener viewDismissListener) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        super((Activity) context);
        this.dismissListener = viewDismissListener;
        // The listener is read at dismissal time, so viewDismissListener must not be null or the
        // dismissal throws NullPointerException.
        setDismissCallback(new DismissListener() {
            @Override
            public void onDismissed() {
                BaseAgeDialogView.this.dismissListener.viewDismiss();
            }
        });
        // Runs after the dismiss callback is installed but before any subclass constructor body
        // runs.
        onInitialized();
    }

    private View inflateView(Context context, int resourceId) {
        return View.inflate(context, resourceId, null);
    }


    protected abstract int getLayoutId();


    @Override
    public View createView(Context context) {
        return inflateView(context, getLayoutId());
    }


    /**
     * 控件调用者被释放时回调
     */
    public interface ViewDismissListener {
        void viewDismiss();
    }


    protected void onInitialized() {

    }
}
