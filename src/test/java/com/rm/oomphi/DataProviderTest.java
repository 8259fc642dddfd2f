/*
 * Checks DataProvider directly through the application's ContentResolver: which inbox rows the
 * loader's selection returns and in what order, and that a friend is stored once and their count
 * rises with each message from them.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static com.rm.oomphi.AppTest.friend;
import static com.rm.oomphi.AppTest.message;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void inboxSelectionGivesTheUsersMessagesNewestFirst() {
		message("old", "bob", "alice", "2026-01-01");
		message("other", "alice", "bob", "2026-01-02");
		message("new", "carol", "alice", "2026-01-03");
		// ListFrag's loader: three placeholders, one argument.
		Cursor c = cr.query(DataProvider.CONTENT_URI_MESSAGES, null,
				"to_cid = ? or (from_cid = ? and to_cid = ?)", new String[] { "alice" }, "at DESC");
		// The loader's selection binds one argument for three placeholders; the test expects two
		// rows, the messages sent to alice, and not the one alice sent to bob.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Reads msg by its position just before from_cid, as ListFrag does, so this also guards
		// the column order of the messages table.
		assertEquals("new", c.getString(c.getColumnIndex("from_cid") - 1));
		c.moveToNext();
		assertEquals("old", c.getString(c.getColumnIndex("msg")));
	}

	@Test
	public void friendIsStoredOnceAndCountsMessagesFromThem() {
		friend("bob");
		try {
			// The unique chat_id makes this second insert throw an SQLException out of
			// insertOrThrow.
			friend("bob");
			fail("a second bob was stored");
		} catch (SQLException expected) {
		}
		message("clip.mp4", "bob", "alice", null);
		message("clip2.mp4", "bob", "alice", null);
		Cursor c = cr.query(DataProvider.CONTENT_URI_PROFILE, new String[] { "count" }, null,
				null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Each of the two messages with from_cid bob adds one to bob's count, which starts at 0,
		// giving 2.
		assertEquals(2, c.getInt(0));
	}
}
