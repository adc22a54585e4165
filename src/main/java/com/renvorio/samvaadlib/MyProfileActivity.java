package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

/**
 * My profile in two tabs: the profile info and the password.
 */
public class MyProfileActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasViewPager = true;
		setContentView(R.layout.activity_my_profile);
		setHomeAsUpEnabled(savedInstanceState);
		getSupportActionBar().setTitle("My Profile");

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			private final String[] TITLES = { "Profile", "Password" };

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
				return position == 0 ? new EditProfileInfoFragment() : new EditProfilePasswordFragment();
			}
		});
		tabs.setViewPager(pager);
		tabs.setBackgroundResource(R.color.theme_abtab);
		tabs.setIndicatorColorResource(R.color.theme_abtab_light);
		tabs.setTextColorResource(R.color.white);
		tabs.setDividerColorResource(R.color.grey_64);
		tabs.setTextSize(13);
	}

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_my_profile);
		super.onDestroy();
	}
}
