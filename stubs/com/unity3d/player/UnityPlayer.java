/*
 * Stand-in for the game engine's player view (the engine is not rebuilt): a plain frame that the game
 * screen shows, with the pause/resume/destroy calls the app makes on it, and the engine side of the
 * app's callbacks (UnitySendMessage), which records the last message it was sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {

    private boolean running;
    private String lastMessage;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 40, 80));
        TextView label = new TextView(context);
        label.setText("Game engine");
        label.setTextColor(Color.WHITE);
        addView(label);
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
        removeAllViews();
    }

    /** Receives a message from the app, as the engine's scripts would; answers "" like an unhandled call. */
    public String sendMessage(String type, String payload) {
        lastMessage = type + ":" + payload;
        return "";
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isRunning() {
        return running;
    }
}
