package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the video player's check of its native libraries, which this stand-in needs none of.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		// Always true here, unlike Vitamio.
		return true;
	}
}
