package com.tornero.elf;

/** Central location to define settings before compiling a new version */
public class ElfGlobalFlags {

	public static enum TargetPlatform { GOOGLE_PLAY, KINDLE, NOOK };

	/** @return True, if the current target platform is Google Play */
	public static boolean shouldSendUserToRateActivity() {
		// Kindle and Nook builds never route to the rating screen.
		return ElfGlobalFlags.currentTargetPlatform == ElfGlobalFlags.TargetPlatform.GOOGLE_PLAY;
	}

	// Change this depending on what platform you are targeting. 
	public static final TargetPlatform currentTargetPlatform = TargetPlatform.GOOGLE_PLAY;


	// Set "paid" version when uploading the full version of the app.
	// Set "free" version when uploading the standard (lite) version.
	public static enum MonetizationVersion { PAID, FREE };
	/**
	 * Chooses which store listing openMarketForThisApp opens: PAID goes to the full package, FREE
	 * to the standard one.
	 */
	public static final MonetizationVersion currentMonetizationVersion = MonetizationVersion.PAID;

}
