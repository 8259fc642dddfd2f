/*
 * Base for tests that need the app server: before each test it makes AsyncTasks run inline, starts
 * an AppServer on a free port and points ServerUtilities at it through the server.url system
 * property; after each test it stops that server. Static helpers set shared state directly, the
 * sign-up preferences, inbox and friend rows through DataProvider, and clip files in the Oomphi
 * folder, and drain the paused main looper.
 */
package com.rm.oomphi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh stand-in app server on 127.0.0.1, with AsyncTasks inline. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AppServer server;

	@Before
	public void startServer() throws IOException {
		// With the inline executor, background work runs at once on the calling thread, so a test
		// only has to idle the main looper to see a task's results.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Port 0 asks for any free port, which port() then reports, so each test gets its own
		// server.
		server = new AppServer(0);
		// ServerUtilities reads this property on every request, so each request of this test
		// reaches this test's server.
		System.setProperty("server.url", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static void signUp(String chatId) {
		// Setting both values is what a finished sign-up leaves behind; MainActivity then skips
		// Registration and builds its pages.
		Common.setChatId(chatId);
		Common.setRegistered(true);
	}

	/** Stores an inbox row; at null means now. */
	public static void message(String msg, String from, String to, String at) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("from_cid", from);
		values.put("to_cid", to);
		// Leaving at out lets the column default fill in the current time with milliseconds.
		if (at != null)
			values.put("at", at);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(DataProvider.CONTENT_URI_MESSAGES, values);
	}

	public static void friend(String chatId) {
		ContentValues values = new ContentValues();
		values.put("chat_id", chatId);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(DataProvider.CONTENT_URI_PROFILE, values);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done, for loaders that query on their own threads. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, about five seconds, and returns without
		// failing if done never turns true, so callers still assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	public static File clip(String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "Oomphi");
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// One byte is enough for a file that exists and can be uploaded or played.
			out.write(1);
		}
		return file;
	}
}
