/*
 * Hosts the guidelines fragment in the plain fragment layout with up navigation. It keeps a
 * reference to the fragment it creates so that actionHideGuideButton can pass the button press on
 * to it.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

//======================================================================================
public class GuidelinesActivity extends OyeFragmentBaseActivity {

    private GuidelinesFragment mgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Log.v("GLA", "onCreate");
        setHomeAsUpEnabled(savedInstanceState);
    }

    //-- Create menu  --------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Fragment getFragment() {
        // The instance is stored before it is returned, so that actionHideGuideButton talks to the
        // same fragment that the base activity shows.
        mgFragment = new GuidelinesFragment();
        return mgFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing if getFragment has not run yet, or after onDestroy has cleared the reference.
     */
    public void actionHideGuideButton(View view) {
        if (mgFragment != null) {
            mgFragment.actionHideGuideButton(view);
        }
    }

    //-------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("GLA: ", "onPause");
    }

    //-------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("GLA: ", "onStop");
    }

    //-------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Unbinds the views of the layout set in onCreate, then drops the fragment reference,
        // before the base class is destroyed.
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);

        Log.v("GLA: ", "onDestroy");

        mgFragment = null;
        super.onDestroy();
    }
}
//======================================================================================
