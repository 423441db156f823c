/*
 * Runs each intent on the IntentService worker thread and logs one "referral" metrics event inside
 * a start/stop session pair. The event carries the intent's data string, passed through
 * StringUtils.abbreviate with a limit of 250, and the referrer extra set by ReferrerReceiver.
 */
package com.tornero.elf.referrer;

import android.app.IntentService;
import android.content.Intent;

import com.tornero.common.StringUtils;
import com.tornero.elf.MetricsActivity;

import java.util.HashMap;
import java.util.Map;

public class ReferralTrackerService extends IntentService {


    public ReferralTrackerService() {
        super("RTS");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String referrer = intent.getStringExtra(ReferrerReceiver.REFERRER);

        // Send Metrics
        MetricsActivity.startFlurrySession(this);
        final Map<String, String> params = new HashMap<>();
        String dataString = intent.getDataString();
        dataString = StringUtils.abbreviate(dataString, 250);
        params.put("intentData", dataString);
        // String.valueOf turns a missing referrer into the text "null" instead of a null map
        // value.
        params.put("refParam", String.valueOf(referrer));
        MetricsActivity.logEventWithParams("referral", params);
        MetricsActivity.stopFlurrySession(this);
    }
}
