/*
 * Hosts a SuperGroupsFragment in the single-fragment layout with the home button disabled, offers
 * a view click handler that opens GuidelinesActivity, and releases that layout's view references
 * before superclass teardown.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public class CommunitiesActivity extends OyeFragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Log.v("CsA", "onCreate");
        setHomeAsDisabled(savedInstanceState);
    }
    
    @Override
    protected Fragment getFragment() {
        return new SuperGroupsFragment();
    }

    /**
     * Takes a View so a layout click handler can call it; REORDER_TO_FRONT reuses an existing
     * guidelines screen instead of stacking another.
     */
    public void actionShowGuide(View v) {
        Intent i = new Intent(this, GuidelinesActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("CsA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("CsA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        Log.v("CsA: ", "onDestroy");
        super.onDestroy();
    }
}
