/*
 * A menu-based activity that hosts a DonateFragment in the single-fragment layout with Up
 * navigation. Before superclass teardown, it releases that layout's view references.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

public class DonateActivity extends OyeFragmentMenuActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("AA", "onCreate");
        setHomeAsUpEnabled(savedInstanceState);
	}
	
	@Override
	protected Fragment getFragment() {
		return new DonateFragment();
	}

	@Override
	protected void onDestroy() {
		// Unbinding happens before super.onDestroy, while the layout's views still exist.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		super.onDestroy();
	}    
}
