/*
 * Exercises the send screen SList with a recorded clip named in Common.VNAME and two friends: the
 * user ticks a speed and friends and submits, and the clip is uploaded under a name carrying the
 * speed and pushed to each ticked friend. Checks that a failed send keeps the clip for another
 * try, that a speed and then a friend must be picked, and that preview hands the chosen speed to
 * Playvid.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.rm.oomphi.gcm.ServerUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SListTest extends AppTest {

	private SList activity;
	private ListView speeds, friends;
	private File recorded;

	@Before
	public void recordedClipAndTwoFriends() throws Exception {
		signUp("alice");
		recorded = clip(Common.VNAME = "alice_01-01-2026_10.00.00.mp4");
		friend("bob");
		friend("carol");
		// The intent carries the action string, so the screen is started as an implicit intent
		// resolves it, as after recording in VideoTest.
		activity = Robolectric.buildActivity(SList.class, new Intent("com.rm.oomphi.SList"))
				.setup().get();
		speeds = (ListView) activity.findViewById(R.id.slist2);
		friends = (ListView) activity.findViewById(R.id.slist);
		// The friend list is loaded from the provider off the main thread, so the test waits for
		// both rows.
		idleUntil(() -> friends.getCount() == 2);
	}

	private void tick(ListView list, int position) {
		// Builds a row view from the adapter for each click so the list needs no layout pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
	}

	private String submit() {
		activity.findViewById(R.id.submit).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void fastClipGoesToTheTickedFriends() throws Exception {
		// The test expects ticking speed position 3 to make the sent name carry the *2,3* part
		// checked below.
		tick(speeds, 3);
		tick(friends, 0);
		tick(friends, 1);
		submit();
		String name = "alice_01-01-2026_10.00.00*2,3*.mp4";
		// Each ticked friend gets its own push, in list order, with the renamed clip and alice as
		// sender.
		assertArrayEquals(new String[] { "bob", name, "alice" }, server.outbox.get(0));
		assertArrayEquals(new String[] { "carol", name, "alice" }, server.outbox.get(1));
		assertEquals("Sent!", ((Button) activity.findViewById(R.id.submit)).getText());
		// After a successful send neither the recorded file nor its renamed copy is left in the
		// Oomphi folder, while the server still serves the clip.
		assertFalse(recorded.exists());
		assertFalse(new File(recorded.getParent(), name).exists());
		assertEquals("Success", ServerUtilities.download(name));
	}

	@Test
	public void failedSendKeepsTheClipToSubmitAgain() {
		tick(speeds, 3);
		tick(friends, 0);
		activity.findViewById(R.id.submit).performClick();
		// Stopping the server after the click but before idling makes the send fail, so the
		// failure path runs.
		server.stop();
		idle();
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Send", ((Button) activity.findViewById(R.id.submit)).getText());
		assertFalse(activity.isFinishing());
		assertTrue(recorded.exists());
	}

	@Test
	public void speedThenFriendMustBePicked() {
		assertEquals("Pick a speed", submit());
		tick(speeds, 3);
		assertEquals("Pick a friend", submit());
		tick(friends, 0);
		// A second tap on the same friend unticks them, so submitting again still reports that no
		// friend is picked.
		tick(friends, 0);
		// Clearing the earlier toasts makes the assertion see only the toast from this submit.
		ShadowToast.reset();
		assertEquals("Pick a friend", submit());
	}

	@Test
	public void previewPlaysTheClipAtTheChosenSpeed() {
		tick(speeds, 1);
		activity.findViewById(R.id.preview).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Playvid.class.getName(), play.getComponent().getClassName());
		assertEquals("no", play.getStringExtra("delete"));
		// Speed position 1 goes out as speed extra 1, and delete no tells Playvid to keep the
		// recorded clip.
		assertEquals(1, play.getIntExtra("speed", -1));
	}
}
