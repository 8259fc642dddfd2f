/*
 * A camera fragment that records one clip, which stops either when the user taps the button again
 * or when an 11-second countdown ends. On either path, rename moves Video.mp4 in the Oomphi folder
 * to a name built from the chat id and a timestamp, stores that name in Common.VNAME, and then
 * starts the SList screen by its intent action. Whether the front camera is used comes from a
 * fragment argument that newInstance sets and that VideoCameraHost reads.
 */
package com.rm.oomphi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Video extends CameraFragment implements View.OnClickListener {
	/**
	 * The argument key under which newInstance stores the front-camera flag; VideoCameraHost reads
	 * the flag back through this key.
	 */
	private static final String KEY_USE_FFC = "com.commonsware.cwac.camera.demo.USE_FFC";
	static Video newInstance(boolean useFFC) {
		Video f = new Video();
		Bundle args = new Bundle();
		args.putBoolean(KEY_USE_FFC, useFFC);
		f.setArguments(args);
		return (f);
	}

	Button record;
	TextView timer;
	CountDownTimer waitTimer;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setHasOptionsMenu(true);
		// The custom host supplies the front-camera choice, and the builder wraps that host with
		// the full-bleed preview setting.
		SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new VideoCameraHost(getActivity()));
		setHost(builder.useFullBleedPreview(true).build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View cameraView = super.onCreateView(inflater, container, savedInstanceState);
		View results = inflater.inflate(R.layout.vid, container, false);
		((ViewGroup) results.findViewById(R.id.camera)).addView(cameraView);
		record = (Button) results.findViewById(R.id.bvideo);
		record.setKeepScreenOn(true);
		record.setOnClickListener(this);
		record.setText("Start");
		record.setTextColor(Color.WHITE);
		record.setTypeface(null, Typeface.BOLD);
		record.bringToFront();
		timer = (TextView) results.findViewById(R.id.timer);
		timer.setTextColor(Color.rgb(255, 128, 0));
		timer.setTextSize(50);
		timer.setTypeface(null, Typeface.BOLD);
		timer.bringToFront();
		return (results);
	}

	@Override
	public void onClick(View v) {

		if(v == record) {
			// When no clip is recording, this tap starts a clip and the countdown; otherwise the
			// tap stops the clip by hand.
			if(!isRecording()) {
				record.setText("Stop");
				try {
					// If starting the recording fails, the label goes back to Start and no timer
					// begins.
					record();
				} catch (Exception e) {
					e.printStackTrace();
					record.setText("Start");
					return;
				}		
				// Ticks every 1000 ms over 11000 ms; integer division shows whole seconds, so 9500
				// ms remaining reads as 9.
				waitTimer = new CountDownTimer(11000, 1000) {

				     @Override
				     public void onTick(long millisUntilFinished) {
				         timer.setText(String.valueOf(millisUntilFinished/1000));
				     }
				 
				     @Override
				     public void onFinish() {
				    	 // The check keeps an automatic stop from repeating work when the user
				    	 // already stopped the clip by hand.
				    	 if(isRecording()){
				    		 timer.setText("DONE");
				    		 try {
								stopRecording();
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
				    		 rename();
				    		 // The target screen is resolved by the action string in the intent,
				    		 // not by a class.
				    		 Intent intent = new Intent("com.rm.oomphi.SList");
				    		 startActivity(intent);
				    	 }
			     }
			  }.start();

		}else {
			// The countdown is cancelled first, so its onFinish cannot stop and rename the clip a
			// second time.
			waitTimer.cancel();
			try {
				stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Rename has to finish before SList starts, because SList builds its own file name
			// from Common.VNAME.
			rename();
			Intent intent = new Intent("com.rm.oomphi.SList");
			startActivity(intent);
		}
	}
	}

	class VideoCameraHost extends SimpleCameraHost {
		public VideoCameraHost(Context _ctxt) {
			super(_ctxt);
		}
		@Override
		public boolean useFrontFacingCamera() {
			// Reads the flag that newInstance placed in the fragment's arguments.
			return(getArguments().getBoolean(KEY_USE_FFC));
		}
	}

	public static void rename(){

		// The timestamp uses Locale.US, so its digits and separators do not change with the device
		// language.
		SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyy_HH.mm.ss", Locale.US);
        String currentTimeStamp = s.format(new Date());
		File from = new File(Environment.getExternalStorageDirectory()+"/Oomphi", "Video.mp4");
		File to = new File(Environment.getExternalStorageDirectory()+"/Oomphi", Common.getChatId()+"_"+currentTimeStamp+".mp4");
		from.renameTo(to);
		Common.VNAME = to.getName();
	}
}
