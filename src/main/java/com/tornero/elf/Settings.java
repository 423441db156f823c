/*
 * Stores app-wide values in a private preference file: a per-install UUID created on first launch,
 * launch timestamps, a usage counter and three one-way boolean flags. The UUID lookup doubles as
 * first-launch detection and notifies an optional listener exactly when a new UUID is stored. The
 * flag setters only ever write true, so each flag stays set once set.
 */
package com.tornero.elf;

import android.content.Context;

import com.tornero.common.PrefsHelper;

import java.util.UUID;

public class Settings {
    /**
     * Name of the preference file behind every key below.
     */
    private static final String PREFERENCES_ID = "SCRONE_MAIN_SETTINGS";

    /**
     * These flag keys are public; the other keys are used only through this class's methods.
     */
    public static final String KEY_USER_WAS_SENT_TO_MENU_ACTIVITY = "KEY_USER_WAS_SENT_TO_MENU_ACTIVITY";
    public static final String KEY_USER_WAS_SENT_TO_RATE_ACTIVITY = "KEY_USER_WAS_SENT_TO_RATE_ACTIVITY";
    public static final String KEY_TRIAL_VERSION_FOUND = "KEY_TRIAL_VERSION_FOUND";

    private static final String KEY_UUID = "KEY_UUID";
    /**
     * Timestamps are stored as milliseconds from System.currentTimeMillis.
     */
    private static final String KEY_APP_FIRST_LAUNCH_ZEITPUNKT = "KEY_APP_FIRST_LAUNCH_ZEITPUNKT";
    private static final String KEY_APP_LAST_LAUNCH_ZEITPUNKT = "KEY_APP_LAST_LAUNCH_ZEITPUNKT";
    private static final String KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT = "KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT";

    private static final String KEY_USAGE_COUNTER = "KEY_USAGE_COUNTER";

    private PrefsHelper prefsHelper;

    public Settings(Context context) {
        prefsHelper = new PrefsHelper(context, PREFERENCES_ID, Context.MODE_PRIVATE);
    }


    // GENERAL
    public synchronized UUID getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(OnVeryFirstLaunchListener listener) {
        // A missing UUID marks the first launch; synchronized so two callers on this instance
        // cannot both generate and store a UUID.
        String uuidString = prefsHelper.getString(KEY_UUID, null);
        UUID uuid;
        if (uuidString == null) {
            uuid = UUID.randomUUID();
            prefsHelper.setString(KEY_UUID, uuid.toString());
            // The first-launch time is written only here, together with the new UUID.
            prefsHelper.saveLong(KEY_APP_FIRST_LAUNCH_ZEITPUNKT, System.currentTimeMillis());
            if (listener != null) {
                listener.onFirstLaunchEver();
            }
        } else {
            uuid = UUID.fromString(uuidString);
        }
        return uuid;
    }



    // HELPERS
    public static String toUserCode(UUID uuid) {
        // Folds the 128-bit UUID to 64 bits by XOR and prints lowercase hex without leading zeros,
        // so halves 0x10 and 0x3 give "13".
        return Long.toHexString(uuid.getLeastSignificantBits() ^ uuid.getMostSignificantBits());
    }



    // LAST USAGE
    public void storeLastUsageTime() {
        // Shifts the previous last-launch time into the prior slot before overwriting it; on the
        // first call the prior value becomes 0.
        long lastUsageTime = prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0);
        prefsHelper.saveLong(KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT, lastUsageTime);
        prefsHelper.saveLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, System.currentTimeMillis());
    }

    public long getLastUsageTime() {
        return prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0);
    }

    public boolean getFlag_userWasForwardedToRateScreen() {
        return prefsHelper.getBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, false);
    }

    public void setFlag_userWasSentToRateActivity() {
        prefsHelper.saveBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, true);
    }

    /**
     * Reads, increments and stores the count, returning the new value, so the first call returns
     * 1.
     */
    public int incUsageCounter() {
        int currentUsageCount = prefsHelper.getInt(KEY_USAGE_COUNTER, 0);
        ++currentUsageCount;
        prefsHelper.saveInt(KEY_USAGE_COUNTER, currentUsageCount);
        return currentUsageCount;
    }
    public int getUsageCounter() {
        return prefsHelper.getInt(KEY_USAGE_COUNTER, 0);
    }

    // INTERFACES
    public interface OnVeryFirstLaunchListener {
        /**
         * Called only when a fresh UUID has just been generated and stored.
         */
        public void onFirstLaunchEver();
    }

    public boolean getFlag_userWasSentToMenuActivity() {
        return prefsHelper.getBoolean(KEY_USER_WAS_SENT_TO_MENU_ACTIVITY, false);
    }

    public void setFlag_userWasSentToMenuActivity() {
        prefsHelper.saveBoolean(KEY_USER_WAS_SENT_TO_MENU_ACTIVITY, true);
    }


    public boolean getFlag_trialVersionFound() {
        return prefsHelper.getBoolean(KEY_TRIAL_VERSION_FOUND, false);
    }
    public void setFlag_trialVersionFound() {
        prefsHelper.saveBoolean(KEY_TRIAL_VERSION_FOUND, true);
    }
}
