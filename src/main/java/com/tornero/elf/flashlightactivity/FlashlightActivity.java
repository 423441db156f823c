/*
 * Hosts the flashlight puzzle as a day screen and passes its lifecycle to FlashlightActivityBoss.
 * Resume builds the stage, pause releases the sound players, and fading out is forwarded so the
 * boss can free bitmaps and return to the doors screen.
 */
package com.tornero.elf.flashlightactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tornero.elf.puzzleactivity.DayActivity;

public class FlashlightActivity extends DayActivity {

	private FlashlightActivityBoss flashlightActivityBoss;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the display on while the user plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        

        // The boss is created in onCreate, so it exists before onResume and onPause forward to it.
        flashlightActivityBoss = new FlashlightActivityBoss(this);

    }

	public static void launch(Activity act)
	{
		Intent intent = new Intent(act, FlashlightActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void startFadingOut() {
		super.startFadingOut();
		flashlightActivityBoss.startFadingOut();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flashlightActivityBoss.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		flashlightActivityBoss.releaseMediaPlayers();
	}


}
