/*
 * Fragment that lists the user's received video messages, loaded from the messages provider by a
 * CursorLoader and shown by a SimpleCursorAdapter whose binder turns each encoded message name
 * into readable text. Tapping a row downloads the video, plays a local copy or reports it as gone.
 * The download, server delete and playback steps run in sequence and share one progress dialog:
 * download opens it, and whichever step ends the chain dismisses it.
 */
package com.rm.oomphi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rm.oomphi.gcm.ServerUtilities;

import java.io.File;

public class ListFrag extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	SimpleCursorAdapter adapter;
	ProgressDialog ringProgressDialog = null;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View list = inflater.inflate(R.layout.list, container, false);
		listView = (ListView) list.findViewById(R.id.listview);

		// msg is bound to both text1 and text2 so the binder can format the same encoded name two
		// ways; the cursor starts null and is supplied in onLoadFinished.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.list_layout,
				null,
				new String[] { "msg", "from_cid",
						"msg" },
				new int[] { R.id.text1, R.id.text3, R.id.text2 }, 0);

		listView.setBackgroundColor(Color.WHITE);

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, final Cursor cursor,
					int columnIndex) {

				switch (view.getId()) {

				case R.id.text3:
					TextView fromText = (TextView) view;
					// Reads the column just before from_cid in the cursor, which must hold the
					// encoded message name.
					String name = cursor.getString(columnIndex - 1);
					// The speed code lies between the last comma and the last asterisk, so
					// "…*1,0*.mp4" gives "0", shown as "super slow"; any code other than 0 to 3
					// shows "super fast".
					String speedCode = name.substring(name.lastIndexOf(",") + 1,
							name.lastIndexOf("*"));
					String speed;
					if (speedCode.equals("0")) {
						speed = "super slow";
					} else if (speedCode.equals("1")) {
						speed = "slow";
					} else if (speedCode.equals("2")) {
						speed = "normal";
					} else if (speedCode.equals("3")) {
						speed = "fast";

					} else {
						speed = "super fast";
					}

					if (name.contains("Tap to download!"))
						fromText.setText(cursor.getString(columnIndex)
								+ ": tap to download a " + speed + " video!");
					else
						fromText.setText(cursor.getString(columnIndex)
								+ ": sent you a " + speed + " video!");
					fromText.setTextSize(15);
					fromText.setTypeface(null, Typeface.BOLD);
					fromText.setTextColor(Color.rgb(255, 128, 0));
					return true;

				case R.id.text1:
					TextView vid = (TextView) view;
					vid.setText(cursor.getString(columnIndex));
					// The full message name sits in this 1-point white text so the click listener
					// can read it back from the row.
					vid.setTextSize(1);
					vid.setTextColor(Color.WHITE);
					return true;

				case R.id.text2:
					TextView time = (TextView) view;
					String date = cursor.getString(columnIndex);
					// For "OomphiTeam_00-00-0000_00.00.01*1,0*.mp4" the date is the text between
					// the first and last underscore, "00-00-0000", and the time runs from the last
					// underscore to three characters before the first asterisk, "00.00".
					time.setText("Recived on: "
							+ date.substring(date.indexOf("_") + 1,
									date.lastIndexOf("_"))
							+ " at "
							+ date.substring(date.lastIndexOf("_") + 1,
									date.indexOf("*") - 3));
					time.setTypeface(null, Typeface.BOLD);
					time.setTextSize(12);
					return true;
				}
				// Returning false lets the adapter bind any other view the default way.
				return false;

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView txt = (TextView) view.findViewById(R.id.text1);
				String video = txt.getText().toString();
				File file = new File(Environment.getExternalStorageDirectory()+"/Oomphi/"+video);
				
				// The text after the first "!" is the server-side name, so "Tap to
				// download!OomphiTeam_00-00-0000_00.00.01*1,0*.mp4" downloads
				// "OomphiTeam_00-00-0000_00.00.01*1,0*.mp4".
				if (video.contains("Tap to download!"))
					download(video.substring(video.indexOf("!") + 1,
							video.length()));
				
				else if (file.exists()) {
					// A local file means the video was downloaded but not yet watched; delete
					// "yes" makes Playvid remove it when the user backs out.
					Intent intent = new Intent(getActivity(), Playvid.class);
					intent.putExtra("name", video);
					intent.putExtra("delete", "yes");
					startActivity(intent);
				} 
				else
				{	
					// The file is gone once Playvid has deleted it.
					Toast.makeText(getActivity(), "Sorry, you already watched it!", Toast.LENGTH_LONG).show();

				}

			}
		});
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);

		View emptyView = list.findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		return list;
	}

	private void download(final String name) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				ringProgressDialog = ProgressDialog.show(getActivity(),
						"Please wait ...", "Downloading video ...", true);
				ringProgressDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(Void... params) {
				String m="error";
				try {

					// Any exception leaves m as "error", which shows the error toast.
					m = ServerUtilities.download(name);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return m;
			}

			@Override
			protected void onPostExecute(String m) {
				
				// doInBackground leaves "error" in place for any exception.
				if(m.equals("error"))
				{
					Toast.makeText(getActivity(), "There was an error downloading your video or you already watched it", Toast.LENGTH_SHORT).show();
					ringProgressDialog.dismiss();
				}
				else if (!name.contains("Oomphi"))
					delete(name);
				else {
					// Names containing "Oomphi", such as the welcome messages inserted at
					// registration, skip the server delete and play straight away.
					ringProgressDialog.dismiss();
					Intent intent = new Intent(getActivity(), Playvid.class);
					intent.putExtra("name", name);
					intent.putExtra("delete", "yes");
					startActivity(intent);
				}
			}
		}.execute(null, null, null);
	}

	private void delete(final String name) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					// Removes the downloaded video from the server.
					msg = ServerUtilities.delete(name);

				} catch (Exception ex) {
					msg = ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String m) {
				// The reply is ignored, so playback starts whether or not the delete succeeded;
				// this also closes the dialog that download opened.
				ringProgressDialog.dismiss();
				Intent intent = new Intent(getActivity(), Playvid.class);
				intent.putExtra("name", name);
				intent.putExtra("delete", "yes");
				startActivity(intent);
			}
		}.execute(null, null, null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sorted by the at column, newest first.
		return new CursorLoader(getActivity(),
				DataProvider.CONTENT_URI_MESSAGES, null,
				"to_cid = ? or (from_cid = ? and to_cid = ?)",
				new String[] { Common.getChatId() }, "at DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

}
