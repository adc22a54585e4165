/*
 * Hosts the status updates list in a drawer layout. getFragment creates a StatusUpdatesFragment of
 * the posts type and keeps it, so filter clicks can be passed on to it. The home button works as a
 * drawer toggle unless the brand is the parent, in which case it is disabled. Push notification
 * registration is triggered on every create.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class StatusUpdatesActivity extends OyeFragmentBaseActivity {

        public final String TAG = getClass().getSimpleName();

        /**
         * Set by getFragment and cleared in onDestroy; actionFilter needs it to be set.
         */
        private StatusUpdatesFragment msuFragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_fragment_drawer);

                Log.v("SUA", "onCreate");

                if( AppBrandData.isBrandParent() ) {
                        setHomeAsDisabled(savedInstanceState);
                }
                else {
                        setHomeAsDrawerEnabled(savedInstanceState);
                }
                triggerToRegisterForPushNotification(true);
        }

        @Override
        protected void onNewIntent(final Intent intent) {

                super.onNewIntent(intent);
                Log.v("SUsA", "onNewIntent");

        }

        @Override
        protected Fragment getFragment() {

                // A new fragment is created on each call and replaces the kept reference.
                msuFragment = new StatusUpdatesFragment();
                msuFragment.setFragmentType(BrandUpdatesActivity.BUA_ACTIVITY_TYPE_POSTS);
                return msuFragment;
        }

        //---------------------------------------------------
        // Status Filter
        //---------------------------------------------------

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {

                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean result = false;

                // The drawer toggle gets the item first, so the home icon opens and closes the
                // drawer; any other item goes to the base class.
                if ( mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
                        result = true;
                } else {
                        result = super.onOptionsItemSelected(item);
                }
                return result;
        }
        public void actionFilter(View view) {

                // Passes the clicked filter view straight to the fragment, which does the
                // filtering.
                msuFragment.actionFilter(view);
        }

        //--------------------------------------------------------------
        // Life Cycle
        //--------------------------------------------------------------

        @Override
        protected void onRestart() {
                super.onRestart();
        }

        @Override
        protected void onPause() {
                super.onPause();
                Log.v("SUA: ", "onPause");
        }

        @Override
        protected void onStop() {
                super.onStop();
                Log.v("SUA: ", "onStop");
        }

        @Override
        protected void onDestroy() {
                // References are unbound and the fragment reference is dropped before the base
                // class is destroyed.
                OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
                Log.v("SUA: ", "onDestroy");
                msuFragment = null;

                super.onDestroy();
        }
}
