/*
 * Static, stateless helpers for opening the library's screens and a few system intents from any
 * Context. The screen launchers from startBrandUpdatesActivity to startAboutActivity each build an
 * explicit Intent with FLAG_ACTIVITY_REORDER_TO_FRONT. With that flag, an instance already in the
 * task is brought forward instead of a second one being stacked. The remaining helpers confirm
 * logout in a dialog, open the store listing, compose an email through a chooser, and open the
 * dialer after cleaning up a number.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class SamvaadLibActivities  {
	
	public static void onLogout(Context context) {
    	// A final copy is needed so the anonymous click listener can capture the context.
    	final Context _context = context;
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage("Click OK to Logout")
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
	        			// Only OK acts, by restarting the app. Cancel only closes the dialog, and
	        			// setCancelable(false) keeps it open until a button is pressed.
	        			AppData.restartApp(_context);
	        		}
    	       })
    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }

	
	public static void 	startBrandUpdatesActivity(Context context) {
		Intent intent = new Intent(context, BrandUpdatesActivity.class);
		// If the target activity is already in the task, this flag moves it to the top instead of
		// creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	
	
	public static void startJoinSuperGroupActivity(Context context) {
		Intent intent = new Intent(context, JoinSuperGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
		
	
	public static void startMessagesActivity(Context context) {
		Intent intent = new Intent(context, MessagesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startShareAppActivity(Context context) {
		Intent intent = new Intent(context, ShareAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	
	public static void startMemberActivity(Context context) {
		Intent intent = new Intent(context, SuperMemberActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startSuperGroupActivity(Context context) {
		Intent intent = new Intent(context, SuperGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	/**
	 * Opens SuperGroupsActivity, which is a different screen from the SuperGroupActivity started
	 * just above.
	 */
	public static void startSuperGroupsActivity(Context context) {
		Intent intent = new Intent(context, SuperGroupsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	
	public static void startNotificationsActivity(Context context) {
		Intent intent = new Intent(context, NotificationsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startMyProfileActivity(Context context) {
		Intent intent = new Intent(context, MyProfileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startOyePreferences(Context context) {
		Intent intent = new Intent(context, OyePreferences.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startGuidelinesActivity(Context context) {
		Intent intent = new Intent(context, GuidelinesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	public static void startHelpActivity(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}


	public static void startDonateActivity(Context context) {
		Intent intent = new Intent(context, DonateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}


	public static void startAboutActivity(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	
	// Opens the app in the Play Store app, or in the browser if it is missing
	public static void startPlayStoreActivity(Context context) {
		// The calling context's package name is used, so the listing matches the installed app.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		    // The web fallback runs outside the try, so it is not caught if it fails as well.
		    context.startActivity(new Intent(Intent.ACTION_VIEW,
		          Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}

	}


	public static void startSendEmailActivity(Context context, String emailId) {
		// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
		String[] aEmailList = {emailId};
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Mail..");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppBrandData.getViaMail());
		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
	}

	
	// Normalises the number (country code 91 or leading 0) before opening the dialer
	public static void startPhoneCallActivity(Context context, String aString) {
		String pString = aString;
		// Only 10 to 15 characters are accepted, and null also takes the toast branch.
		if (pString != null && pString.length() >= 10 && pString.length() <= 15) {
			// A 12-character string starting with 91 becomes 13 characters with a leading "+". The
			// zero rule below then does not apply.
			if (pString.startsWith("91") && pString.length() > 11) {
				pString = "+" + pString;
			}
			// A 10-character string not starting with 0 gains a leading 0 and becomes 11
			// characters. This also applies to a 10-character string starting with 91, since the
			// "+" rule needs more than 11 characters.
			if (!pString.startsWith("0") && pString.length() < 11) {
				pString = "0" + pString;
			}
			pString = "tel:" + pString;
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(pString));
			context.startActivity(callIntent);
		} else {
			OyeUtils.showInfoLong("Please check the Phone number");
		}
	}

	
}
