/*
 * Hosts a SuperMemberFragment in the single-fragment layout with Up navigation. The lifecycle
 * overrides log each step, and on destroy the view references for that layout are released before
 * superclass teardown.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class BrandMemberActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("SMA", "onCreate");
		setHomeAsUpEnabled(savedInstanceState);
	}

	@Override
	protected Fragment getFragment() {
		// Returns a new SuperMemberFragment on each call.
		return new SuperMemberFragment();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        return ret;
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = super.onOptionsItemSelected(item);
        return ret;
    }
    
	@Override
    protected void onPause() {
        super.onPause();
        Log.v("SMA: ", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SMA: ", "onStop");
	}

	@Override
	protected void onDestroy() {
		// Unbinding runs before super.onDestroy, while the layout's views still exist.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("SMA: ", "onDestroy");
		super.onDestroy();
	}
}
