/*
 * Store, mail and sharing actions chosen by the build flags in ElfGlobalFlags, each handed on to
 * the library class PromoUtils, which has the same simple name. The monetization flag picks which
 * app listing opens. The platform flag picks the mail subject tag, the friend mail text and store
 * link, and the share parameter.
 */
package com.tornero.elf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.widget.Toast;

import net.selvalix.androidshared.R;

public class PromoUtils {
	private static final String emailDC = "feedback@mail.example";

	private static final String APP_PACKAGE_FULL_VERSION = "com.tornero.giant";
	public static final String APP_PACKAGE_STANDARD_VERSION = "com.tornero.elf";


	/**
	 * PAID opens the full-version listing, FREE the standard one; the default branch does nothing.
	 */
	public static void openMarketForThisApp(Activity context) {
		switch (ElfGlobalFlags.currentMonetizationVersion) {
		case PAID:
			openMarketForFullApp(context);
			break;
		case FREE:
			openMarketForStandardApp(context);
			break;
		default:
			break;
		}
	}

	public static void openMarketForStandardApp(Activity context) {
		net.selvalix.androidshared.PromoUtils.openMarketForApp(context, APP_PACKAGE_STANDARD_VERSION);
	}

	public static void openMarketForFullApp(Activity context) {
		net.selvalix.androidshared.PromoUtils.openMarketForApp(context, APP_PACKAGE_FULL_VERSION);
	}

	/**
	 * Sends a blind copy to the fixed feedback address, with the platform appended to the subject,
	 * e.g. " (Kindle)". An ActivityNotFoundException from the library call shows a long toast
	 * instead.
	 */
	public static void sendEmailToCreators(Activity context) {
		String subject, text, intentTitle;
		String[] bcc;
		Resources res = context.getResources();
		subject = res.getString(R.string.email_to_dev_subject);
		text = res.getString(R.string.email_to_dev_body);
		intentTitle = res.getString(R.string.send_email);
		bcc = new String[1];
		bcc[0] = emailDC;
		switch (ElfGlobalFlags.currentTargetPlatform) {
		case KINDLE:
			subject += " (Kindle)";
			break;
		case NOOK:
			subject += " (Nook)";
			break;
		// GOOGLE_PLAY ends up here.
		default:
			subject += " (Google Play)";
			break;
		}
		try {
			net.selvalix.androidshared.PromoUtils.sendEmail(context, subject, text, intentTitle, bcc);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void sendEmailToFriends(Activity context) {
		String subject, text, intentTitle, urlToAppInStore;
		String[] bcc;
		Resources res = context.getResources();
		subject = res.getString(R.string.email_to_friends_subject);
		
		// Each platform pairs its own body text with its store link; the Google Play link always
		// names the standard package, whatever the monetization flag.
		switch (ElfGlobalFlags.currentTargetPlatform) {
		case KINDLE:
			text = res.getString(R.string.email_to_friends_body__kindle);
			urlToAppInStore = URL_TO_APP_IN_KINDLE_STORE;
			break;
		case NOOK:
			text = res.getString(R.string.email_to_friends_body__nook);
			urlToAppInStore = URL_TO_APP_IN_NOOK_STORE;
			break;
		default:
			text = res.getString(R.string.email_to_friends_body__google_play);
			urlToAppInStore = URL_TO_APP_IN_GOOGLE_PLAY;
			break;
		}
		// Every {url} placeholder in the body becomes the chosen store link; a body without one is
		// sent unchanged.
		text = text.replace("{url}", urlToAppInStore);
		intentTitle = res.getString(R.string.send_email);
		// The friend mail carries no blind copies.
		bcc = new String[0];

		try {
			net.selvalix.androidshared.PromoUtils.sendEmail(context, subject, text, intentTitle, bcc);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show();
		}
	}
	
	private static final String ELFEN_KALENDER_WEB_SHARE = "http://share.example/2?platform=";
	/**
	 * The query separator is a bare "&": the link goes into a plain-text mail, not into XML.
	 */
	public static final String URL_TO_APP_IN_GOOGLE_PLAY = "http://market.android.com/details?id=" + PromoUtils.APP_PACKAGE_STANDARD_VERSION + "&feature=email_from_app";
	public static final String URL_TO_APP_IN_KINDLE_STORE = "http://www.amazon.com/gp/product/M1LJFBRL2G6EQX/ref=mas_pm_Elf_Christmas_Countdown_Calendar";
	public static final String URL_TO_APP_IN_NOOK_STORE = "http://www.nook.com";
	private static final String FACEBOOK_SHARER_URL = "http://m.facebook.com/sharer.php?u=";
	
	public static void openFacebookSharingScreen(Activity context) {
		// The enum name is lowercased, so GOOGLE_PLAY gives "google_play", which ends the share
		// link placed after the sharer's u= parameter.
		String platformParam = ElfGlobalFlags.currentTargetPlatform.name().toLowerCase();
		net.selvalix.androidshared.PromoUtils.openFacebookSharingScreen(context, FACEBOOK_SHARER_URL + ELFEN_KALENDER_WEB_SHARE + platformParam);
	}

}
