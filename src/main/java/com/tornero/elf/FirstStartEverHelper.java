/*
 * Runs per-launch bookkeeping: gets the user UUID from Settings, registering itself as the
 * first-launch listener, and hands the derived user code to MetricsActivity. It then logs a
 * first-launch event if flagged, stores the usage time and logs the start count.
 */
package com.tornero.elf;

import android.app.Activity;

import java.util.UUID;

public class FirstStartEverHelper implements Settings.OnVeryFirstLaunchListener {

	private final Activity activity;

	// Flags if this was the very first Start Up of the app
	private boolean wasFirstLaunch;


	public FirstStartEverHelper(Activity activity) {
		this.activity = activity;
		wasFirstLaunch = false;
	}


	public void doStartUpStuff() {
		Settings settings = new Settings(activity.getApplicationContext());
		// wasFirstLaunch is read right after this call, so only a callback made during it counts.
		UUID generatedUUID = settings.getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(this);
		MetricsActivity.setUserCode(Settings.toUserCode(generatedUUID));
		if (wasFirstLaunch) {
			MetricsActivity.logEventWithoutParam("onFirstLaunchEver");
		}
		settings.storeLastUsageTime();
		int counter = settings.incUsageCounter();
		MetricsActivity.logEventWithOneParam("numberOfTimeAppStarted", "usageCount", String.valueOf(counter));
	}

	@Override
	public void onFirstLaunchEver() {
		wasFirstLaunch = true;
	}

	public boolean wasFirstLaunch() {
		return wasFirstLaunch;
	}

}
