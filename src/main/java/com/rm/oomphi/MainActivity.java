package com.rm.oomphi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: sends a new user to sign up, then shows the camera and the inbox as two pages.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The main screen still opens behind Registration; the pages appear on the resume after
		// sign-up.
		if (!Common.isRegistered())
			startActivity(new Intent(this, Registration.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is set only once, on the first resume where a chat id exists, usually on
		// return from Registration.
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The inbox selects by chat id, so the pages are made once sign-up has set it.
		if (pager.getAdapter() == null && Common.getChatId() != null)
			pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					return 2;
				}

				@Override
				public Fragment getItem(int position) {
					// Page 0 is the camera and page 1 is the inbox.
					return position == 0 ? Video.newInstance(false) : new ListFrag();
				}
			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Add friend").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item opens the add dialog, because this menu holds only "Add friend".
		new AddContactDialog().show(getSupportFragmentManager(), "add");
		return true;
	}
}
