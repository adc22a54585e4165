/*
 * Hosts the conversation list with Up navigation. An intent carrying the "suicide" extra closes
 * it, whether it starts the activity or reaches an existing instance through onNewIntent.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts MessagesFragment with Up navigation. Started with the "suicide" extra, it closes.
 */
public class MessagesActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		setHomeAsUpEnabled(savedInstanceState);
		finishOnSuicide(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finishOnSuicide(intent);
	}

	private void finishOnSuicide(Intent intent) {
		if (intent.getBooleanExtra("suicide", false)) {
			finish();
		}
	}

	@Override
	protected Fragment getFragment() {
		MessagesFragment frag = new MessagesFragment();
		// The id is given to the fragment the base activity places.
		frag.setFragmentId("messages");
		return frag;
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy while the views can still be found by id.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		super.onDestroy();
	}
}
