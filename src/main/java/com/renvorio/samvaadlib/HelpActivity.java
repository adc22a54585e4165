/*
 * Shows the help fragment, choosing the layout from the brand setting. A brand parent gets the
 * plain layout with up navigation, and any other brand gets the drawer layout with the drawer as
 * home. onDestroy checks the same setting, so that it unbinds the layout that onCreate set.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

//======================================================================================
public class HelpActivity extends OyeFragmentBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("HA", "onCreate");
        if (AppBrandData.isBrandParent()) {
            setContentView(R.layout.activity_fragment);
            setHomeAsUpEnabled(savedInstanceState);
        } else {
            setContentView(R.layout.activity_fragment_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }
    }

    @Override
    protected Fragment getFragment() {
        return new HelpFragment();
    }

    //-- Create menu  --------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //-------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a drawer toggle exists, it gets the first chance to handle the item, such as the
        // home button opening the drawer. Other items go to the base class.
        if ((mDrawerToggle != null) && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //-------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The layout to unbind is chosen the same way as in onCreate.
        if (AppBrandData.isBrandParent()) {
            OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        } else {
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
        }
        Log.v("HA: ", "onDestroy");
        super.onDestroy();
    }
}

//======================================================================================
