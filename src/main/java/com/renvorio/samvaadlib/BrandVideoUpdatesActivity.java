/*
 * Runs the updates screen for video updates only, setting the activity type before the parent's
 * onCreate runs.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;

/**
 * BrandUpdatesActivity showing video updates only.
 */
public class BrandVideoUpdatesActivity extends BrandUpdatesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivityType = BUA_ACTIVITY_TYPE_VIDEOS;
		super.onCreate(savedInstanceState);
	}
}
