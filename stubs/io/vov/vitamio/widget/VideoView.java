package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

/**
 * Stand-in for the video player's view (no decoding or drawing of frames here): a black view that,
 * given the path of an existing file, prepares it on the main thread and hands its MediaPlayer to
 * the prepared listener.
 */
public class VideoView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setVideoPath(String path) {
		if (!new File(path).isFile())
			return;
		final MediaPlayer player = new MediaPlayer();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (preparedListener != null)
					preparedListener.onPrepared(player);
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * The listener is dropped, so completion never fires, unlike Vitamio.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	}

	public void stopPlayback() {
		handler.removeCallbacksAndMessages(null);
	}
}
