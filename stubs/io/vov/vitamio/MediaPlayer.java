package io.vov.vitamio;

/**
 * Stand-in for the video player's media player: nothing is decoded here, so the speed acts on
 * nothing.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	/**
	 * Does nothing here; Vitamio's player changes the playback speed.
	 */
	public void setPlaybackSpeed(float speed) {
	}
}
