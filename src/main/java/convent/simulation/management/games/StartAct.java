/*
 * Welcome screen that opens GameAct whether initialization succeeds or fails. On failure it skips
 * the launch if the activity is already finishing.
 */
package convent.simulation.management.games;

import com.common.common.UserApp;
import com.common.game.WelcomeGameAct;

public class StartAct extends WelcomeGameAct{

	@Override
	public void initFail() {
		if (isFinishing()) return;
		UserApp.startActivityNoAnima(this, GameAct.class, true, null);
	}

	@Override
	public void initSuccess() {
		UserApp.startActivityNoAnima(this, GameAct.class, true, null);
	}

}
