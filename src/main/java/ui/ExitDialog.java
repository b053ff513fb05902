/*
 * Builds the exit confirmation from the exit_dialog layout and wires its two buttons. The exit
 * button hands its click to the positive listener when one is set and otherwise only dismisses, so
 * a listener that wants the dialog gone must close it itself. The onStart and onStop overrides run
 * the framework step first, then tell the show listener.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wedobest.dl.R;

/**
 * Asks the player whether to leave the game. "Exit" runs the positive listener; "Keep playing", BACK
 * or a tap outside just close it. The show listener hears when it appears and when it goes.
 */
public class ExitDialog extends Dialog {

    private View.OnClickListener positiveListener;
    private DialogShowListener showListener;

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setShowListener(DialogShowListener listener) {
        this.showListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        // A tap outside cancels the dialog, which dismisses it, so the show listener still hears
        // onStop.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.exit_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set there is no dismiss here: whether the dialog closes is left
                // to that listener.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.exit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is read at each start, so one set while the dialog is hidden is used at its
        // next show.
        if (showListener != null) {
            showListener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (showListener != null) {
            showListener.onStop();
        }
    }
}
