/*
 * Application class that installs MultiDex once the base context is attached. Its onCreate logs a
 * SafeDK line and calls DexBridge.appClassOnCreateBefore before running the base onCreate.
 */
package convent.simulation.management.games;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApp extends com.common.game.unity.GameApp {

	// Runs the base class onCreate after the SafeDK hook.
	public static void callOnCreate(GameApp app) {
		app.superOnCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, so the context is already attached when MultiDex
		// installs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lconvent/simulation/management/games/GameApp;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		callOnCreate(this);
	}

	/**
	 * Private wrapper that gives the static callOnCreate a way to reach super.onCreate.
	 */
	private void superOnCreate() {
		super.onCreate();
	}

}
