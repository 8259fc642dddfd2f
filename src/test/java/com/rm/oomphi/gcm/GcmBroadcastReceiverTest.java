/*
 * Delivers push intents to the app as broadcasts and checks the receiver's work through the
 * notification text and the inbox: a clip that is on the server is downloaded into the Oomphi
 * folder, stored and then gone from the server; a clip missing there is stored with the Tap to
 * download! prefix; an addme push announces a new friend. A wake lock is held while the work runs
 * and released when it ends.
 */
package com.rm.oomphi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.rm.oomphi.AppTest;
import com.rm.oomphi.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

public class GcmBroadcastReceiverTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void aliceHasFriendBob() {
		signUp("alice");
		// bob is stored as a friend first, so messages from bob have a profile row whose count
		// rises.
		friend("bob");
	}

	/** Hands a push to the app as the push service does, and returns the notification's text. */
	private String push(String msg) {
		// The receiver reads the msg and chatId extras, and chatId names the sender.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("msg", msg).putExtra("chatId", "bob"));
		idle();
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each test sends one push, so the first notification is the one for it.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return n.extras.getString(Notification.EXTRA_TEXT);
	}

	private String inbox() {
		Cursor c = app.getContentResolver().query(DataProvider.CONTENT_URI_MESSAGES,
				new String[] { "msg", "from_cid", "to_cid" }, null, null, null);
		c.moveToFirst();
		return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2);
	}

	@Test
	public void clipOnTheServerIsDownloadedStoredAndDeleted() throws Exception {
		String name = "bob_01-01-2026_10.00.00*1,2*.mp4";
		File file = clip(name);
		ServerUtilities.upload(name);
		// Removing the local copy lets the later exists check prove the receiver downloaded it.
		file.delete();

		assertEquals("bob: New video!", push(name));
		assertEquals(name + "|bob|alice", inbox());
		assertTrue(file.exists());
		// Downloading again fails, so after fetching the clip the server no longer has it.
		assertEquals("error", ServerUtilities.download(name));
	}

	@Test
	public void wakeLockIsHeldUntilTheDownloadEnds() {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("msg", "gone*1,2*.mp4").putExtra("chatId", "bob"));
		// Running only one main-looper task lets the test see the lock while the rest of the work
		// is still pending; idling then lets it finish and release the lock.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void clipMissingOnTheServerIsLeftToTap() {
		assertEquals("bob: Tap to download new video!", push("gone*1,2*.mp4"));
		// No clip named gone was uploaded, so the stored row keeps the Tap to download! prefix for
		// a later tap.
		assertEquals("Tap to download!gone*1,2*.mp4|bob|alice", inbox());
	}

	@Test
	public void addmeTellsOfTheNewFriend() {
		assertEquals("bob added you as a friend", push("addme"));
	}
}
