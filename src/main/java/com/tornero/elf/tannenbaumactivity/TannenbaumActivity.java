/*
 * Hosts the candle-lighting day screen and hands its lifecycle to TannenbaumActivityBoss. The
 * scene is built on resume, media and flame polling are released on pause, and fading out is
 * forwarded so the boss can tear down and leave.
 */
package com.tornero.elf.tannenbaumactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tornero.elf.puzzleactivity.DayActivity;

public class TannenbaumActivity extends DayActivity {

    private TannenbaumActivityBoss tannenbaumActivityBoss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the user holds the match still over candles.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tannenbaumActivityBoss = new TannenbaumActivityBoss(this);
    }

    public static void launch(Activity activity) {
        // launch this screen
        Intent intent = new Intent(activity, TannenbaumActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void startFadingOut() {
        super.startFadingOut();
        tannenbaumActivityBoss.startFadingOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tannenbaumActivityBoss.onResume();
    }

    @Override
    protected void onPause()  {
        super.onPause();
        // Also cancels pending flame checks, so no polling runs while paused.
        tannenbaumActivityBoss.releaseMediaPlayers();
    }

}
