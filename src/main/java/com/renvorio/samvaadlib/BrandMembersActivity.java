/*
 * Shows members in four swipeable tabs, each a new SuperMembersFragment given an id string that
 * selects its listing. AppBrandData.isBrandParent picks the layout and home button: the plain
 * pager layout with Up navigation, or the drawer variant. Menu selection tries the drawer toggle
 * first, then the member item, then the superclass. The member item saves the user's group profile
 * id to shared data and opens SuperMemberActivity. onDestroy must unbind the same layout id that
 * onCreate chose.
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

import org.json.JSONObject;

public class BrandMembersActivity extends OyeFragmentBaseActivity {

    public final String TAG = this.getClass().getSimpleName();
 
    private PagerSlidingTabStrip mTabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BMA", "onCreate");
        
        mHasViewPager = true;
        if (AppBrandData.isBrandParent()) {
            setContentView(R.layout.activity_fragment_pager);
            setHomeAsUpEnabled(savedInstanceState);
        } else {
            setContentView(R.layout.activity_fragment_pager_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }    
        
        mTitle = "Members";
        setTitle(mTitle);
        // The title is set on both the activity and the support action bar.
        getSupportActionBar().setTitle(mTitle);
        
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 8 dp to pixels for the screen density; on a density of 2.0 this gives 16 px
        // between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip is bound after the pager has its adapter, so it can read the page count and
        // titles.
        mTabs.setViewPager(pager);
        mTabs.setBackgroundResource(R.color.theme_abtab);
        mTabs.setIndicatorColorResource(R.color.theme_abtab_light);
        mTabs.setTextColorResource(R.color.white);
        mTabs.setDividerColorResource(R.color.grey_64);
        mTabs.setTextSize(13);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("BMA", "onNewIntent");
    }

    @Override
    protected Fragment getFragment() {
        // No single fragment is supplied, since pages come from the pager adapter.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);        
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        
        if (!ret && mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
            ret = true;
        
        if (!ret) {
            int id = item.getItemId();
            if (id == R.id.menu_member) {
            	// The profile id is stored under USER_DATA_GUP_ID before the activity starts;
            	// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
            	// one.
            	JSONObject objUser = AppData.getMyGroupProfile();
                String userId = objUser.optString("id");
                OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, userId);
            	Intent i = new Intent(this, SuperMemberActivity.class);
    			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	startActivity(i);
            	ret = true;
            }
        }
        
        if (!ret)
            ret = super.onOptionsItemSelected(item);
        return ret;
    }
    
    public void actionFilter(View v) {
        if (mFragment instanceof SuperMembersFragment)
        	((SuperMembersFragment) mFragment).actionFilter(v);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { "All Members",
                                          "Regional",
                                          "By Rank",
                                          "Browse" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be within 0 to 3, the length of TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab order maps to ids: 0 is "member_all", 1 "member_regional", 2 "member_byrank",
            // and any higher position "member_browse".
            Log.d("BUA", "get Item" + position);
            SuperMembersFragment f = new SuperMembersFragment();
            if (position == 0)
                f.setFragmentId("member_all");
            else if (position == 1)
                f.setFragmentId("member_regional");
            else if (position == 2)
                f.setFragmentId("member_byrank");
            else
                f.setFragmentId("member_browse");
            return f;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("BMA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("BMA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        // Same branch as onCreate, so the unbound layout id matches the one that was inflated.
        if (AppBrandData.isBrandParent())
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_pager);
        else
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_pager_drawer);
        Log.v("BMA: ", "onDestroy");
        super.onDestroy();
    }        
}
