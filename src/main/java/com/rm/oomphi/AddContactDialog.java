/*
 * Dialog that asks for another user's name, checks it with the server and, if it is accepted,
 * sends that user an "addme" request and stores the name as a local profile row. The OK handler
 * validates the text and calls add, and add's success path starts send. Both share one progress
 * dialog: add closes it when the name is refused, and send closes it when its request finishes.
 */
package com.rm.oomphi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rm.oomphi.gcm.ServerUtilities;

import java.io.IOException;

public class AddContactDialog extends DialogFragment {

	/**
	 * Kept so the OK handler and add's result callback can both reach the dialog.
	 */
	AlertDialog alert = null;
	ProgressDialog ringProgressDialog = null;
	/**
	 * Holds the last name the OK handler accepted; add's result callback reads this field, not its
	 * argument.
	 */
	String chatId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = getActivity();
		final EditText et = new EditText(ctx);
		et.setInputType(InputType.TYPE_CLASS_TEXT);

		// OK gets a null listener here and its real one in onShow, so invalid input leaves the
		// dialog open with an error instead of closing it.
		this.alert = new AlertDialog.Builder(ctx)
				.setTitle("Add friends with an oomphi account").setView(et)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();

		this.alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				Button okBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onClick(View view) {

						chatId = et.getText().toString().trim();
						// Rejects an empty name, any character other than letters, digits,
						// underscore and hyphen, and the user's own chat id.
						if ((chatId.isEmpty())
								|| (!chatId.matches("[A-Za-z0-9_-]*"))
								|| (chatId.equals(Common.getChatId()))) {
							et.setError("Enter a valid username please");
						} else {

							add(chatId);
							
						}
					}
				});
			}
		});
		return this.alert;
	}
	
	private void add(final String user) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				ringProgressDialog = ProgressDialog.show(getActivity(),
						"Please wait ...", "Checking database ...", true);
				ringProgressDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String msg;
				try {
					msg = ServerUtilities.add(user);
				} catch (IOException ex) {
					msg = ex.getMessage();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				// Any other reply, including the text of an IOException caught in doInBackground,
				// is reported as an unknown user.
				if ("accepted".equals(msg)){
					
					send("addme", chatId);
					// A database error on the profile insert is ignored; the request is already
					// under way and the dialog still closes.
					try{
						ContentValues values= new ContentValues(1);
					    values.put("chat_id", chatId);
			            getActivity().getContentResolver().insert(
			            		DataProvider.CONTENT_URI_PROFILE, values);
			        }catch(SQLException e){}
					
					// The progress dialog stays up here until send's onPostExecute dismisses it.
					alert.dismiss();
					Toast.makeText(getActivity(), "Make sure "+ chatId + " adds you too!", Toast.LENGTH_LONG).show();

					
				} else {
					
					ringProgressDialog.dismiss();
					Toast.makeText(getActivity(),
							"User does not exist", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}
	
	private void send(final String txt, final String to) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					msg = ServerUtilities.send(txt, to);



				} catch (IOException ex) {

					// null marks a failed send, so onPostExecute can tell it apart from a server
					// reply.
					msg = null;

				}


				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				ringProgressDialog.dismiss();
				if (msg == null)
					Toast.makeText(ringProgressDialog.getContext(), "Could not send the request to " + to,
							Toast.LENGTH_LONG).show();
			}
		}.execute(null, null, null);
	}

}
