package com.commonsware.cwac.camera;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera library's fragment (there is no camera here): the preview is a plain
 * dark view, and a recording is a small placeholder clip at Oomphi/Video.mp4 on external storage.
 */
public class CameraFragment extends Fragment {

	private SimpleCameraHost host;
	private boolean recording;

	public void setHost(SimpleCameraHost host) {
		this.host = host;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View preview = new View(getActivity());
		preview.setBackgroundColor(host.useFrontFacingCamera() ? Color.DKGRAY : Color.BLACK);
		return preview;
	}

	public void record() throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "Oomphi");
		folder.mkdirs();
		// Writes a fixed clip at once; the library instead records camera video until
		// stopRecording.
		try (FileOutputStream out = new FileOutputStream(new File(folder, "Video.mp4"))) {
			out.write("placeholder clip".getBytes("UTF-8"));
		}
		recording = true;
	}

	public void stopRecording() throws IOException {
		recording = false;
	}

	public boolean isRecording() {
		return recording;
	}
}
