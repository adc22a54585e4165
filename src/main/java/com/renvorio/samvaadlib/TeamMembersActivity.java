/*
 * Hosts a TeamMembersFragment inside the activity_fragment layout. Menu, search and lifecycle
 * callbacks hand off to the base activity, and the lifecycle ones also log.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public  class TeamMembersActivity extends OyeFragmentBaseActivity
{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment);
        Log.v("TMA","onCreate");
        // The saved state is passed along so the base class can set up the up button on recreation
        // as well.
        setHomeAsUpEnabled(savedInstanceState);
    }
	@Override
	protected Fragment getFragment() {
		// A new fragment instance is returned on each call; the base class decides when to call
		// it.
		return new TeamMembersFragment();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void actionSearch(View view){
		super.actionSearch(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("PMsA: ","onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v("PMsA: ","onStop");
	}

	@Override
	protected void onDestroy() {
		// References under the layout are unbound before super.onDestroy runs, while the activity
		// is still intact.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("PMsA: ","onDestroy");
		super.onDestroy();
	}
}
