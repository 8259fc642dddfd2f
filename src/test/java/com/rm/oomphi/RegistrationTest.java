/*
 * Signs up through the Registration screen against the local AppServer: a new name stores the chat
 * id, the registered flag and a push registration id, seeds two welcome rows in the inbox and
 * finishes the screen; a short name is refused before any request, and a taken name is refused
 * with a toast.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.rm.oomphi.gcm.ServerUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	private Registration signUpAs(String name) {
		Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
		((EditText) activity.findViewById(R.id.chatText)).setText(name);
		activity.findViewById(R.id.log).performClick();
		// Idling runs whatever the sign-up click posted to the main looper, so its results are in
		// place before the assertions.
		idle();
		return activity;
	}

	@Test
	public void newNameSignsUpAndSeedsTwoWelcomeVideos() {
		Registration activity = signUpAs("alice");
		assertEquals("alice", Common.getChatId());
		assertTrue(Common.isRegistered());
		// GcmUtil stores the registration id under reg_id in the default preferences, so a
		// non-null value shows registration with the push service ran.
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("reg_id", null));
		Cursor c = activity.getContentResolver().query(DataProvider.CONTENT_URI_MESSAGES, null,
				"to_cid = ? and msg like 'Tap to download!OomphiTeam%'", new String[] { "alice" },
				null);
		assertEquals(2, c.getCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortNameIsRefusedBeforeTheServer() throws Exception {
		signUpAs("ab");
		assertEquals("Enter valid username please", ShadowToast.getTextOfLatestToast());
		// The server still accepts ab afterwards, which proves the app never asked to reserve it.
		assertEquals("accepted", ServerUtilities.registration("ab"));
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		ServerUtilities.registration("alice");
		assertFalse(signUpAs("alice").isFinishing());
		assertEquals("This username is already in use sorry", ShadowToast.getTextOfLatestToast());
		// A refused name leaves the registered flag false, so MainActivity sends the user to sign
		// up again on the next start.
		assertFalse(Common.isRegistered());
	}
}
