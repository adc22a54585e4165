/*
 * Routes options-menu selections and layout click callbacks for activities that host a fragment.
 * onCreate reads an up-navigation flag from the launch extras. onOptionsItemSelected uses that
 * flag to decide whether Home just finishes, or first starts the declared parent with the same
 * flag. Most other menu ids start an activity, several with FLAG_ACTIVITY_REORDER_TO_FRONT so a
 * running instance is brought forward; unmatched ids go to the superclass. The action* handlers
 * share one debounce timestamp, then either start an activity from the tapped view's ViewTagInfo
 * tag or pass the view to the hosted fragment when it is an OyeFragmentList.
 */
package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////////////////////
//
// All menu related calls
// - list actions are passed onto the Fragment
//
////////////////////////////////////////////////////////////////////////////////////////////

@SuppressLint("InlinedApi")
public abstract class OyeFragmentMenuActivity extends
		OyeFragmentDrawerActivity {
	/**
	 * getClass() resolves at runtime, so each subclass logs under its own simple name.
	 */
	public final String TAG = this.getClass().getSimpleName();

	/**
	 * True only when this activity was started with UP_NAVIGATION_CREATE_PARENT set; a missing
	 * extras bundle or missing key leaves it false, so Up just finishes.
	 */
	protected boolean mCreateParentForUpNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCreateParentForUpNavigation = false;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) mCreateParentForUpNavigation = extras.getBoolean(OyeConstants.UP_NAVIGATION_CREATE_PARENT, false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so every branch except the final else reports the item as handled.
		boolean retVal = true;
		Log.v("OFMA:onOptionItemSelected", "Entered...");
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (mCreateParentForUpNavigation == false) {
				Log.v("OFMA:onOptionItemSelected", "FINISH & Return");
				finish();
			} else {
				Log.v("OFMA:onOptionItemSelected", "Create parent...");
				// NavUtils returns the parent declared for this activity, or null when none is
				// declared; in that case nothing is started and the activity only finishes.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (upIntent  != null) {
					// Passing the flag on means the parent's own Up press will in turn start its
					// parent rather than just finishing.
					upIntent.putExtra(OyeConstants.UP_NAVIGATION_CREATE_PARENT, true);
					startActivity(upIntent);
				}
				finish();
			}
		} else if (id == R.id.menu_messages) {
			onMessagesMenuClick(this);
		} else if (id == R.id.menu_profile) {
			// Show my profile
			SamvaadLibActivities.startMyProfileActivity(this);
		
		} else if (id == R.id.menu_members) {
			// Members of this Team & the Brand Team hierarchy
			
			Intent intent = new Intent(this, BrandMembersActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (id == R.id.menu_member) {
			// Member of this Team
			onMemberMeMenuClick(false);
		} else if (id == R.id.menu_member_me) {
			// My Membership in this Team, same as 'My Profile'
			onMemberMeMenuClick(true);
		} else if (id == R.id.menu_poststatus) {
			// Both post-status menu items go through the same membership-status check.
			onPostStatus();
		} else if (id == R.id.menu_poststatustext) {
			onPostStatus();
		} else if (id == R.id.menu_updates) {
			// Open BrandUpdatesActivity
			onGetSuperGroupUpdates(this);
		} else if (id == R.id.menu_about) {
			// About the App
			SamvaadLibActivities.startAboutActivity(this);
		} else if (id == R.id.menu_about_group) {
			// About this team
			onAboutGroupMenuClick();
		} else if (id == R.id.menu_share_app) {
			// Share the App
			onShareAppMenuClick();
		} else if (id == R.id.menu_help) {
			// Help on the App
			SamvaadLibActivities.startHelpActivity(this);
		} else if (id == R.id.menu_guidelines) {
			// Guidelines
			SamvaadLibActivities.startGuidelinesActivity(this);
		} else if (id == R.id.menu_settings) {
			// Settings
			SamvaadLibActivities.startOyePreferences(this);
		} else if (id == R.id.menu_logout) {
			SamvaadLibActivities.onLogout(this);
		} else if (id == R.id.menu_refresh) {
			// Menu refresh passes true, which makes onReload call the fragment's forced reload.
			onReload(true);
		} else if (id == R.id.menu_gallery_icon) {
			onLoadImageFromGallery();
		} else if (id == R.id.menu_pending_requests) {
			showPendingRequests(this);
		} else if (id == R.id.menu_my_team) {
			showMyTeamMembers(this);
		} else if (id == R.id.menu_web || id == R.id.menu_mobileweb) {
        	Uri uri = Uri.parse("http://www.app-site.example");
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(intent);
        } else {
        	// Ids not matched above, including any a subclass adds to the menu, are left to the
        	// drawer superclass.
        	retVal = super.onOptionsItemSelected(item);
        }
		
		return retVal;
	}

	/**
	 * Without network this only shows a message. Otherwise only an OyeFragmentList fragment is
	 * reloaded: true calls onForceReload, and the else branch can only ever pass false to
	 * onReload.
	 */
	protected void onReload(boolean firstTime) {
		if (!OyeUtils.isNetworkAvailable()) {
			OyeUtils.showConditional("Network not available");
			return;
		}
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			Log.v("OFMA:onReload", "Fragment...");
			if (firstTime == true)
				fragment.onForceReload();
			else
				fragment.onReload(firstTime);
		}
	}

	/**
	 * With me true, the user's own group profile id is saved under USER_DATA_GUP_ID before
	 * SuperMemberActivity starts; with false nothing is saved, so whatever value was stored
	 * earlier remains.
	 */
	public void onMemberMeMenuClick(boolean me) {
		if (me) {
			String myProfileId = AppData.getMyGroupProfile().optString("id");
			OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, myProfileId);
		}
		Intent intent = new Intent(this, SuperMemberActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onAboutGroupMenuClick() {
		Intent intent = new Intent(this, SuperGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onShareAppMenuClick() {
		Intent intent = new Intent(this, ShareAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void onPostStatus() {
		// optString gives an empty string rather than null for a missing key, so the length check
		// is what catches a profile without a status.
		String actorStatus = AppData.getMyGroupProfile().optString("status");
		if (actorStatus == null || actorStatus.length() == 0) {
			// This dialog and the one below only inform; their buttons have empty handlers and
			// nothing is started.
			new AlertDialog.Builder(this)
	        .setTitle("Membership Status Unknown!")
	        .setMessage("Please check Mobile netowrk and refresh. If the problem persists, please Sign-out and Sign-in.")
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            }
	         })
	        .setIcon(R.drawable.icon_dialog_alert)
	         .show();
		} else	if (actorStatus.equals("Active")) {
			// Only the exact, case-sensitive value Active opens the post screen; any other
			// non-empty status, such as Pending, gets the approval dialog.
			Intent intent = new Intent(this, PostStatusActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
	        .setTitle("Membership Pending!")
	        .setMessage("You can post Updates after membership approval. Membership approval may take a few minutes to few hours. Please try after some time.")
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            }
	         })
	        .setIcon(R.drawable.icon_dialog_alert)
	         .show();
		}
	}

	/**
	 * This and showPendingRequests open the same list activity and differ only in the status
	 * extra, Active or Pending.
	 */
	protected void showMyTeamMembers(Context context) {
		Intent intent = new Intent(this, TeamMembersActivity.class);
		intent.putExtra("status", "Active");
		this.startActivity(intent);
	}

	protected void showPendingRequests(Context context) {
		Intent intent = new Intent(this, TeamMembersActivity.class);
		intent.putExtra("status", "Pending");
		this.startActivity(intent);
	}

	/**
	 * Started through the fragment, so the result for PICK_IMAGE_FROM_GALLARY is delivered to the
	 * fragment's onActivityResult, not this activity's. Any exception is shown as a toast and
	 * logged rather than thrown.
	 */
	protected void onLoadImageFromGallery() {
		try {
			Intent intent = new Intent();
			// Show only images, no videos or anything else
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Always show the chooser (if there are multiple options available)
			mFragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), OyeConstants.PICK_IMAGE_FROM_GALLARY);
		} catch (Exception ex) {
			Toast.makeText(this, "Ops: Exception" + ex.getMessage(),
					Toast.LENGTH_LONG).show();
			Log.e("OFMA", "" + ex.getMessage());
		}
	}

	/**
	 * These helpers are static so any Context can start the screens without an instance of this
	 * class.
	 */
	public static void onGetSuperGroupUpdates(Context context) {
		Intent intent = new Intent(context, BrandUpdatesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Unlike the updates and notifications helpers, this and onMessagesMenuClick add no
	 * REORDER_TO_FRONT flag.
	 */
	public static void onGroupsMenuClick(Context context) {
		Intent intent = new Intent(context, SuperGroupsActivity.class);
		context.startActivity(intent);
	}

	public static void onNotificationsMenuClick(Context context) {
		Intent intent = new Intent(context, NotificationsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void onMessagesMenuClick(Context context) {
		Intent intent = new Intent(context, MessagesActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Returns true only when the message screen was started; a null id shows a toast and returns
	 * false. The id travels in the friendId extra.
	 */
	public boolean onSendMessage(String memberId) {
		boolean retStart = false;
		if (memberId == null) {
			Toast.makeText(this, "Some error", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, MessageDetailsActivity.class);
			intent.putExtra("friendId", memberId);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			retStart = true;
		}
		return retStart;
	}


	/**
	 * Shared by every click handler below, so an accepted tap on one button also blocks a
	 * different button for the same window.
	 */
	private long mLastClickTime = 0;

	/**
	 * Accepts a click only when at least 800 ms have passed since the last accepted one; rejected
	 * clicks don't move the mark. Example: accepted at 1000, tap at 1500 rejected (500 < 800), tap
	 * at 1800 accepted (800 is not < 800) and becomes the new mark.
	 */
	private boolean ifClickEnabled() {
		boolean retVal = true;
		// elapsedRealtime counts from boot and ignores wall-clock changes; with the mark starting
		// at 0, the first click is accepted whenever more than 800 ms have passed since boot.
		long currentClickTime = SystemClock.elapsedRealtime();
		if (currentClickTime - mLastClickTime < 800) { // debounce the click
			Log.w("OFMA", "Double tap");
			retVal = false;
		} else mLastClickTime = currentClickTime;
		return retVal;
	}

	public void actionSendMessage(View view) {
		if (ifClickEnabled() == false) return;
		// These handlers require the clicked view's tag to be a ViewTagInfo carrying the profile
		// id, phone or email they read.
		ViewTagInfo viewTag = (ViewTagInfo)view.getTag();
		onSendMessage(viewTag.mProfileId);
	}

	public void actionPhoneCall(View view) {
		if (ifClickEnabled() == false) return;
		ViewTagInfo viewTag = (ViewTagInfo)view.getTag();
		SamvaadLibActivities.startPhoneCallActivity(this, viewTag.mPhone);
	}


	public void actionEmail(View view) {
		if (ifClickEnabled() == false) return;
		ViewTagInfo viewTag = (ViewTagInfo)view.getTag();
		SamvaadLibActivities.startSendEmailActivity(this, viewTag.mEmail);
	}


	public void actionSendSMS(View view) {
		if (ifClickEnabled() == false) return;
		ViewTagInfo viewTag = (ViewTagInfo)view.getTag();
		// The number travels in the address extra; the intent carries only the MIME type and no
		// data URI.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("address", viewTag.mPhone); 
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}
	
	/**
	 * Each of these forwards the view unchanged to the fragment method of the same name. With any
	 * other fragment type the tap still resets the debounce mark but is otherwise ignored.
	 */
	public void actionShare(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionShare(view);
		}
	}
	
	public void actionComment(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionComment(view);
		}
	}

	public void actionCommentDelete(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionCommentDelete(view);
		}
	}

	public void actionLike(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionLike(view);
		}
	}

	public void actionShowHide(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionShowHide(view);
		}
	}

	public void actionSearch(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionSearch(view);
		}
	}
	
	public void actionUploadProfilePhoto(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.actionUploadProfilePhoto(view);
		}
	}

	public void onRadioButtonClicked(View view) {
		if (ifClickEnabled() == false) return;
		if (mFragment instanceof OyeFragmentList) {
			OyeFragmentList fragment = (OyeFragmentList) mFragment;
			fragment.onRadioButtonClicked(view);
		}
	}
}
