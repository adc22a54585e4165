/*
 * Hosts three tabs, for communities, notifications and messages, in a ViewPager whose tab strip is
 * styled in onCreate. MyPagerAdapter creates each tab's fragment on demand and gives it a fragment
 * id. getFragment returns null, and mHasViewPager is set true for the base class while the pager
 * supplies the content.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

public class SuperGroupsActivity extends OyeFragmentBaseActivity {
	
	public final String TAG = getClass().getSimpleName();
	
	private ViewPager pager = null;
    private PagerSlidingTabStrip mTabs;

	private MyPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		Log.v("SGsA", "onCreate");
		mHasViewPager = true;
		setHomeAsDisabled(savedInstanceState);
		triggerToRegisterForPushNotification(true);
		
		mTabs = (PagerSlidingTabStrip)findViewById(R.id.id_tabs);
		
		pager =(ViewPager)findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

        // Converts 8 dp to pixels for the current display; at density 2.0 this gives 16 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                            .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The pager's adapter is set before this call because the tab strip takes its tab titles
        // from that adapter.
        mTabs.setViewPager(pager);
        mTabs.setBackgroundResource(R.color.theme_abtab);
        mTabs.setTextColorResource(R.color.white);
        mTabs.setIndicatorColorResource(R.color.theme_abtab_light);
        mTabs.setDividerColorResource(R.color.dark_32);
        mTabs.setTextSize(13);
	}

	@Override
	protected Fragment getFragment() {
		return null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_super_groups, menu);
 		return super.onCreateOptionsMenu(menu);
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public void actionShowGuide(View view) 
    {
		Intent guideIntent = new Intent(SuperGroupsActivity.this, GuidelinesActivity.class);
		// REORDER_TO_FRONT brings an existing guidelines activity forward instead of stacking a
		// second one.
		guideIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	startActivity(guideIntent);
	}
  
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SGsA: ", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SGsA: ", "onStop");
	}
	
	@Override
	protected void onDestroy() {
        OyeUtils.unbindReferences(this, R.layout.activity_pager);
		Log.v("SGsA: ", "onDestroy");
		super.onDestroy();
	}
	
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The length of this array sets getCount, so a new tab needs both a title here and a
		 * branch in getItem.
		 */
		private final String[] TITLES = { "Communities", "Notifications", "Messages" };
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
			// the position; any position above 2 returns null.
			Log.d("SUA", "get Item" + position);
		    if(position == 0)
		    {
				SuperGroupsFragment frag  = new SuperGroupsFragment();
				frag.setFragmentId("communities");			
		        return frag;
		    }
		    else if(position == 1)
		    {
				NotificationsFragment frag  = new NotificationsFragment();
				frag.setFragmentId("notifications");
		        return frag;
		    }
		    else if(position == 2)
		    {
				MessagesFragment frag  = new MessagesFragment();
				frag.setFragmentId("messages");
		        return frag;
		    }
		    return null;
		}
	 }
}
