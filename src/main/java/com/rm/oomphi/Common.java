package com.rm.oomphi;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * The application: keeps the user's settings, so that any class can read them without a Context.
 */
public class Common extends Application {

	/**
	 * Name of the last recorded clip in the Oomphi folder.
	 */
	public static String VNAME;

	/**
	 * Set only in onCreate, so every static getter and setter below throws NullPointerException if
	 * called before the Application has been created.
	 */
	private static SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static String getChatId() {
		return prefs.getString("chat_id", null);
	}

	public static void setChatId(String chatId) {
		// commit() writes to disk before returning, so the chat id survives a process kill right
		// after sign-up.
		prefs.edit().putString("chat_id", chatId).commit();
	}

	public static boolean isRegistered() {
		return prefs.getBoolean("registered", false);
	}

	public static void setRegistered(boolean registered) {
		prefs.edit().putBoolean("registered", registered).commit();
	}

	/**
	 * Until a ringtone is chosen, this is the system default notification sound.
	 */
	public static String getRingtone() {
		return prefs.getString("ringtone",
				Settings.System.DEFAULT_NOTIFICATION_URI.toString());
	}
}
