/*
 * Shows a non-cancellable age question whose two buttons both dismiss it and hand the answer to
 * the callback stored by showWithCallback.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.common.route.age.ShowAgeCallBack;
import com.wedobest.dl.R;

/**
 * Asks whether the user is 13 or older. It can only be closed by answering; the answer goes to the
 * callback with showInPlay = true.
 */
public class AgeDialog extends Dialog {
    /**
     * Set by showWithCallback and cleared on the first answer.
     */
    private ShowAgeCallBack callback;

    public AgeDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_age);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.age_dialog_above).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.age_dialog_below).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean above13) {
        dismiss();
        // The field is read and cleared before the call, so a second tap reaches no callback and
        // the answer is reported once per show.
        ShowAgeCallBack cb = callback;
        callback = null;
        if (cb != null) {
            cb.ageFinish(above13, Boolean.TRUE);
        }
    }

    public void showWithCallback(ShowAgeCallBack callback) {
        // A later call replaces any callback still waiting for an answer.
        this.callback = callback;
        show();
    }
}
