/*
 * Hosts SuperMembersFragment in a drawer layout and keeps the fragment it creates so actionFilter
 * can be forwarded to it. Its menu_member item stores the user's own group profile id in shared
 * data and opens SuperMemberActivity for it.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class SuperMembersActivity extends OyeFragmentBaseActivity {

    /**
     * Set in getFragment and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    private SuperMembersFragment msmFragment;

    public final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_drawer);

        Log.v("SMsA", "onCreate");

        // The saved state goes to the drawer setup.
        setHomeAsDrawerEnabled(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("SMsA", "onNewIntent");
    }

    // returning the fragment to be displayed
    @Override
    protected Fragment getFragment() {
        // A new fragment is made on each call, and the reference is kept for forwarding.
        msmFragment = new SuperMembersFragment();
        return msmFragment;
    }

    // Options Menu handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;

        // The drawer toggle gets the item first; if it consumes the item, true is returned.
        if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_member) {
                // The own profile id goes under USER_DATA_GUP_ID, which SuperMemberFragment reads
                // when started without a URL.
                String myProfileId = AppData.getMyGroupProfile().optString("id");
                OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, myProfileId);
                Intent intent = new Intent(this, SuperMemberActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            else {
                status = super.onOptionsItemSelected(item);
            }
        }

        return status;
    }

    /**
     * Forwards to the fragment when one exists; otherwise it does nothing.
     */
    public void actionFilter(View v) {
        if (msmFragment != null)
            msmFragment.actionFilter(v);
    }

    // ================================================================================================
    // Activity lifecycle handlers

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SMsA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("SMsA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        // References are unbound before the fragment is dropped and super.onDestroy runs.
        OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
        Log.v("SMsA: ", "onDestroy");

        msmFragment = null;

        super.onDestroy();
    }

}
