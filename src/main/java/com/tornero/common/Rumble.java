/*
 * Plays fixed vibration effects: single durations in milliseconds, or patterns of alternating off
 * and on times that start after a 0 delay, where -1 means play once.
 */
package com.tornero.common;

import android.content.Context;
import android.os.Vibrator;

public class Rumble {
	private Vibrator vibrator;

	public Rumble(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void cannonHit() {
		vibrator.vibrate(200);
	}
	
	public void cannonFire() {
		vibrator.vibrate(66);
	}

	public void cannonMan() {
		vibrator.vibrate(new long[]{0, 50, 200, 70}, -1);
	}

	public void fireworks() {
		vibrator.vibrate(new long[]{0, 200, 50, 100, 80, 300}, -1);
	}
}
