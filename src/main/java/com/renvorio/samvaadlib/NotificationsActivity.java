/*
 * Hosts the notifications list with Up navigation, placing the fragment through the base activity
 * and releasing its views on destroy.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts NotificationsFragment with Up navigation.
 */
public class NotificationsActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		setHomeAsUpEnabled(savedInstanceState);
	}

	@Override
	protected Fragment getFragment() {
		NotificationsFragment frag = new NotificationsFragment();
		frag.setFragmentId("notifications");
		return frag;
	}

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		super.onDestroy();
	}
}
