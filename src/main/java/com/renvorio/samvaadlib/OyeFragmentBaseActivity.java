/*
 * Shared lifecycle for the app's fragment activities: it checks sign-in, registers for push
 * notifications when asked, and passes new intents, restarts and back presses to the hosted
 * fragment when that fragment is an OyeFragmentList. The two static flags are shared by every
 * instance and reset in each onCreate. onResume and onPause set and clear AppData's running
 * activity context.
 */
package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import java.lang.reflect.Method;

@SuppressLint("InlinedApi")
abstract public class OyeFragmentBaseActivity extends OyeFragmentMenuActivity {

	/**
	 * Static, so one activity's setting applies to all; onCreate resets it to false, so later
	 * onNewIntentOrCreate calls re-register only after triggerToRegisterForPushNotification(true).
	 */
	private static boolean mRegisterForPushNotification = false;
	private static boolean mVerifyAccess;
	public final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegisterForPushNotification = false;
		mVerifyAccess = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.v("OFBA", "onNewIntent");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			mCreateParentForUpNavigation = extras.getBoolean(OyeConstants.UP_NAVIGATION_CREATE_PARENT, false);
		}

		// Replaces the intent before the fragment is told, so getIntent() inside its
		// onNewIntentOrCreate returns the new one.
		setIntent(intent);

		if(mFragment instanceof OyeFragmentList) {
			Log.v("OFBA - calling on OyeFragmentList", "onNewIntentOrCreate()");
			((OyeFragmentList)mFragment).onNewIntentOrCreate();
		}
	}

	/**
	 * Returns false when the caller should stop. Example: when signed out, the app restarts and
	 * false is returned; when signed in with the push flag set, it registers and returns true.
	 */
	protected boolean onNewIntentOrCreate() {
		Log.v("OFBA", "onNewIntentOrCreate");
		boolean continueProcess = true;

		if (mVerifyAccess && !AppData.isSignedIn()) {
			Log.w("OFBA", "Restart App");
			AppData.restartApp(this);
			continueProcess = false;

		} else if (mRegisterForPushNotification) {
			AppData.registerForPushNotification(this);
		}

		return continueProcess;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	/**
	 * Registers at once whatever the flag is; the flag only decides whether later
	 * onNewIntentOrCreate calls register again.
	 */
	protected void triggerToRegisterForPushNotification(boolean flag) {
		mRegisterForPushNotification = flag;
		AppData.registerForPushNotification(this);
	}

	@Override
	protected void onRestart() {
		// finish the activity when the user is no longer signed in
		Log.v("OFBA", "On Restart");
		super.onRestart();
		// When signed out, every activity except the one named CommunitiesActivity finishes here
		// and returns before the fragment sees onRestart.
		if (!AppData.isSignedIn()) {
			String activity = getClass().getSimpleName();
			if (activity != null && !activity.equals("CommunitiesActivity")) {
				Log.e("OFBA: onRestart", "FINISHing activity: " + activity);
				finish();	
				return;
			}
		}
		
		if(mFragment instanceof OyeFragmentList) {
			((OyeFragmentList)mFragment).onRestart();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("OFBA", "On Resume");
		AppData.setRunningActivityContext(this);
	}

	
	@SuppressLint("InlinedApi")
	protected boolean verifyAccessToNotification() {
		boolean continueProcess = true;

		// When signed out, this opens LoginActivity in a new task and returns false; CLEAR_TASK,
		// added from Honeycomb on, removes the existing task first and only works together with
		// NEW_TASK.
		if (!AppData.isSignedIn()) {
			continueProcess = false;
			Intent i2 = new Intent(this, LoginActivity.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i2);

		}

		return continueProcess;
	}

	// Used by Action-Bar: shows icons in the overflow menu
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// Calls the menu's hidden setOptionalIconsVisible(true) by reflection; a missing
			// method is only logged, and any other failure is rethrown as a RuntimeException.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {
					Log.e(TAG, "onMenuOpened", e);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onBackPressed() {
		Log.d("OFBA", "onBackPressed");
		
		if(mFragment instanceof OyeFragmentList) {
			// A true result means the fragment handled the press, so the default back action is
			// skipped.
			boolean result = ((OyeFragmentList)mFragment).onBackPressed();
			if(result) {
				Log.d("OFBA", "Not calling super.onBackPressed()");
				return;
			}
		}

		Log.d("OFBA", "Calling super.onBackPressed()");
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("OFBA:", "onPause");
		AppData.setRunningActivityContext(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("OFBA:", "onStop");
	}

	@Override
	protected void onDestroy() {
		Log.v("OFBA:", "onDestroy");
		System.gc();
		super.onDestroy();
	}

}
