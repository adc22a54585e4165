/*
 * Hosts a SuperGroupFragment and registers the device for push notifications. A brand parent uses
 * the plain layout, with the home button disabled when signed in and shown as up otherwise. Any
 * other build uses the drawer layout. actionGroup forwards clicks to the fragment, or finishes the
 * activity if none was created.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class SuperGroupActivity extends OyeFragmentBaseActivity {
	private SuperGroupFragment msgFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("SGA", "onCreate");

		if (AppBrandData.isBrandParent()) {
			setContentView(R.layout.activity_fragment);

			if (AppData.isSignedIn()) {
				setHomeAsDisabled(savedInstanceState);
			} else {
				setHomeAsUpEnabled(savedInstanceState); // Show home as up
			}

		} else {
			setContentView(R.layout.activity_fragment_drawer);
			setHomeAsDrawerEnabled(savedInstanceState);
		}

		triggerToRegisterForPushNotification(true);
	}

	@Override
	protected Fragment getFragment() {
		// The reference is kept so actionGroup can forward clicks to this fragment.
		msgFragment = new SuperGroupFragment();
		return msgFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the item first when a drawer exists.
		if (mDrawerToggle != null) {
			// Activate the navigation drawer toggle
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public void actionGroup(View v) {
		if (msgFragment == null) {
			SuperGroupActivity.this.finish();
		} else {
			msgFragment.actionGroup(v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SGA: ", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SGA: ", "onStop");
	}

	@Override
	protected void onDestroy() {
		// Unbinds the same layout that onCreate chose, based on the brand parent check.
		if (AppBrandData.isBrandParent()) {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		} else {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
		}
		Log.v("SGA: ", "onDestroy");
		msgFragment = null; // For Garbage Collector
		super.onDestroy();
	}

}
