/*
 * Base activity that locks the back button by default and logs its own start and stop, plus static
 * helpers that log named events to the app log. Every event carries the static user code, which
 * FirstStartEverHelper sets and which shows as "null" until then.
 */
package com.tornero.elf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tornero.common.L;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity to enable metrics (Flurry Analytics) on all her child activity.
 */
public class MetricsActivity extends Activity {

	private static final String FLURRY_PROJECT_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Static, so one value is shared by every activity and every helper call.
	 */
	private static String cachedUserCode;

	/** Use this to stop the user from pressing the back button */							
	protected boolean isBackButtonLocked;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Locked by default; subclasses clear the flag to let back through.
		isBackButtonLocked = true;
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		newConfig.orientation = Configuration.ORIENTATION_UNDEFINED;
		super.onConfigurationChanged(newConfig);
	}	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Returning true consumes the key, so the default back handling never runs while locked;
		// onBackPressed below is guarded the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK && isBackButtonLocked) {
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	@Override
	public void onBackPressed() {
		if (!isBackButtonLocked) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		startFlurrySession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopFlurrySession(this);
	}

	public static void startFlurrySession(Context context) {
		logActivityEvent(context, "started");
	}
	

	/**
	 * The analytics service is not rebuilt: the event goes to the app's log.
	 */
	private static void logActivityEvent(Context context, String typeOfEvent) {
		// Only the simple class name is logged; for example, a MainActivity context logs "metrics:
		// MainActivity started".
		String localClassName = context.getClass().getSimpleName();
		L.v("metrics: " + localClassName + " " + typeOfEvent);
	}

	public static void stopFlurrySession(Context context) {
		logActivityEvent(context, "stopped");
	}

	public static void logEventWithOneParam(String eventWithoutParams, String key, String value) {
		Map<String, String> singleParam = new HashMap<String, String>();
		singleParam.put(key, value);
		logEventWithParams(eventWithoutParams, singleParam);
	}

	/**
	 * A null map is replaced by a new one; a passed map is changed in place, and any userCode
	 * entry it already holds is overwritten.
	 */
	public static void logEventWithParams(String eventName, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("userCode", String.valueOf(cachedUserCode));
		L.v("metrics: " + eventName + " " + params);
	}

	public static void setUserCode(String userCode) {
		MetricsActivity.cachedUserCode = userCode;
	}

	public static void logEventWithoutParam(String eventName) {
		logEventWithParams(eventName, null);
	}
}
