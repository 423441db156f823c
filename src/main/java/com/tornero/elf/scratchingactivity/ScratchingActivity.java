/*
 * Shows a scratch-off day scene. It keeps the screen on and hands all scene work to
 * ScratchingActivityBoss, forwarding fade-out, pause and resume to it. The boss builds its views
 * in onResume. onPause releases sounds and pending callbacks before the superclass pause runs.
 */
package com.tornero.elf.scratchingactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tornero.elf.puzzleactivity.DayActivity;

public class ScratchingActivity extends DayActivity {

    private ScratchingActivityBoss scratchingActivityBoss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scratchingActivityBoss = new ScratchingActivityBoss(this);
    }

    /**
     * Starts this activity from any activity, with no extras.
     */
    public static void launch(final Activity fromActivity) {
        Intent intent = new Intent(fromActivity, ScratchingActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void startFadingOut() {
        super.startFadingOut();
        scratchingActivityBoss.startFadingOut();
    }

    @Override
    protected void onPause() {
        scratchingActivityBoss.releaseSounds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scratchingActivityBoss.onResume();
    }
}
