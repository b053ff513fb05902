/*
 * Unity game activity. Its onCreate runs SFclass.init with "data.zip" and 0 and starts
 * delaytoload, then requests a window with no title before the base onCreate runs. After that it
 * calls n_2.r and UserApp's isRestored.
 */
package convent.simulation.management.games;

import android.os.Bundle;
import android.view.Window;

import com.common.common.UserApp;
import com.example.testida.delaytoload;
import com.example.utils.SFclass;
import com.unity.hj.n_2;
import com.unity3d.player.UnityActivity;

public class GameAct extends UnityActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SFclass.init(this, "data.zip", 0);
		delaytoload.startup(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		n_2.r(this);
		UserApp.curApp().isRestored();
	}


}
