/*
 * Initializes the Parse library once at application start, using the app id and client key that
 * PickerFragmentDLService holds.
 */
package com.melbeno.nightvision.camera;

import android.app.Application;

import com.parse.Parse;

public class DestructionCOApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialize Parse library
		Parse.initialize(this, PickerFragmentDLService.PARSE_APPID, PickerFragmentDLService.PARSE_CLIENTKEY);
	}
}
