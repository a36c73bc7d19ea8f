package com.melbeno.nightvision.camera;

import android.app.Activity;

/**
 * Stand-in for the outside ad and promotion service, which is not rebuilt here: it shows no ads
 * and no promotions, and only lets the app's calls run.
 */
public class PickerFragmentDLService {
	/** Placeholders: the real Parse application id and client key are not known. */
	public static final String PARSE_APPID = "parse-app-id";
	public static final String PARSE_CLIENTKEY = "parse-client-key";

	public static void start(Activity activity, boolean b1, boolean b2, Object listener, boolean b3, boolean b4, boolean b5) {
	}

	public static void exit(Activity activity) {
	}
}
