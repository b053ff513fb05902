package com.common.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.adv.core.AdsManager;
import com.common.common.UserApp;
import com.common.common.utils.DurationRecorder;
import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.upgrade.ForceUpdateProvider;
import com.jh.sdk.AdsController;
import com.wedobest.dl.R;

import acthost.FinishAware;
import bootstrap.AppBootstrap;
import com.common.common.act.v2.ActDelegate;
import startup.StartupTracker;

/**
 * The launch screen. It starts the "start_act" timing that the game screen reports, then runs the
 * launch steps in turn: consent pages, age question, forced upgrade, splash ad; then initSuccess(), or
 * initFail() where a step fails. Both open the game.
 */
public abstract class WelcomeGameAct extends Activity implements FinishAware {

    /** The age_control value of the launch (the ad side asks with "1"). */
    private static final String AGE_CONTROL_LAUNCH = "0";

    private boolean consentDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationRecorder.getInstance().record("start_act", System.currentTimeMillis());
        StartupTracker.begin(StartupTracker.STAGE_LAUNCH);
        ActDelegate.getInstance().setFinishAware(this);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
        showConsent();
    }

    private void showConsent() {
        GDPRProvider gdpr = AppBootstrap.getInstance().getProvider(GDPRProvider.class);
        if (gdpr == null) {
            showAge();
            return;
        }
        gdpr.showGDPRInLauncher(this, new NewGDPRDelegate() {
            @Override
            public void onComplete(int requestType, int code, String msg) {
                // 2: the pages are up; the user's choice comes in a second call.
                if (code == 2) {
                    UserApp.curApp().setShowGDPRSuccess(true);
                    return;
                }
                if (consentDone) {
                    return;
                }
                consentDone = true;
                showAge();
            }
        });
    }

    private void showAge() {
        AgeProvider age = AppBootstrap.getInstance().getProvider(AgeProvider.class);
        if (age == null) {
            checkUpgrade();
            return;
        }
        age.showAge(this, AGE_CONTROL_LAUNCH, new ShowAgeCallBack() {
            @Override
            public void ageFinish(Boolean isAbove13, Boolean showInPlay) {
                checkUpgrade();
            }
        });
    }

    private void checkUpgrade() {
        ForceUpdateProvider upgrade = AppBootstrap.getInstance().getProvider(ForceUpdateProvider.class);
        try {
            if (upgrade != null) {
                upgrade.startCheck(this);
                if (upgrade.isShowing()) {
                    // A forced upgrade keeps the player on the store page.
                    return;
                }
            }
        } catch (RuntimeException e) {
            initFail();
            return;
        }
        showSplash();
    }

    /** The splash ad; the game opens when it closes or fails. */
    private void showSplash() {
        AdsManager.getInstance().showSplashThen(this, new Runnable() {
            @Override
            public void run() {
                initSuccess();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsController.getInstance().StarActPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsController.getInstance().StarActResume();
    }

    public abstract void initSuccess();

    public abstract void initFail();
}
