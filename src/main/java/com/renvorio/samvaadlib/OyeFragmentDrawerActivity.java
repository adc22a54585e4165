package com.renvorio.samvaadlib;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvorio.badger.OyeBadgeUtil;
import com.renvorio.navdrawer.NavDrawerItem;
import com.renvorio.navdrawer.NavDrawerListAdapter;

import java.util.ArrayList;

public class OyeFragmentDrawerActivity extends ActionBarActivity {

	// To enable navigation drawer
	private boolean mHasDrawer;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected boolean mHasViewPager;
	protected Fragment mFragment;

	/**
	 * Supplies the drawer's items and starts the activity for a clicked row.
	 */
	private AppBrandData.OyeCustomDrawer mCustomDrawer;

	// nav drawer title
	private String mDrawerTitle;

	// used to store app title
	protected String mTitle;
	private ArrayList<NavDrawerItem> mNavDrawerItems;
	private NavDrawerListAdapter mAdapter;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHasDrawer = true;
		mHasViewPager = false;

		mCustomDrawer = AppBrandData.getCustomDrawer();
	}

	/**
	 * Each setHomeAs* method needs the action bar, so call it after the content view is set.
	 */
	protected void setHomeAsDisabled(Bundle savedInstanceState) {
		mHasDrawer = false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		// On recreation the fragment manager restores the previous fragment, so a new one is added
		// only on first creation; view-pager screens manage their own content.
		if (savedInstanceState == null && !mHasViewPager) {
			showFragment(0);
		}
	}

	protected void setHomeAsUpEnabled(Bundle savedInstanceState) {

		mHasDrawer = false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null && !mHasViewPager) {
			showFragment(0);
		}
	}

	protected void setHomeAsDrawerEnabled(Bundle savedInstanceState) {
		final OyeFragmentDrawerActivity activity = this;

		mHasDrawer = true;
		getSupportActionBar().setDisplayHomeAsUpEnabled(mHasDrawer);
		getSupportActionBar().setHomeButtonEnabled(mHasDrawer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// A title set before this call is kept; otherwise the activity title is used.
		if (mTitle == null || mTitle.length() < 1) {
			mTitle = getTitle().toString();
		}
		mDrawerTitle = getResources().getString(R.string.appname_drawer);

		// sliding menu
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Needs a layout with drawer_layout and left_drawer, or the calls below fail on null.
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// drawable data
		mNavDrawerItems = mCustomDrawer.navigationDrawerItems(this);

		ColorDrawable sage = new ColorDrawable(Color.parseColor("#d0d0d0"));
		mDrawerList.setDivider(sage);

		// Setting the nav drawer list adapter
		mAdapter = new NavDrawerListAdapter(getApplicationContext(), mNavDrawerItems);
		mDrawerList.setAdapter(mAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {

				ActionBar actionBar = activity.getSupportActionBar();
				actionBar.setTitle(mTitle + "");

				// Makes onPrepareOptionsMenu run again so menu items are hidden or shown for the
				// new drawer state.
				ActivityCompat.invalidateOptionsMenu(activity);

				// to update the visible icon in the notification event
				mAdapter.notifyDataSetChanged();
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {

				ActionBar actionBar = activity.getSupportActionBar();
				actionBar.setTitle(mDrawerTitle + "");

				ActivityCompat.invalidateOptionsMenu(activity);

				// to update the visible icon in the notification event
				mAdapter.notifyDataSetChanged();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		if (savedInstanceState == null && !mHasViewPager) {
			showFragment(0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	// Handles display of Left-Drawer changes
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// to modify the options menu once the drawer has been opened or closed
		if (mHasDrawer) {
			boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

			// Canceling out other menu options (search/overflow menu) when
			// drawer is open.
			for (int i = 0; i < menu.size(); i++) {
				// While the drawer is open every item is hidden, not only search and overflow.
				menu.getItem(i).setVisible(!drawerOpen);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// Called when activity start-up is complete (after onStart() and
	// onRestoreInstanceState(Bundle) have been called).
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// this code will draw the home-as-up menu open/close changes
		if (mHasDrawer) {
			// Runs after onRestoreInstanceState, so the drawer indicator matches a drawer state
			// restored on recreation.
			mDrawerToggle.syncState();
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(position);
		}

	}

	protected boolean isDrawerOpen() {
		boolean isOpen = false;
		if (mHasDrawer) {
			isOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		}

		return isOpen;
	}

	public void openDrawer() {

		if (mHasDrawer) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	// starts the activity for the selected nav drawer list item
	// called when item in list is clicked

	private void startActivity(int position) {

		// update selected item, then close the drawer
		mDrawerList.setItemChecked(getHighlightedRowIndex(), true);
		mDrawerLayout.closeDrawer(mDrawerList);

		mCustomDrawer.startActivity(position, this);
	}

	private int getHighlightedRowIndex() {

		return 0;
	}

	protected Fragment getFragment() {
		// Subclasses must override this to return a fragment if showFragment can run, because the
		// result is passed straight to replace().
		return null;
	}

	private void showFragment(int position) {
		// Kept so OyeFragmentBaseActivity can forward new intents, restarts and back presses to
		// the fragment.
		mFragment = getFragment();

		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).commit();

		// update the selected item
		if (mHasDrawer) {
			mDrawerList.setItemChecked(getHighlightedRowIndex(), true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mHasDrawer && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void setActiveFragment(Fragment fragment) {
		Log.d("OFDA", "setActiveFragment");
		mFragment = fragment;
	}
	
	@Override
	protected void onResume() {
		OyeBadgeUtil.clearSamvaadBadgeValue();
		super.onResume();

		if (mHasDrawer) {
			// The drawer is closed on both resume and pause, so coming back to the screen always
			// shows the content, not the drawer.
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	protected void onPause() {

		if (mHasDrawer) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		super.onPause();
	}	
}
