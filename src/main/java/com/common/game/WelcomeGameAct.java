package com.common.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.common.common.utils.DurationRecorder;
import com.wedobest.dl.R;

import startup.StartupTracker;

/**
 * The launch screen. It starts the "start_act" timing that the game screen reports, runs the launch
 * steps, then hands on to initSuccess() (or initFail() where a step fails), which open the game.
 */
public abstract class WelcomeGameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationRecorder.getInstance().record("start_act", System.currentTimeMillis());
        StartupTracker.begin(StartupTracker.STAGE_LAUNCH);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
        runLaunchSteps();
    }

    private void runLaunchSteps() {
        try {
            initSuccess();
        } catch (RuntimeException e) {
            initFail();
        }
    }

    public abstract void initSuccess();

    public abstract void initFail();
}
