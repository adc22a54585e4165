/*
 * Installs a launcher shortcut at most once, guarded by a stored flag. The shortcut points at this
 * activity, which forwards to the class last given to setMainActivityClass and then finishes.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the home-screen shortcut: it opens the app's main screen and closes.
 */
public class ShortCutActivity extends Activity {

	/**
	 * Static, so it must be set before the shortcut is opened; onCreate passes it straight into
	 * the Intent.
	 */
	private static Class<?> mMainActivityClass;

	public static void setMainActivityClass(Class<?> mainActivityClass) {
		mMainActivityClass = mainActivityClass;
	}

	// Installs the shortcut once
	public static void addShortcutIcon() {
		if (OyeSharedData.readInt(OyeSharedData.APP_ICON_INSTALLED, 0) == 1) {
			return;
		}
		Context context = AppData.getAppContext();
		Intent shortcutIntent = new Intent(context, ShortCutActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		addIntent.putExtra("duplicate", false);
		context.sendBroadcast(addIntent);

		// The flag is written right after the broadcast, whether or not the launcher acts on it,
		// so every later call stops at the flag check.
		OyeSharedData.saveInt(OyeSharedData.APP_ICON_INSTALLED, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, mMainActivityClass));
		finish();
	}
}
