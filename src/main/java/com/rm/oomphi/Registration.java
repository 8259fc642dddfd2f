/*
 * Lets a new user pick a username: onClick validates it and registration asks the server. An
 * "accepted" reply stores the name as the chat id, marks the user registered and registers with
 * GCM through GcmUtil. A successful GCM registration inserts two welcome video messages for the
 * new user and then leaves the screen. The back key is consumed, so the user cannot leave before
 * then.
 */
package com.rm.oomphi;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rm.oomphi.gcm.GcmListener;
import com.rm.oomphi.gcm.GcmUtil;
import com.rm.oomphi.gcm.ServerUtilities;

import java.io.IOException;

public class Registration extends Activity implements GcmListener,
		View.OnClickListener {

	GcmUtil gcmUtil;
	EditText text;
	Button login;
	ProgressDialog ringProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color
				.rgb(255, 128, 0)));

		title();

		text = (EditText) findViewById(R.id.chatText);
		text.setTextColor(Color.WHITE);

		login = (Button) findViewById(R.id.log);
		login.setTypeface(null, Typeface.BOLD);
		login.setTextColor(Color.WHITE);
		login.setTextSize(40);

		login.setOnClickListener(this);

	}

	public void title() {
		// Looks up the platform's action bar title view by name, since this app's R class has no
		// id for it.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleView = (TextView) findViewById(titleId);
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(null, Typeface.BOLD);
	}

	private void registration(final String user) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				ringProgressDialog = ProgressDialog.show(Registration.this,
						"Please wait ...", "Checking database ...", true);
				ringProgressDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String msg;
				try {
					// On an IOException the exception message is returned, and onPostExecute
					// treats it like any other refusal.
					msg = ServerUtilities.registration(user);
				} catch (IOException ex) {
					msg = ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				// Any reply other than "accepted" is shown as a username already in use.
				if ("accepted".equals(msg)) {
					Common.setChatId(text.getText().toString());
					Common.setRegistered(true);
					gcmUtil = new GcmUtil(getApplicationContext());
					connect();

				} else {
					Toast.makeText(getApplicationContext(),
							"This username is already in use sorry",
							Toast.LENGTH_LONG).show();
				}
				ringProgressDialog.dismiss();
			}
		}.execute(null, null, null);
	}

	private void connect() {

		// register's result goes straight to onRegister, which does nothing when it is false.
		if (gcmUtil.register(this)) {
			onRegister(true);
		} else {
			onRegister(false);
		}
	}

	@Override
	public void onRegister(boolean status) {

		if (status) {

			// the digit after the comma is the playback speed code
			ContentValues values = new ContentValues(1);
			// This one has code 0, listed as "super slow" and played at 0.50; the second has code
			// 4, listed as "super fast" and played at 2. Both names contain "Oomphi", so ListFrag
			// skips the server delete for them.
			values.put("msg",
					"Tap to download!OomphiTeam_00-00-0000_00.00.01*1,0*.mp4");
			values.put("from_cid", "Oomphi Team");
			values.put("to_cid", Common.getChatId());
			getApplicationContext().getContentResolver().insert(
					DataProvider.CONTENT_URI_MESSAGES, values);

			ContentValues secondValues = new ContentValues(1);
			secondValues
					.put("msg",
							"Tap to download!OomphiTeam_00-00-0000_00.00.02*1,4*.mp4");
			secondValues.put("from_cid", "Oomphi Team");
			secondValues.put("to_cid", Common.getChatId());
			getApplicationContext().getContentResolver().insert(
					DataProvider.CONTENT_URI_MESSAGES, secondValues);

			ringProgressDialog.dismiss();
			// Calls onBackPressed directly to leave, since onKeyDown only consumes the key itself.
			onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the back key stops the user from leaving this screen before registering.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.log) {

			String check = text.getText().toString();
			// Accepts 3 to 14 letters, digits, hyphens or underscores: "ab" and any 15-character
			// name are rejected, while "abc" passes.
			if (check.isEmpty()
					|| !check.matches("[A-Za-z0-9-_]*")
					|| check.length() >= 15
					|| check.length() <= 2) {
				Toast.makeText(this, "Enter valid username please",
						Toast.LENGTH_LONG).show();
			} else {
				// The name is trimmed before it is sent.
				registration(text.getText().toString().trim());
			}
		}

	}

}
