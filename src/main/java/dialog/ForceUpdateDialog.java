package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.wedobest.dl.R;

/**
 * Tells the user that this version must be upgraded. Its only way out is the update button, which
 * dismisses it; the owner's dismiss listener opens the store.
 */
public class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_update);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.force_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
