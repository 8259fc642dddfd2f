/*
 * Lets the user pick one playback speed and one or more contacts, which are loaded from a content
 * provider, and then either preview the recorded clip or send it. On submit, the checked contacts
 * are joined with slashes and the clip file on external storage is renamed so that its name
 * carries the recipient count and the speed. The clip is then uploaded, and only a successful
 * upload leads to sending that name to the recipients; if either step fails, the file takes its
 * old name back. The fields users, recipient, finalName and speed carry state from the list taps
 * through onClick to the two background tasks. The flags sent and out decide whether the screen
 * closes at once after success or when it next returns to the foreground.
 */
package com.rm.oomphi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rm.oomphi.gcm.ServerUtilities;

import java.io.File;

public class SList extends Activity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{

	ListView listView, motionList;
	Button preview, submit;
	/**
	 * Indexed by row position in the contact list; each slot holds that row's chat_id text when it
	 * is checked, or an empty string when it is not, and the array stays null until the first tap
	 * on the list.
	 */
	String[] users = null;
	String recipient, finalName;
	/**
	 * speed is the checked row of motionList, from 0 for Super Slow to 4 for Super Fast, and exit
	 * counts presses of the back key.
	 */
	int speed = -1, exit = 0;
	SimpleCursorAdapter adapter;
	ProgressDialog ringProgressDialog = null;
	/**
	 * sent becomes true after a successful send; out is true between onStop and the next onStart,
	 * so a send that finishes while the screen is hidden leaves closing to onStart.
	 */
	boolean sent = false, out = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slist);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 128, 0)));
		ab.setDisplayHomeAsUpEnabled(true);
		title();

		motionList = (ListView) findViewById(R.id.slist2);
		motionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		motionList.setBackgroundColor(Color.rgb(255, 150, 80));

		// Row order fixes the speed value: the checked position, 0 to 4, is what the clip name and
		// the preview intent carry.
		String[] values = new String[] { "Super Slow", "Slow", "Normal", "Fast", "Super Fast"};
		ArrayAdapter<String> motionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, values) {     
			@Override                  
			public View getView(int position, View convertView, ViewGroup parent) {
					View view =super.getView(position, convertView, parent);
					TextView text = (TextView) view.findViewById(android.R.id.text1);
					text.setTextColor(Color.WHITE);
					text.setTypeface(null, Typeface.BOLD);
					return view;
		        }};
		motionList.setAdapter(motionAdapter);

		listView = (ListView) findViewById(R.id.slist);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The cursor starts as null and arrives through the loader; only the chat_id column is
		// shown, in text1 of the platform multiple-choice row.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, null,
				new String[] { "chat_id" }, new int[] { android.R.id.text1 }, 0) {      
	        @Override                         
	        public View getView(int position, View convertView, ViewGroup parent) {
	            	View view = super.getView(position, convertView, parent);
	            	TextView text = (TextView) view.findViewById(android.R.id.text1);
	            	text.setTextColor(Color.rgb(255, 150, 80));
	            	text.setTypeface(null, Typeface.BOLD);
	            	return view;
	        	}};

		listView.setAdapter(adapter);
		// Loader id 0 is used, and its results reach onLoadFinished, which swaps them into
		// adapter.
		getLoaderManager().initLoader(0, null, this);

		View emptyView = findViewById(R.id.empty2);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id){      
            	// The array is sized from the row count at the first tap, with every slot blank,
            	// so later taps can write by position.
            	if(users==null){
                	users = new String[listView.getCount()];
                	for(int i=0; i<users.length; i++)
                		users[i] = "";
            	}

            	// The check state is read after the tap has toggled it, so a checked row stores
            	// its text and an unchecked row clears its slot.
            	SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();  
            	TextView txt = (TextView) view.findViewById(android.R.id.text1); 
            	if (sparseBooleanArray.get(pos)) {
                	users[pos] = txt.getText().toString();
            	}else
                	users[pos] = "";
			}         
    });

		submit = (Button) findViewById(R.id.submit);
		submit.setTextColor(Color.WHITE);
		submit.setTypeface(null, Typeface.BOLD);
		submit.setBackgroundColor(Color.rgb(255, 128, 0));
		submit.setOnClickListener(this);

		preview = (Button) findViewById(R.id.preview);
		preview.setTextColor(Color.WHITE);
		preview.setTypeface(null, Typeface.BOLD);
		preview.setBackgroundColor(Color.rgb(255, 128, 0));
		preview.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {	
		if(v.getId() == R.id.submit){
			// getCheckedItemPosition returns -1 when no speed row is checked, and that blocks both
			// submit and preview.
			if(motionList.getCheckedItemPosition()==-1){
				Toast.makeText(this, "Pick a speed", Toast.LENGTH_LONG).show();
			}else{
				if(users!=null){
					// Both buttons stay disabled while the upload and the send run, so a second
					// tap cannot start another transfer.
					preview.setClickable(false);
					submit.setClickable(false);
					speed = motionList.getCheckedItemPosition();
					recipient = "";
					int count = 0;
					// Example: users {"u1", "", "u2"} gives count 2 and recipient "u1/u2/", which
					// is trimmed below to "u1/u2".
					for(int i=0; i<users.length; i++){
						if(!users[i].equals("")){
							count++;
							recipient += users[i]+"/";
						}
					}
					// every friend was unchecked again
					if(count == 0){
						preview.setClickable(true);
						submit.setClickable(true);
						Toast.makeText(this, "Pick a friend", Toast.LENGTH_LONG).show();
						return;
					}
					// Drops the trailing slash; count is at least one at this point, so the string
					// is never empty here.
					recipient = recipient.substring(0, recipient.length()-1);
					// The file is renamed before the upload starts, and the upload result handler
					// reads the new name back through finalName.
					finalName = rename(count);
					upload(finalName);
				}else{
					Toast.makeText(this, "Pick a friend", Toast.LENGTH_LONG).show();
				}
			}
		}else if(v.getId() == R.id.preview){
			if(motionList.getCheckedItemPosition()==-1){
				Toast.makeText(this, "Pick a speed", Toast.LENGTH_LONG).show();
			}else{
				speed = motionList.getCheckedItemPosition();
				// Preview passes the chosen speed, and "no" under the delete key, to Playvid;
				// nothing is uploaded on this path.
				Intent intent = new Intent(this, Playvid.class);
				intent.putExtra("delete", "no");
				intent.putExtra("speed", speed);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void title(){
        // Finds the platform's own action bar title view by its resource name in the android
        // package, because that view is not part of this screen's layout.
        int titleId =  getResources().getIdentifier("action_bar_title", "id", "android");
        TextView titleView = (TextView)findViewById(titleId);
        titleView.setText("Cancel Video");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	    // The first back press only shows a warning; the second press, and any later one, leaves
	    // through onBackPressed.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	exit++;
	    	if(exit<=1)
	    		Toast.makeText(this, "Are you sure you wanna exit? Press again", Toast.LENGTH_LONG).show();
	    	else
	    		onBackPressed();
	    }else{
			result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}
	
	public String rename(int num){
		File from = new File(Environment.getExternalStorageDirectory()+"/Oomphi", Common.VNAME);
		// Example: with Common.VNAME "clip.mp4", two recipients and speed 3, the new name is
		// "clip*2,3*.mp4".
		String name = Common.VNAME.substring(0, Common.VNAME.lastIndexOf('.'))+"*"+num+","+speed+"*.mp4";
		File to = new File(Environment.getExternalStorageDirectory()+"/Oomphi", name);
		from.renameTo(to);
		return name;
	}
	
	private void upload(final String name) {
    	new AsyncTask<Void, Void, String>() {

        	@Override
        	protected void onPreExecute() { 
            	// The dialog stays up across both tasks: after a successful upload it is left open
            	// for send to dismiss.
            	ringProgressDialog = ProgressDialog.show(SList.this, "Please wait ...", "Uploading video ...", true);	
            	ringProgressDialog.setCanceledOnTouchOutside(false);
        	};
        
        	@Override
        	protected String doInBackground(Void... params) {

            	try {
                	// On an exception the message becomes the result, and that message then fails
                	// the equality check in onPostExecute.
                	return ServerUtilities.upload(name);
            	} catch(Exception ex) {
                	return ex.getMessage();
            	}
        	}
        
        	// Only the exact string "Succesful upload!" counts as success; send then uses the
        	// finalName and recipient fields that onClick set.
        	@Override
        	protected void onPostExecute(String msg)    {
            	// When result is returned this method handles receiving the object
        		if("Succesful upload!".equals(msg))
        			send(finalName, recipient);
        		else{
        			Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
        			ringProgressDialog.dismiss();
        			// The clip takes its recorded name back, so a new submit can rename it again.
        			new File(Environment.getExternalStorageDirectory()+"/Oomphi", finalName).renameTo(new File(Environment.getExternalStorageDirectory()+"/Oomphi", Common.VNAME));
        			submit.setClickable(true);
        		}
        	}
        
    	}.execute(null, null, null);
	}
	
	private void send(final String txt, final String to) {
    	new AsyncTask<Void, Void, String>() {

        	@Override
        	protected String doInBackground(Void... params) {

            	try {
                	// Any exception is mapped to null, which is the only result treated as failure
                	// below; any non-null reply counts as sent.
                	return ServerUtilities.send(txt, to);
            	} catch(Exception ex) {
                	return null;
            	}
        	}
        
        	@Override
        	protected void onPostExecute(String msg)    {
            	// When result is returned this method handles receiving the object
            	ringProgressDialog.dismiss();
            	// A failed send keeps the clip and lets the user submit again, as a failed upload does.
            	if(msg == null){
            		Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
            		new File(Environment.getExternalStorageDirectory()+"/Oomphi", finalName).renameTo(new File(Environment.getExternalStorageDirectory()+"/Oomphi", Common.VNAME));
            		submit.setClickable(true);
            		return;
            	}
            	// If the screen is visible, it closes at once through onBackPressed; otherwise the
            	// sent flag makes onStart close it on return.
            	sent = true;
            	submit.setText("Sent!");
            	submit.setBackgroundColor(Color.rgb(0, 128, 0));
            	if(!out)
            		onBackPressed();
            	// The renamed local copy is deleted once it is sent.
            	File file = new File(Environment.getExternalStorageDirectory()+"/Oomphi", finalName);
            	file.delete();
        	}
        
    	}.execute(null, null, null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Marks the screen as visible again; if a send finished while it was hidden, the screen
		// closes now.
		out = false;
		if(sent)
			onBackPressed();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Tells the send completion that the screen is hidden, so closing is left to onStart.
		out= true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		// Rows are sorted by count, highest first, then by chat_id in alphabetical order; _id is
		// fetched because SimpleCursorAdapter requires that column.
		return new CursorLoader(this, DataProvider.CONTENT_URI_PROFILE,
	                 new String[] { "_id", "chat_id", "count" }, 
	                 null, null, "count DESC, chat_id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data){
	    adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){
	    // Drops the cursor the loader is about to close, so the list stops reading from it.
	    adapter.swapCursor(null);
	}

}
