/*
 * Drives the Add friend dialog on the main screen against the local AppServer and checks three
 * outcomes: a known user is stored as a friend and sent an addme push, an empty name shows an
 * error and keeps the dialog open, and an unknown user is reported by a toast.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;

import com.rm.oomphi.gcm.ServerUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddContactDialogTest extends AppTest {

	private AlertDialog dialog;

	/** Opens "Add friend" on the main screen and asks for name. */
	private EditText add(String name) {
		// Signing up first sets the chat id, so MainActivity builds its pages instead of only
		// sending the user to Registration.
		signUp("alice");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onOptionsItemSelected(new RoboMenuItem());
		// Showing the dialog fragment is a fragment transaction run from the main looper, so
		// idling is needed before getLatestDialog can find it.
		idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles again so that the work started by the click finishes before the assertions read
		// the toast, the provider and the server.
		idle();
		return field;
	}

	@Test
	public void knownUserBecomesFriendAndIsAsked() throws Exception {
		ServerUtilities.registration("bob");
		add("bob");
		assertEquals("Make sure bob adds you too!", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		Cursor c = dialog.getContext().getContentResolver().query(DataProvider.CONTENT_URI_PROFILE,
				new String[] { "chat_id" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("bob", c.getString(0));
		// Each outbox entry is recipient, message and sender, so the first send went to bob with
		// addme from alice.
		assertArrayEquals(new String[] { "bob", "addme", "alice" }, server.outbox.get(0));
	}

	@Test
	public void emptyNameKeepsTheDialogOpen() {
		assertEquals("Enter a valid username please", add("").getError().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void unknownUserIsReported() {
		add("carol");
		assertEquals("User does not exist", ShadowToast.getTextOfLatestToast());
	}
}
