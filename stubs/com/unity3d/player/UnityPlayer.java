/*
 * Stand-in for the game engine's player view (the engine is not rebuilt): a plain frame that the game
 * screen shows, with the pause/resume/destroy calls the app makes on it, and the engine side of the
 * app's callbacks (UnitySendMessage), which records each message it is sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private boolean running;
    private String lastMessage;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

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
        messages.add(lastMessage);
        return "";
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /** Every message received, oldest first, as "type:payload". */
    public List<String> getMessages() {
        return messages;
    }

    public boolean isRunning() {
        return running;
    }
}
