/*
 * Plays a video from the Oomphi folder on external storage in a loop, at a speed taken from a
 * code. The code comes from the file name or from an int extra. When the delete extra is "yes",
 * the name comes from the intent and must stay inside that folder, and the file is deleted when
 * the user presses back.
 */
package com.rm.oomphi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;

public class Playvid extends Activity {

	float speed;
	private VideoView mVideoView;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static String name;
	String delete;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		// Consuming every touch keeps the video view from reacting to taps.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;

			}
		});

		delete = getIntent().getStringExtra("delete");

		if (delete.equals("yes")) {
			name = getIntent().getStringExtra("name");
			// A name that resolves outside the folder closes the activity without playing
			// anything.
			if (!isInsideFolder(name)) {
				finish();
				return;
			}
			// Codes 0 to 4 map to 0.50, 0.51, 1, 1.75 and 2, so "…*1,4*.mp4" plays at 2; any other
			// code leaves speed unchanged.
			String speedCode = name.substring(name.lastIndexOf(",") + 1,
					name.lastIndexOf("*"));
			if (speedCode.equals("0")) {
				speed = 0.50f;
			} else if (speedCode.equals("1")) {
				speed = 0.51f;
			} else if (speedCode.equals("2")) {
				speed = 1;
			} else if (speedCode.equals("3")) {
				speed = 1.75f;
			} else if (speedCode.equals("4")) {
				speed = 2;
			}

		} else {
			name = Common.VNAME;
			// A missing extra falls back to code 1, which plays at 0.51.
			int speedCode = getIntent().getIntExtra("speed", 1);
			if (speedCode == 0) {
				speed = 0.50f;
			} else if (speedCode == 1) {
				speed = 0.51f;
			} else if (speedCode == 2) {
				speed = 1;
			} else if (speedCode == 3) {
				speed = 1.75f;
			} else if (speedCode == 4) {
				speed = 2;
			}

		}

		play();

		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						play();

					}

				});

	}

	public void play() {

		mVideoView.setVideoPath(Environment.getExternalStorageDirectory()
				+ "/Oomphi/" + name);

		// The speed is set again on each prepare, because every play call loads the path anew.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(speed);
			}
		});

	}

	@Override
	public void onBackPressed() {

		mVideoView.stopPlayback();

		if (delete.equals("yes") && isInsideFolder(name)) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Oomphi", name);
			file.delete();
		}

		finish();
	}

	private static boolean isInsideFolder(String fileName) {
		try {
			File base = new File(Environment.getExternalStorageDirectory()
					+ "/Oomphi").getCanonicalFile();
			File file = new File(base, fileName).getCanonicalFile();
			// Comparing canonical paths with a trailing separator rejects ".." escapes and the
			// folder itself; an IOException counts as outside.
			return file.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
