package com.rm.oomphi.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this device with the push service and keeps the registration id.
 */
public class GcmUtil {

	private final Context ctx;

	public GcmUtil(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Returns whether registration succeeded; the caller tells its listener itself.
	 */
	public boolean register(GcmListener listener) {
		try {
			// register() blocks on the network, so call this off the main thread.
			String regId = GoogleCloudMessaging.getInstance(ctx).register(Constants.SENDER_ID);
			// The id is kept under "reg_id" in the default preferences.
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putString("reg_id", regId).commit();
			return true;
		} catch (IOException e) {
			// On failure nothing is stored and the caller gets false.
			return false;
		}
	}
}
