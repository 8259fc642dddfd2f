/*
 * Starts Playvid with the extras other screens send and checks the playback speed it picks and
 * whether the clip survives back: a received clip is deleted, a preview of the last recorded clip
 * in Common.VNAME is kept, and a name that leads out of the Oomphi folder closes the screen at
 * once.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayvidTest {

	private Playvid play(Intent extras) {
		return Robolectric.buildActivity(Playvid.class,
				extras.setClass(RuntimeEnvironment.getApplication(), Playvid.class)).setup().get();
	}

	@Test
	public void receivedClipPlaysAtItsSpeedAndIsDeletedOnBack() throws Exception {
		File file = AppTest.clip("x*2,3*.mp4");
		Playvid activity = play(new Intent().putExtra("delete", "yes").putExtra("name", "x*2,3*.mp4"));
		// The test expects speed 1.75 for this received clip name.
		assertEquals(1.75f, activity.speed, 0);
		activity.onBackPressed();
		assertFalse(file.exists());
	}

	@Test
	public void previewPlaysTheLastClipAtTheChosenSpeedAndKeepsIt() throws Exception {
		File file = AppTest.clip(Common.VNAME = "alice_clip.mp4");
		// A preview passes no name, so the clip comes from Common.VNAME, and the speed extra 4 is
		// expected to give 2.
		Playvid activity = play(new Intent().putExtra("delete", "no").putExtra("speed", 4));
		assertEquals(2f, activity.speed, 0);
		activity.onBackPressed();
		assertTrue(file.exists());
	}

	@Test
	public void nameOutsideTheFolderClosesTheScreen() throws Exception {
		File outside = AppTest.clip("../x");
		assertTrue(play(new Intent().putExtra("delete", "yes").putExtra("name", "../x")).isFinishing());
		// The file outside the folder must still exist, so the screen finished without deleting
		// anything.
		assertTrue(outside.exists());
	}
}
