/*
 * Shows status updates in four swipeable tabs, each a new StatusUpdatesFragment given the activity
 * type and a tab id constant. AppBrandData.isBrandParent picks the plain pager layout with the
 * home button disabled, or the drawer variant. Push notification registration is triggered on each
 * creation. Selecting via the drawer toggle also stores 0 under NAV_DRAWER_AUTO_OPEN. onDestroy
 * unbinds whichever layout onCreate inflated.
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

public class BrandUpdatesActivity extends OyeFragmentBaseActivity {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Ids handed to each tab's fragment, in tab order All, Regional, By Rank, Browse.
     */
    public static final String BUA_FRAGMENT_ALL = "status_all";
    public static final String BUA_FRAGMENT_REGIONAL = "status_regional";
    public static final String BUA_FRAGMENT_RANK = "status_byrank";
    public static final String BUA_FRAGMENT_BROWSE = "status_browse";
    /**
     * Allowed values for mActivityType, which defaults to posts.
     */
    static final public String BUA_ACTIVITY_TYPE_POSTS = "posts";
    static final public String BUA_ACTIVITY_TYPE_ARTICLES = "articles";
    static final public String BUA_ACTIVITY_TYPE_VIDEOS = "videos";
        
    /**
     * Protected, so a subclass can change the type. It is read when each page fragment is created,
     * so a later change reaches only pages not yet created.
     */
    protected String mActivityType = BUA_ACTIVITY_TYPE_POSTS;
    private PagerSlidingTabStrip mTabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BUA", "onCreate");
        
        mHasViewPager = true;
        if (AppBrandData.isBrandParent()) {
            setContentView(R.layout.activity_fragment_pager);
            setHomeAsDisabled(savedInstanceState);
        } else {
            setContentView(R.layout.activity_fragment_pager_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }
        triggerToRegisterForPushNotification(true);
        
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 8 dp converted to pixels for this screen, e.g. 16 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        mTabs.setViewPager(pager);
        mTabs.setBackgroundResource(R.color.theme_abtab);
        mTabs.setTextColorResource(R.color.white);
        mTabs.setIndicatorColorResource(R.color.theme_abtab_light);
        mTabs.setDividerColorResource(R.color.dark_32);
        mTabs.setTextSize(13);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("BUA", "onNewIntent");
    }

    @Override
    protected Fragment getFragment() {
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
        
        // The first test of ret is always true here. A toggle click stores 0 under
        // NAV_DRAWER_AUTO_OPEN; other items go to the superclass.
        if (!ret && mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            ret = true;
            OyeSharedData.saveInt(OyeConstants.NAV_DRAWER_AUTO_OPEN, 0);
        }
        
        if (!ret)
            ret = super.onOptionsItemSelected(item);
        return ret;
    }
    
    public void actionFilter(View v) {
        if (mFragment instanceof StatusUpdatesFragment)
            ((StatusUpdatesFragment) mFragment).actionFilter(v);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { "All Updates",
                                          "Regional",
                                          "By Rank",
                                          "Browse" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("BUA", "get Item" + position);
            StatusUpdatesFragment f = new StatusUpdatesFragment();
            // The type is set before the id, e.g. position 1 gives type "posts" with id
            // "status_regional" by default.
            f.setFragmentType(mActivityType);
            if (position == 0)
                f.setFragmentId(BUA_FRAGMENT_ALL);
            else if (position == 1)
                f.setFragmentId(BUA_FRAGMENT_REGIONAL);
            else if (position == 2)
                f.setFragmentId(BUA_FRAGMENT_RANK);
            else
                f.setFragmentId(BUA_FRAGMENT_BROWSE);
            return f;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("BUA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("BUA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        // Same branch as onCreate, so the unbound layout id matches the one inflated.
        if (AppBrandData.isBrandParent())
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_pager);
        else
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_pager_drawer);
        Log.v("BUA: ", "onDestroy");
        super.onDestroy();
    }
}
