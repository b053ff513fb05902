/*
 * Activity base that routes its lifecycle, input and result callbacks through the ActDelegate it
 * creates in onCreate, and pins text scaling to a font scale of 1. Each override wraps the
 * matching super call in a Callback and hands it to the delegate, which passes it to the current
 * page. Overrides that return a boolean return whatever the delegate returns. onLowMemory and
 * onRestart are the two callbacks whose delegate methods always run the super call. getResources
 * is the only override that does not go through the delegate.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import acthost.Callback;

/**
 * Base Activity that sends every overridden framework callback through the ActDelegate attached in onCreate.
 * The matching super call is wrapped in a Callback, so whether and when it runs is decided by the
 * delegate's current page.
 */
public class BaseAgentAct extends Activity {

    public final static int defaultFlag = 0;

    /**
     * Captured once in onCreate, so this activity keeps its own delegate even after another
     * activity's attach replaces the shared instance.
     */
    private ActDelegate mDelegate;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Any non-default scale, for example 1.3 from the system settings, is reset to 1.0 on the
        // base resources' configuration object, and the returned Resources come from a context
        // built with that configuration.
        if (config.fontScale != 1.0F) {
            //非默认值
            config.fontScale = 1.0F;
            Context context = createConfigurationContext(config);
            res = context.getResources();
            // scaledDensity is recomputed on the base metrics: with density 3.0 it becomes 3.0 ×
            // 1.0 = 3.0 instead of 3.9, so sp units match dp.
            dm.scaledDensity = dm.density * config.fontScale;
        }
        // At scale 1.0 the base resources are returned unchanged.
        return res;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // attach must come before getInstance: it replaces the shared delegate with one bound to
        // this activity and runs setUp, which throws if the pages cannot be loaded.
        ActDelegate.attach(this);
        mDelegate = ActDelegate.getInstance();
        // Android throws SuperNotCalledException when super.onCreate never runs, so the current
        // page has to invoke this callback.
        mDelegate.onCreate(savedInstanceState, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onCreate(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The result comes from the delegate, which may differ from the value the super call
        // inside the callback produces.
        return mDelegate.onDispatchTouchEvent(event, new Callback<Boolean>() {
            @Override
            public Boolean invoke() {
                return BaseAgentAct.super.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        mDelegate.onActivityResult(requestCode, resultCode, data, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onActivityResult(requestCode, resultCode, data);
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        mDelegate.onBackPressed(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onBackPressed();
                return null;
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        mDelegate.onConfigurationChanged(newConfig, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onConfigurationChanged(newConfig);
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Like onStart, onResume, onPause and onStop, onDestroy must reach its super call, or the
        // framework raises SuperNotCalledException.
        mDelegate.onDestroy(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onDestroy();
                return null;
            }
        });
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        return mDelegate.onGenericMotionEvent(event, new Callback<Boolean>() {
            @Override
            public Boolean invoke() {
                return BaseAgentAct.super.onGenericMotionEvent(event);
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // A true result from the delegate tells the framework the key was handled.
        return mDelegate.onKeyDown(keyCode, event, new Callback<Boolean>() {
            @Override
            public Boolean invoke() {
                return BaseAgentAct.super.onKeyDown(keyCode, event);
            }
        });
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return mDelegate.onKeyUp(keyCode, event, new Callback<Boolean>() {
            @Override
            public Boolean invoke() {
                return BaseAgentAct.super.onKeyUp(keyCode, event);
            }
        });
    }

    @Override
    public void onLowMemory() {
        // ActDelegate.onLowMemory invokes this callback directly, so the super call always runs
        // without asking a page.
        mDelegate.onLowMemory(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onLowMemory();
                return null;
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        mDelegate.onNewIntent(intent, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onNewIntent(intent);
                return null;
            }
        });
    }

    @Override
    protected void onPause() {
        mDelegate.onPause(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onPause();
                return null;
            }
        });
    }

    /**
     * Runtime permission results exist only from API 23 onward.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return null;
            }
        });
    }

    @Override
    protected void onRestart() {
        // As with onLowMemory, the delegate runs this callback directly.
        mDelegate.onRestart(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onRestart();
                return null;
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        mDelegate.onRestoreInstanceState(savedInstanceState, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onRestoreInstanceState(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    protected void onResume() {
        mDelegate.onResume(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onResume();
                return null;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        mDelegate.onSaveInstanceState(outState, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onSaveInstanceState(outState);
                return null;
            }
        });
    }

    @Override
    protected void onStart() {
        mDelegate.onStart(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onStart();
                return null;
            }
        });
    }

    @Override
    protected void onStop() {
        mDelegate.onStop(new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onStop();
                return null;
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return mDelegate.onTouchEvent(event, new Callback<Boolean>() {
            @Override
            public Boolean invoke() {
                return BaseAgentAct.super.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onTrimMemory(final int level) {
        // The trim level goes to the page together with the callback that passes it to the super
        // implementation.
        mDelegate.onTrimMemory(level, new Callback<Object>() {
            @Override
            public Object invoke() {
                BaseAgentAct.super.onTrimMemory(level);
                return null;
            }
        });
    }
}
