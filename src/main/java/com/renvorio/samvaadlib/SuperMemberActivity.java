/*
 * Displays one fragment: onCreate sets the single-fragment layout and up navigation, and
 * getFragment returns a new SuperMemberFragment each time it is called. The other overrides log
 * lifecycle steps or defer to the base class, and onDestroy unbinds the layout's references before
 * the base class is destroyed.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class SuperMemberActivity extends OyeFragmentBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("SMA", "onCreate");
		setHomeAsUpEnabled(savedInstanceState);
	}
 
	@Override
	protected Fragment getFragment() {
		return new SuperMemberFragment();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 		return super.onCreateOptionsMenu(menu);
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("SMA: ", "onDestroy");
		super.onDestroy();
	}
}
