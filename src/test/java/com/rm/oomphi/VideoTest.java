/*
 * Records from the camera page of the main screen and checks both ways a clip ends, a second tap
 * on the button or the clip ending by itself after eleven seconds. Either way Common.VNAME holds a
 * name built from the chat id and the time, that file exists in the Oomphi folder, and the next
 * started intent resolves to SList.
 */
package com.rm.oomphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** Starts recording on the camera page of the main screen. */
	private MainActivity record() {
		AppTest.signUp("alice");
		// signUp sets the chat id, so onResume builds the pages and the camera button exists.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button button = (Button) activity.findViewById(R.id.bvideo);
		button.performClick();
		assertEquals("Stop", button.getText());
		return activity;
	}

	private void assertClipIsNamedAndSendScreenStarts(MainActivity activity) {
		assertTrue(Common.VNAME,
				Common.VNAME.matches("alice_\\d\\d-\\d\\d-\\d{4}_\\d\\d\\.\\d\\d\\.\\d\\d\\.mp4"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Oomphi/" + Common.VNAME)
				.exists());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent is implicit, so the package manager resolves it to the activity it
		// reaches.
		assertEquals(SList.class.getName(), activity.getPackageManager()
				.resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	@Test
	public void stopEndsTheClipAndOpensTheSendScreen() {
		MainActivity activity = record();
		activity.findViewById(R.id.bvideo).performClick();
		assertClipIsNamedAndSendScreenStarts(activity);
	}

	@Test
	public void clipEndsByItselfAfterElevenSeconds() {
		MainActivity activity = record();
		// Advancing the paused main looper by eleven seconds runs the delayed stop with no tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertClipIsNamedAndSendScreenStarts(activity);
	}
}
