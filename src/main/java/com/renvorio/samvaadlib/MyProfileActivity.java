/*
 * Shows my profile in two tabs, one for profile details and one for password. When a profile is
 * stored, the tabs appear at once. Otherwise the profile is fetched first, and the tabs appear
 * after the answer: a good answer is stored first, and on failure the tabs show whatever is
 * stored.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import org.json.JSONObject;

/**
 * My profile in two tabs: the profile info and the password. Without a stored profile it is asked
 * for before the tabs show it.
 */
public class MyProfileActivity extends OyeFragmentBaseActivity implements OyeCmdResponseHandler {

	/**
	 * Created only when the profile had to be fetched, so it may be null at destroy time.
	 */
	private OyeCmdHandler mCmdHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasViewPager = true;
		setContentView(R.layout.activity_my_profile);
		setHomeAsUpEnabled(savedInstanceState);
		getSupportActionBar().setTitle("My Profile");
		if (AppData.getMyProfile().length() > 0) {
			showPages();
		} else {
			mCmdHandler = new OyeCmdHandler(this);
			mCmdHandler.getJSONObject(OyeCmdHandler.CMD_MY_PROFILE, null, this);
		}
	}

	private void showPages() {
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter is set before setViewPager, which needs a pager that already has an adapter.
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
				// Position 0 is the profile tab; every other position gives the password tab.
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
	public void cmdResponse(JSONObject response, String result) {
		if (result.equals("1")) {
			AppData.setMyProfileFromResponse(response);
		}
		// The tabs appear even when the result is not "1", in which case nothing is stored.
		showPages();
	}

	@Override
	public void cmdResponseError(Integer responseCode) {
		showPages();
	}

	@Override
	protected void onDestroy() {
		if (mCmdHandler != null) {
			mCmdHandler.onDestroy();
		}
		OyeUtils.unbindReferences(this, R.layout.activity_my_profile);
		super.onDestroy();
	}
}
