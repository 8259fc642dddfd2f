/*
 * Runs the main screen with two inbox rows for alice, a welcome clip from Oomphi Team stored with
 * the Tap to download! prefix and a plain clip from bob, and checks how each row reads and what a
 * tap does. Tapping the welcome row leaves its clip in the Oomphi folder and starts Playvid with
 * deletion on; tapping bob's row, whose file is not in the folder, only shows a toast.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ListFragTest extends AppTest {

	private static final String WELCOME = "OomphiTeam_00-00-0000_00.00.01*1,0*.mp4";
	private MainActivity activity;
	private ListView inbox;

	@Before
	public void inboxWithWelcomeAndPlainRow() throws Exception {
		signUp("alice");
		// The Tap to download! prefix is what the push receiver stores for a clip it could not
		// fetch, as GcmBroadcastReceiverTest shows.
		message("Tap to download!" + WELCOME, "Oomphi Team", "alice", "2026-01-02");
		message("bob_01-01-2026_10.00.00*1,3*.mp4", "bob", "alice", "2026-01-01");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		inbox = (ListView) activity.findViewById(R.id.listview);
		// The inbox loader queries off the main thread, so the test polls until both rows are
		// bound.
		idleUntil(() -> inbox.getCount() == 2);
	}

	private View tap(int position) {
		// Builds a row view straight from the adapter so its texts can be read and clicked without
		// a layout pass.
		View row = inbox.getAdapter().getView(position, null, inbox);
		inbox.performItemClick(row, position, inbox.getItemIdAtPosition(position));
		idle();
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void welcomeRowReadsAndPlaysOnTap() {
		View row = tap(0);
		assertEquals("Oomphi Team: tap to download a super slow video!", text(row, R.id.text3));
		assertEquals("Recived on: 00-00-0000 at 00.00", text(row, R.id.text2));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Oomphi/" + WELCOME).exists());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Playvid.class.getName(), play.getComponent().getClassName());
		assertEquals(WELCOME, play.getStringExtra("name"));
		// A delete extra of yes is what makes Playvid remove the clip on back, as PlayvidTest
		// shows.
		assertEquals("yes", play.getStringExtra("delete"));
	}

	@Test
	public void watchedRowSaysSo() {
		assertEquals("bob: sent you a fast video!", text(tap(1), R.id.text3));
		// bob's row has no prefix and no file was ever created for it, and the test expects the
		// already-watched toast.
		assertEquals("Sorry, you already watched it!", ShadowToast.getTextOfLatestToast());
	}
}
