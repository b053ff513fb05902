/*
 * Starts GameAct with Robolectric and checks what the running game screen does. The engine view is
 * placed first in the content view and the activity is registered as the main activity, and the
 * welcome image is removed once loading completes. Further tests cover the volume and back keys,
 * the recent-apps broadcast, and messages from CallbackDispatcher and RankListRouter reaching the
 * UnityPlayer. Most tests use startGame, which runs the full lifecycle and then idles the main
 * looper for a second. The player's last message is parsed as JSON after its name and colon
 * prefix.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActDelegate;
import com.common.common.utils.DurationRecorder;
import com.unity3d.player.UnityPlayer;
import com.wedobest.dl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import WELTEVEX.CallbackDispatcher;
import convent.simulation.management.games.GameAct;
import ranking.route.RankListRouter;
import ranking.route.RankListRouterTest;
import ui.ExitDialog;

/** The game screen as the app opens it: GameAct → UnityActivity → MainGameAct → BaseAdaptAct. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private GameAct startGame() {
        GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
        // Start steps are posted to the main looper; a second of idle time lets delayed ones run
        // before the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return game;
    }

    private static ViewGroup content(GameAct game) {
        return game.findViewById(android.R.id.content);
    }

    /**
     * Returns the first ImageView among the content view's direct children, or null once none
     * remains.
     */
    private static ImageView welcomeImage(GameAct game) {
        ViewGroup content = content(game);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends down then up, as a real press does, then idles so any work the press posts gets to
     * run.
     */
    private static void press(GameAct game, int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gameScreenShowsTheEngineAndBecomesTheMainActivity() {
        GameAct game = startGame();
        assertTrue(game.getUnityFrameLayout() instanceof UnityPlayer);
        assertSame(game.getUnityFrameLayout(), content(game).getChildAt(0));
        assertSame(game, UserAppHelper.getInstance().getMainAct());
        assertSame(game, ActDelegate.getInstance().getActivity());
        assertSame(game, ActDelegate.getInstance().getCurrentAct());
        // The engine app type is recognised, so the engine-only start steps run.
        assertTrue(AppType.UNITY3D_GAME_APP.name.equals(UserApp.getAppType()));
        // A duration entry for game_act shows that the screen's duration recording has started.
        assertNotNull(DurationRecorder.getInstance().getDuration("game_act"));
    }

    @Test
    public void welcomeImageCoversTheGameUntilLoadingCompletes() {
        // Only create() has run, so loading is not complete yet and the image must already be
        // present.
        ActivityController<GameAct> controller = Robolectric.buildActivity(GameAct.class).create();
        GameAct game = controller.get();
        assertNotNull("the welcome image covers the engine frame", welcomeImage(game));
        // Loading must not count as complete while the image is already gone at this stage.
        assertFalse(UserAppHelper.getAppLoadingComplate() && welcomeImage(game) == null);

        // Completing the lifecycle and idling finishes loading and lets the fade-out remove the
        // image.
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(UserAppHelper.getAppLoadingComplate());
        assertNull("the welcome image fades out once loading is complete", welcomeImage(game));
    }

    @Test
    public void volumeKeysSetTheMusicVolume() {
        GameAct game = startGame();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 3, one press up gives 4 and two presses down give 2, a step of 1 per press.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        press(game, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(game, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(game, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backShowsTheExitDialogAndExitClosesTheGame() {
        GameAct game = startGame();
        press(game, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        // The dialog only asks: the activity keeps running until exit is tapped.
        assertFalse(game.isFinishing());

        View exit = dialog.findViewById(R.id.exit_dialog_exit);
        exit.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("confirming the exit closes the game", game.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forbiddenBackPressBlocksBack() {
        GameAct game = startGame();
        game.setForbiddenBackPress(true);
        press(game, KeyEvent.KEYCODE_BACK);
        // No dialog is created at all, not merely left hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(game.isFinishing());
    }

    /**
     * The game screen, noting when the recent-apps key reaches it (and not marking the home
     * interstitial due, which would outlive the test).
     */
    public static class RecentAppsGame extends GameAct {
        /**
         * Set by the override and read by the test.
         */
        boolean recentApps;

        @Override
        public void onRecentAppsKeyEvent() {
            // Replaces the base behaviour entirely, so no other part of the recent-apps handling
            // runs.
            recentApps = true;
        }
    }

    @Test
    public void homeKeyReceiverRunsTheRecentAppsEvent() {
        RecentAppsGame game = Robolectric.buildActivity(RecentAppsGame.class).setup().get();
        // The broadcast carries the reason recentapps, the case that leads the receiver to
        // onRecentAppsKeyEvent.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertTrue(game.recentApps);
    }

    @Test
    public void engineCallbacksReachTheRunningGame() throws Exception {
        GameAct game = startGame();
        // A dispatch from outside the activity reaches the running game's player as the callback
        // name, a colon and a payload.
        CallbackDispatcher.getInstance2().onFeedAdShow();
        UnityPlayer player = (UnityPlayer) game.getUnityFrameLayout();
        assertTrue(player.getLastMessage(), player.getLastMessage().startsWith("onFeedAdShow:"));

        HashMap<String, Object> data = new HashMap<>();
        // Commas and an equals sign inside values, plus a nested list of maps: the payload must
        // stay valid JSON with these values intact.
        data.put("msg", "code, with=comma");
        data.put("orders", Collections.singletonList(Collections.singletonMap("id", "o,1")));
        CallbackDispatcher.dispatchMap("payResult", data);
        assertTrue(player.getLastMessage().startsWith("payResult:"));
        JSONObject json = new JSONObject(player.getLastMessage().substring("payResult:".length()));
        assertEquals("code, with=comma", json.getString("msg"));
        assertEquals("o,1", json.getJSONArray("orders").getJSONObject(0).getString("id"));
    }

    @Test
    public void rankAnswersReachTheEngineAsJson() throws Exception {
        GameAct game = startGame();
        // Registers the rank handler the router uses, before any router call.
        RankListRouterTest.register();
        // Submits one entry for u1, so the following query has a list to return.
        RankListRouter.submitRankData("p-game", "weekly", "u1", "Ann", "", "game", 120, CallbackDispatcher.getInstance2());
        RankListRouter.queryRank("p-game", "weekly", CallbackDispatcher.getInstance2());
        String message = ((UnityPlayer) game.getUnityFrameLayout()).getLastMessage();
        assertTrue(message, message.startsWith("ranklistQueryRankCallback:"));
        JSONObject json = new JSONObject(message.substring("ranklistQueryRankCallback:".length()));
        assertEquals(0, json.getInt("code"));
        // result is itself a JSON string, so it is parsed a second time to reach the list.
        assertEquals("u1", new JSONObject(json.getString("result")).getJSONArray("list").getJSONObject(0).getString("user_id"));
    }
}
