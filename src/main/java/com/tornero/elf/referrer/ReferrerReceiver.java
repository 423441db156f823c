/*
 * Relays a received referral broadcast to ReferralTrackerService, which does the logging instead
 * of onReceive. The broadcast's "referrer" extra is copied under the REFERRER key, and its data
 * URI is copied as well.
 */
package com.tornero.elf.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReferrerReceiver extends BroadcastReceiver {

    public static final String REFERRER = "REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final Intent intentStart = new Intent(context, ReferralTrackerService.class);
        intentStart.putExtra(REFERRER, extras.getString("referrer"));
        intentStart.setData(intent.getData());
        context.startService(intentStart);
    }
}
