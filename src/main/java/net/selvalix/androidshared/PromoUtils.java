package net.selvalix.androidshared;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the intents that hand the player to another app: the store, mail and the Facebook share page.
 */
public class PromoUtils {

    public static void openMarketForApp(Activity activity, String packageName) {
        // Without an app for market: URIs, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * An ActivityNotFoundException is left to the caller.
     */
    public static void sendEmail(Activity activity, String subject, String text, String chooserTitle, String[] bcc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 offers mail apps in the chooser.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // EXTRA_BCC takes an array of addresses, not a single string.
        intent.putExtra(Intent.EXTRA_BCC, bcc);
        // The chooser is shown even when there is a default mail app.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void openFacebookSharingScreen(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
