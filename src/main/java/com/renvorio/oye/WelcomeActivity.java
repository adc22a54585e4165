/*
 * Entry screen that either shows a one-time welcome page or forwards straight on. The page shows
 * only if App still allows it for this process and the stored APP_WELCOMED value is not 1. In that
 * case it fills in the title and HTML text and waits for the enter button. Otherwise it opens
 * SuperGroupsActivity when signed in, or CommunitiesActivity when not, and finishes itself so Back
 * does not return here.
 */
package com.renvorio.oye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvorio.samvaadlib.AppData;
import com.renvorio.samvaadlib.CommunitiesActivity;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.ShortCutActivity;
import com.renvorio.samvaadlib.SuperGroupsActivity;

public class WelcomeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_welcome);
		
		int welcomed = OyeSharedData.readInt(OyeSharedData.APP_WELCOMED,0);
		
		boolean welcome = App.showWelcome();
		
		// App's flag is set on each process start, so while APP_WELCOMED isn't 1 the page shows
		// once per process; clearing it right away makes a recreated welcome screen in the same
		// process forward instead.
		if (welcome && welcomed != 1) {
		
			App.setShowWelcome(false);
			
			// Set text view style
			TextView name = (TextView)findViewById(R.id.id_app_name);
			name.setText("SAMVAAD");
	
			TextView mTag = (TextView)findViewById(R.id.id_tag);
			mTag.setText(Html.fromHtml("<strong>India's First and The "
					+ "Only <br>National Network</strong>"));
			
			TextView mInfo = (TextView)findViewById(R.id.id_info);
			mInfo.setText(Html.fromHtml("<small>"
					+ "Samvaad's National Communities are "
					+ "Simple & Fastest medium to connect with people from "
					+ "29 states, 7 UTs and 600+ districts of India."
					+ " <br><br>Join the Communities of your interests to connect with thousands of "
					+ "people already connected from across India."					
					+"</small>"));
			
		} else {
			// else check the login status
			Intent intent;
			if (AppData.isSignedIn()) {
				intent = new Intent(WelcomeActivity.this, SuperGroupsActivity.class);
			} else {
				intent = new Intent(WelcomeActivity.this, 
						CommunitiesActivity.class);
			}
			// Bring an existing instance to the front
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intent);        
	        finish(); 
		}
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_welcome, menu);
		return true;
	}
	
	/**
	 * Takes a View, the form used for click handlers named in a layout. It adds the shortcut icon,
	 * then opens CommunitiesActivity whatever the sign-in state, and finishes.
	 */
	public void actionEnter(View view){
		
		ShortCutActivity.addShortcutIcon();
		
		Intent intent;
		intent = new Intent(WelcomeActivity.this, CommunitiesActivity.class);
		// Bring an existing instance to the front
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);       
        startActivity(intent);        
        finish(); 
	}
	

	  @Override
	  protected void onDestroy() {
	    // Unbind all references from View
	    OyeUtils.unbindReferences(this, R.layout.activity_welcome);
	      super.onDestroy();
	  }
	
}
