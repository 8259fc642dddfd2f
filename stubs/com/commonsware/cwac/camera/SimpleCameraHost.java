package com.commonsware.cwac.camera;

import android.content.Context;

/**
 * Stand-in for the camera library's host, which tells the fragment how to use the camera.
 */
public class SimpleCameraHost {

	public SimpleCameraHost(Context context) {
	}

	public boolean useFrontFacingCamera() {
		return false;
	}

	public static class Builder {
		private final SimpleCameraHost host;

		public Builder(SimpleCameraHost host) {
			this.host = host;
		}

		/**
		 * The flag is ignored here, unlike the library's builder.
		 */
		public Builder useFullBleedPreview(boolean fullBleed) {
			return this;
		}

		public SimpleCameraHost build() {
			return host;
		}
	}
}
