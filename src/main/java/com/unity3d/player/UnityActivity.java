package com.unity3d.player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.common.game.MainGameAct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own glue between the game screen (MainGameAct) and the engine's player: the player is
 * created here, shown in the game frame and paused/resumed with the screen.
 */
public class UnityActivity extends MainGameAct {

    protected UnityPlayer mUnityPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mUnityPlayer = new UnityPlayer(this);
        super.onCreate(savedInstanceState);
        setContentView(mUnityPlayer);
        // The game takes BACK (isGameManageBackKey) and answers it with the exit flow.
        mUnityPlayer.setFocusable(true);
        mUnityPlayer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    showExitGame();
                }
                return true;
            }
        });
        mUnityPlayer.requestFocus();
        addWelcomeImageView();
        initCommonView();
    }

    /** The engine has its first frame up once the screen runs: the welcome image goes. */
    @Override
    public void onStartRun() {
        super.onStartRun();
        removeWeclomeBg();
    }

    @Override
    public FrameLayout getUnityFrameLayout() {
        return mUnityPlayer;
    }

    /** The engine reads the payload as JSON text, nested maps and lists included. */
    @Override
    public String commonCallbackByMap(String type, HashMap<String, Object> hashMap) {
        return mUnityPlayer.sendMessage(type, new JSONObject(hashMap).toString());
    }

    @Override
    public String commonCallbackByList(String type, List<Map<String, String>> list) {
        return mUnityPlayer.sendMessage(type, new JSONArray(list).toString());
    }

    @Override
    public void startGame() {
        mUnityPlayer.resume();
    }

    @Override
    public void stopGame() {
        mUnityPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    public void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
