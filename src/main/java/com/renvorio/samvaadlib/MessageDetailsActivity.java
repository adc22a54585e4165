/*
 * Hosts a MessageDetailsFragment and forwards the home button, the layout's post action and
 * incoming broadcasts to it. The base activity obtains the fragment through getFragment, and
 * mdFragment keeps that instance so the forwarding calls can reach it. While the screen is
 * resumed, a receiver is registered for this package's receive action at the conversation-view
 * priority. When the fragment reports that it consumed a broadcast, the receiver aborts it so
 * lower-priority receivers do not also get it.
 */
package com.renvorio.samvaadlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MessageDetailsActivity extends OyeFragmentBaseActivity {
    private MessageDetailsFragment  mdFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Log.v("MDA", "onCreate");

        setHomeAsUpEnabled(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent theIntent) {
        super.onNewIntent(theIntent);
        Log.v("MDA", "onNewIntent");
    }

    @Override
    protected Fragment getFragment() {
        // Each call creates a new fragment and the field tracks the latest one, which is the
        // target of every forwarded call.
        mdFragment = new MessageDetailsFragment();
        return mdFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The fragment gets the first chance at the home button; if it returns false, the
                // base activity handles it.
                if (mdFragment != null && mdFragment.processOptionsItemHomeSelected())
                    return true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    // Post/Send - handle
    // Bound from the layout's onClick; forwards to the fragment
    public void actionPostMessage (View view) {
        if (mdFragment != null)
            mdFragment.actionPostMessage(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter theFilter = new IntentFilter(OyeConstants.OyeReceiveAction);
        // The package category limits the filter to broadcasts meant for this app, and the
        // priority orders this receiver ahead of lower-priority ones.
        theFilter.addCategory(getPackageName());
        theFilter.setPriority(OyeConstants.BRECEIVER_CONVERSATION_VIEW_PRIORITY);
        this.registerReceiver(mBReceiver, theFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration is paired with onResume, so broadcasts reach the fragment only while the
        // screen is in the foreground.
        this.unregisterReceiver(mBReceiver);
        Log.v("MDA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("MDA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences (MessageDetailsActivity.this, R.layout.activity_fragment);
        Log.v("MDA: ", "onDestroy");
        // Cleared so a late broadcast or click finds no fragment and does nothing.
        mdFragment = null;
       super.onDestroy();
    }

    private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent theIntent) {
            if (mdFragment != null) {
                boolean dr = mdFragment.processBroadcastReceive(ctxt, theIntent);
                // Aborting applies to ordered broadcasts and stops delivery to receivers with
                // lower priority.
                if (dr) abortBroadcast();
            }
        }
    };
}
