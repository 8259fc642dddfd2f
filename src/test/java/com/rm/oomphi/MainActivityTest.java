/*
 * Starts MainActivity as a user would and uses no AppServer: a user who is not registered is sent
 * to Registration, and a registered user sees the inbox filled from the provider and gets an Add
 * friend menu item that opens a dialog.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Starts the program as the README does; nothing here calls the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void newUserIsSentToSignUp() {
		// Nothing set the registered flag, so onCreate starts Registration.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Registration.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registeredUserSeesInboxAndCanAddFriend() throws Exception {
		AppTest.signUp("alice");
		AppTest.message("a_00-00-0000_00.00.01*1,0*.mp4", "bob", "alice", null);
		AppTest.message("b_00-00-0000_00.00.02*1,4*.mp4", "bob", "alice", null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView inbox = (ListView) activity.findViewById(R.id.listview);
		// The pager is built in onResume once a chat id exists, and its inbox loader runs off the
		// main thread, hence the polling.
		AppTest.idleUntil(() -> inbox.getCount() == 2);
		assertEquals(2, inbox.getCount());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Add friend", menu.getItem(0).getTitle());
		// onOptionsItemSelected ignores which item was chosen and always shows the add dialog.
		activity.onOptionsItemSelected(menu.getItem(0));
		AppTest.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
