package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is used to hold group of views for different Fragments like Status
 * Stream, Super Group, Lists etc.
 */
@SuppressLint("InlinedApi")
abstract public class OyeFragmentList extends ListFragment implements
		OyeCmdResponseHandler, AdapterView.OnItemLongClickListener {
	/**
	 * The tag is the runtime subclass name, so logs name the concrete fragment.
	 */
	final public String TAG = getClass().getSimpleName();
	private static File mShareImageFile;

	protected OyeFragmentBaseActivity mActivity;
	protected OyeCmdHandler mCmdHandler;
	protected OyeCommonViews mCommonViews;
	protected OyeImageUploader mImageUploader;
	protected String mFragmentType; // Used to hold the fragment type
	protected JSONObject mDummyObjectJSON;
	protected ArrayList<JSONObject> mDataList;
	protected OyeFragmentListAdaptor mListAdapter;
	protected View mListHeaderInfoView;
	protected View mListFooterLoadingView;
	protected TextView mListHeaderInfoText;
	protected ListView mListView;
	protected View mItemLongClickedView;
	protected boolean mOnRestart = false;
	protected boolean mForceReload = false;
	protected boolean mScrollToTop;
	protected boolean mWriteToFileOnExit;
	protected String mParent = "";
	protected String mEntity = "";
	protected String mCategory = "";
	protected String mFragmentId = "";
	protected boolean mFragmentActive;
	protected boolean mCheckForUpdates;
	protected boolean mIsCheckForUpdatesInProgress;
	protected long mLastResponseTime;
	protected int mDataChangesSeen;
	protected long mCheckForUpdatesTimeSec;

	void setFragmentType(String fragType) {
		mFragmentType = fragType;
	}

	public void setEntityName(String entity) {
		if( entity != null) {
			mEntity = entity;
		}
	}

	void setFragmentId(String fragmnetId) {
		// The id is taken only once. Later calls are ignored unless the id is still empty, and a
		// restore in onCreate overwrites it.
		if (mFragmentId.equals("")) {
			mFragmentId = fragmnetId;
		}
	}

	String getFragmentId() {
		return mFragmentId;
	}

	// Call when Fragment comes in foreground or becomes hidden in background
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			Log.v("OFL: " + mFragmentId, "Visible - Active");
			mFragmentActive = true;
			// Registering as active lets the activity route its calls to the fragment the user
			// sees. Hidden fragments have command errors ignored.
			mActivity.setActiveFragment(this);
			if( mCmdHandler != null ) {
				mCmdHandler.setIgnoreError(false);
			}
		} else {
			Log.v("OFL: " + mFragmentId, "InVisible - Inactive");
			mFragmentActive = false;
			if( mCmdHandler != null ) {
				mCmdHandler.setIgnoreError(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("OFL: " + mFragmentId, "onCreate");

		mActivity = (OyeFragmentBaseActivity) getActivity();

		// Fragment is now running i.e. active for user interaction.
		mFragmentActive = true;
		// The command handler and common views live from onCreate to onDestroy. Calls after
		// onDestroy see them as null.
		mCmdHandler = new OyeCmdHandler(mActivity);
		mCommonViews = new OyeCommonViews(mCmdHandler, mActivity, this);
		mDataList = new ArrayList<JSONObject>();

		/* Inflate the header and footer of listview */
		mListFooterLoadingView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_footer_loading, null);
		mListHeaderInfoView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_header_info, null);
		mListHeaderInfoText = (TextView) mListHeaderInfoView.findViewById(R.id.id_header);

		mDummyObjectJSON = new JSONObject();

		mLastResponseTime = 0;
		mCheckForUpdates = false;
		mIsCheckForUpdatesInProgress = false;

		// This is the minimum gap in seconds between update checks in onStart.
		mCheckForUpdatesTimeSec = 60;

		if (savedInstanceState != null) {
			mParent = savedInstanceState.getString("parent");
			mEntity = savedInstanceState.getString("entity");
			mCategory = savedInstanceState.getString("category");
			mFragmentId = savedInstanceState.getString("fragment-id");
			mFragmentType = savedInstanceState.getString("fragment-type");

			// A missing saved id becomes "" so equals() calls stay valid and setFragmentId can
			// still assign one.
			if( mFragmentId == null ) {
				mFragmentId = "";
			}
			Log.v("*** OLF: "+mFragmentId, "*** onCreate ***");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.v("*** OLF: "+mFragmentId, "*** onSaveInstanceState ***");
		outState.putString("parent", mParent);
		outState.putString("entity", mEntity);
		outState.putString("category", mCategory);
		outState.putString("fragment-id", mFragmentId);
		outState.putString("fragment-type", mFragmentType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The activity is fetched again because it can differ from the one seen in onCreate after
		// a configuration change.
		mActivity = (OyeFragmentBaseActivity) getActivity();
	}

	/*
	 * Views for which onLongClickListener is required will call this method and
	 * we save the long clicked view. Once context menu is called we can check
	 * the view and populate the appropriate context menu.
	 * Returning true consumes the long click, so no context menu is shown.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean consumed;
		ViewTagInfo tag;
		JSONObject oneObject;
		String token;

		consumed = false;
		mItemLongClickedView = view;
		// Returning true consumes the long click and suppresses the context menu. Status rows
		// always get a menu, comment rows only for admin comments, and member rows only for an
		// Active viewer and a tagged phone. Any other row gets none.
		if (mItemLongClickedView.getId() == R.id.status_update_row_id) {
			consumed = false; // contextMenu on status is always allowed
		} else if (mItemLongClickedView.getId() == R.id.status_comment_row_id) {
			tag = (ViewTagInfo) mItemLongClickedView.getTag();
			oneObject = mDataList.get(tag.mPosition);
			boolean admin = oneObject.optBoolean("admin", false);

			if (admin == false) {
				consumed = true; // contextMenu only for admin comments
			}
		} else if (mItemLongClickedView.getId() == R.id.super_member_row_id) {
			token = AppData.getMyGroupProfile().optString("status");
			if (!token.equals("Active")) {
				return true; // Allow contextMenu only for ACTIVE members
			}

			tag = (ViewTagInfo) mItemLongClickedView.getTag();

			if (tag != null && tag.mPhone != null) {
				// An empty branch means consumed stays false and the menu is allowed.
				;
			} else {
				// If user phone no is empty then no point in showing context
				// menu
				consumed = true;
			}
		} else {
			consumed = true;
		}
		return consumed;
	}

	private void onCreateContextMenuMember(ContextMenu menu) {
		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		if (tag != null) {
			MenuInflater inflater = mActivity.getMenuInflater();
			inflater.inflate(R.menu.cmenu_member_row, menu);
			menu.setHeaderTitle("Contact member");
			// A phone under 10 characters drops both call and SMS, and an email under 6 characters
			// drops email. The menu itself still shows.
			if (tag.mPhone == null || tag.mPhone.length() < 10) {
				menu.removeItem(R.id.id_call);
				menu.removeItem(R.id.id_sms);
			}
			if (tag.mEmail == null || tag.mEmail.length() < 6) {
				menu.removeItem(R.id.id_email);
			}
		}
	}

	private void onCreateContextMenuStatus(ContextMenu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R.menu.cmenu_status_row, menu);

		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		// When the position is out of range, the menu still opens with the like item's default
		// title.
		if (tag.mPosition >= 0 && tag.mPosition < mDataList.size()) {
			JSONObject theUpdate = mDataList.get(tag.mPosition);
			MenuItem likeText = menu.findItem(R.id.id_like);
			likeText.setTitle(theUpdate.optString("btnLike"));
		} else {
			String mesg = "Index out of bound - ";
			Log.e("OFL: ononCreateContextMenuStatus: ", mesg + tag.mPosition);
		}
	}

	private void onCreateContextMenuComment(ContextMenu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R.menu.cmenu_comment_row, menu);

		ViewTagInfo tag = (ViewTagInfo) mItemLongClickedView.getTag();
		if (tag.mPosition >= 0 && tag.mPosition < mDataList.size()) {
			MenuItem menuItem = menu.findItem(R.id.id_comment_delete);
			menuItem.setTitle("Delete Comment");
		} else {
			String mesg = "Index out of bound - ";
			Log.e("OFL: ononCreateContextMenuStatus: ", mesg + tag.mPosition);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		if (mItemLongClickedView != null) {
			if (mItemLongClickedView.getId() == R.id.status_update_row_id) {
				onCreateContextMenuStatus(menu);
			} else if (mItemLongClickedView.getId() == R.id.status_comment_row_id) {
				onCreateContextMenuComment(menu);
			} else if (mItemLongClickedView.getId() == R.id.super_member_row_id) {
				onCreateContextMenuMember(menu);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;

		handled = true;

		// Context menu selections are offered to every fragment of the activity. Returning false
		// from a hidden fragment lets the visible one handle the item.
		if (getUserVisibleHint() == false) {
			// We are not active, so we shall not process this context menu
			// request. We will simply ignore it.
			return false;
		}

		int itemId = item.getItemId();
		if (itemId == R.id.id_comment) {
			if (mItemLongClickedView != null) {
				actionComment(mItemLongClickedView);
			}
			// Each branch drops the saved row so a later menu cannot act on a stale view.
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_comment_delete) {
			if (mItemLongClickedView != null) {
				actionCommentDelete(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_like) {
			if (mItemLongClickedView != null) {
				actionLike(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_share) {
			if (mItemLongClickedView != null) {
				actionShare(mItemLongClickedView);
			}
			mItemLongClickedView = null;

		} else if (itemId == R.id.id_message) {
			if (mItemLongClickedView != null) {
				actionSendMessage(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_call) {
			if (mItemLongClickedView != null) {
				actionPhoneCall(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_sms) {
			if (mItemLongClickedView != null) {
				actionSendSMS(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else if (itemId == R.id.id_email) {
			if (mItemLongClickedView != null) {
				actionEmail(mItemLongClickedView);
			}
			mItemLongClickedView = null;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	public void onRestart() {
		Log.v("OFL: " + mFragmentId, "On Restart");
		mOnRestart = true;
	}

	// On restart without changed data only check for new updates (if enabled
	// and the delay has passed); otherwise reload the data.
	@Override
	public void onStart() {
		long timeSeconds;
		long timeDelay;

		Log.v("OFL: "+mFragmentId, "onStart, mOnRestart="+mOnRestart);

		/* Reload only if data is changed - i.e. when create a status or made
		 * comment
		 */
		if( mOnRestart && !AppData.isDataChanged(mDataChangesSeen))
		{
			if (mCheckForUpdates) {
				timeSeconds = System.currentTimeMillis() / 1000;
				timeDelay = mCheckForUpdatesTimeSec;
				// mLastResponseTime must be in seconds to match. With a last response at 1000 s, a
				// check runs only after 1060 s. The initial 0 lets the first check through.
				if (timeSeconds > (mLastResponseTime + timeDelay)) {
					checkNewUpdates();
				}
			}
		}
		else
		{
			Log.v("OFL: " + mFragmentId, "onStart()->onReload()");
			onReload(true);

			/* This list has now seen the changes made, such as an ADD of a new status */
			mDataChangesSeen = AppData.getDataChanges();
		}
		mOnRestart = false;
		super.onStart();
	}

	// Saves the current data, then clears all data, resets the PAGINATION
	// and loads the data again.
	public void onForceReload() {
		Log.v("OFL: " + mFragmentId, "onForceReload()");
		mForceReload = true;
		mScrollToTop = true;

		// Data is written before onReload clears mDataList. Nothing is written when writing is
		// disabled or the list is empty.
		saveDataListToFile(); // This saves current data into file - if some
								// data is there
		onReload(true);
	}

	public void onReload(boolean force) {
		Log.v("OFL: " + mFragmentId, "onReload...1");
		String activity;

		if (mDataList != null) {
			// Clear ListData. Reset pagination, Clear List and refresh the list
			// view
			mDataList.clear();
			// With pagination back at 0, loadData hides the footer spinner.
			mCmdHandler.resetPagination();
			if (mListAdapter != null) {
				mListAdapter.onReload();
				mListAdapter.notifyDataSetChanged();
			}

			// Super group fragments may load data without sign in
			if (AppData.isSignedIn() == true) {
				loadData();
			} else {
				activity = getClass().getSimpleName();
				// While signed out, only the named subclasses load data (the guidelines only read
				// the stored guide). Every other fragment shows a toast instead.
				if ((activity != null)
						&& (activity.equals("SuperGroupsFragment") || activity.equals("SuperGroupFragment")
								|| activity.equals("GuidelinesFragment")) == true) {
					loadData();
				} else {
					Log.w("OFL:onReload", "You are not signed in");
					showToast("You are not signed in");
				}
			}
			ActivityCompat.invalidateOptionsMenu(mActivity);
		}
	}

	protected void showToast(String message) {
		// Toasts from a fragment not in front are dropped.
		if (mFragmentActive) {
			OyeUtils.showInfo(message);
		}
	}

	protected void showToastLong(String message) {
		if (mFragmentActive) {
			OyeUtils.showInfoLong(message);
		}
	}

	protected void onLoadMoreData() {
		mScrollToTop = false;

		loadData();
	}

	// Derived classes load the data; this base shows the footer loading view
	// only when loading further pages.
	protected void loadData() {
		Log.v("OFL: " + mFragmentId, "loadData...");

		// Any load, including load-more, ends a pending force-reload.
		mForceReload = false;

		// Page 0 hides the footer but keeps its space (INVISIBLE). An error hides it fully (GONE).
		if (mCmdHandler.getPagination() == 0) {
			mListFooterLoadingView.setVisibility(View.INVISIBLE);
		} else {
			mListFooterLoadingView.setVisibility(View.VISIBLE);
		}
	}

	// Must be implemented by specific class to fetch new notification data.
	protected void checkNewUpdates() {
	}

	// This method opens MessageDetailsActivity with the member name given to
	// whom this new message is to be send.
	public boolean onSendMessage(String memberId) {
		boolean ok;
		// A null member id opens nothing and returns false.
		if (memberId == null) {
			showToast("Some error");
			ok = false;
		} else {
			Intent intent = new Intent(mActivity, MessageDetailsActivity.class);
			intent.putExtra("friendId", memberId);
			// Bring an existing instance to front instead of creating a new one
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			ok = true;
		}
		return ok;
	}

	// Open message activity for corresponding super member
	public void actionSendMessage(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();

		// Forward MessageRead to MessageDetails Activity
		onSendMessage(tag.mProfileId);
	}

	public void actionPhoneCall(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if( tag != null ) {
			String phoneNumber = tag.mPhone;
			// A number of at most 10 characters without a leading 0 gets one, so "9876543210"
			// dials "09876543210". Numbers of 11 or more characters, or ones already starting with
			// 0, are dialled as given.
			if( phoneNumber != null && ! phoneNumber.startsWith("0") && phoneNumber.length() <= 10 ) {
				phoneNumber = "0" + phoneNumber;
			}
			String phoneURI = "tel:" + phoneNumber;
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(phoneURI));
			startActivity(callIntent);
		}
	}

	public void actionEmail(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if( tag != null ) {
			onSendEmail(tag.mEmail);
		}
	}

	public void onSendEmail(String email) {
		String[] aEmailList = { email };

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Mail..");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n---\nvia Samvaad");
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
	}

	public void actionSendSMS(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if( tag != null ) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("address", tag.mPhone);
			smsIntent.setType("vnd.android-dir/mms-sms");
			startActivity(smsIntent);
		}
	}

	public void actionLike(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if( tag != null ) {
			String linkUrl = "/action/like/node/statusStream/id/"
					+ tag.mItemId + "/pos/" + tag.mPosition;

			mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_LIKE, linkUrl, this);

			/*
			 * Toggle the TEXT change manually so that user feels its correctly
			 * assign if retrieval from server takes a while
			 */
			if( view.getId() == R.id.btn_like || view.getId() == R.id.btn_like1 || view.getId() == R.id.btn_like2) {
				Button btn = tag.mMainLikeBtn;
				// The label is flipped before the server answers. It is flipped only when the call
				// came from a like button; a like chosen from the context menu changes no button
				// text.
				btn.setText(((String) btn.getText()).equals("Like") == true ? "Unlike" : "Like");
			}
		}
	}

	// Do the Comment on the new status
	public void actionComment(View view) {
		String actorStatus;
		
		actorStatus = AppData.getMyGroupProfile().optString("status");

		if (!actorStatus.equals("Active")) {
			String title;
			String message;
			// An empty status means the profile never loaded, which gets a different message from
			// a pending membership.
			if (actorStatus.length() > 0) {
				title = "Membership Pending!";
				message = "You can post Comments after membership approval. Membership approval may take a few minutes to few hours. Please try after some time.";
			} else {
				title = "Membership status unknown!";
				message = "Please go to Home screen. Refresh on Home and retry..";
			}
			new AlertDialog.Builder(mActivity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									;
								}
							})
					.setIcon(R.drawable.icon_dialog_alert).show();
		} else {
			ViewTagInfo tag = (ViewTagInfo) view.getTag();
			// Save the status id so that PostCommentActivity can use it
			OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID_FOR_COMMENT, tag.mItemId);

			Intent intent = new Intent(mActivity, PostCommentActivity.class);
			// mForceRefresh on the tag is passed on as the "refresh" extra.
			if (tag.mForceRefresh == true) // Use this variable to tell
											// PostCommentActivity to request
											// a refresh
			{
				intent.putExtra("refresh", true);
			}
			startActivity(intent);
		}
	}

	public void actionCommentDelete(View anchorView) {
		final View view = anchorView;

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("Delete Comment?")
				.setCancelable(false)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionCommentDeleteConfirm(view);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void actionCommentDeleteConfirm(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
		if( tag != null ) {
			String linkUrl = "/action/delete/node/comment/id/" + tag.mItemId
					+ "/pos/" + tag.mPosition;
	
			mCmdHandler.showProgress(true);
			// The progress indicator is shown before the request; cmdResponseError hides it on
			// failure.
			mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_DELETE, linkUrl, this);
		}
	}

	// Update number of time status has been shared.
	private void updateMobileShareCount(View view) {
		ViewTagInfo tag = (ViewTagInfo) view.getTag();
if( tag != null ) {
		String statusId = tag.mItemId;
		// With no status id, no count request is made.
		if (statusId == null || statusId.length() < 1) {
			return;
		}

		final String theUrl = OyeCmdHandler.mServer + "/om/s_statusShare/id/"
				+ statusId + "/token/" + OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN);

		Log.v("MSC", "Increment");
		final RequestQueue mAppRequestQueue = AppData.getAppCmdRequestQueue();
		// The task only enqueues the request, and Volley runs it on its own threads.
		// doInBackground returns null, so onPostExecute logs "null".
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {

				JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
						theUrl, null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.v("MSC", "response");
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Log.v("MSC", "error");
							}
						});

				mAppRequestQueue.add(jr);
				return null;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "" + msg);
			}
		}.execute(null, null, null);
	}
	}

	/**
	 * A row without "message", or a position out of range, gives null. "post" is preferred and
	 * "status" is the fallback. The clipboard copy happens as a side effect.
	 */
	private String getTextToShare(View view) {
		String sharableCopy = null;
		try {
			ViewTagInfo tag = (ViewTagInfo) view.getTag();

			if (tag == null || tag.mPosition < 0 || tag.mPosition >= mDataList.size()) {
				return null;
			}
			JSONObject theUpdate = mDataList.get(tag.mPosition);
			JSONObject theMessage;

			if (theUpdate.has("message")) {
				theMessage = theUpdate.getJSONObject("message");

				String s = theMessage.optString("post");
				if (s == null || s.length() <= 0) {
					s = theMessage.optString("status");
				}

				copyTextToClipBoard(s,true);
				sharableCopy = s; // No trailing text is added here
			}
		} catch (JSONException e) {
			Log.e("OFL: "+mFragmentId, "getTextToShare: Failed to extract text");
		}
		return sharableCopy;
	}

	// Performs the actual sharing with proper text and image
	private void onActionShareImage(View view, Bitmap bitmap) {
		String shareText = getTextToShare(view);

		Uri theUri = getSharableURIForBitMap(bitmap);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.putExtra(Intent.EXTRA_STREAM, theUri);
		sendIntent.setType("image/*");
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(sendIntent, getResources()
				.getText(R.string.text_action_send_to)));

		// This method will sent the info to server for updating the share count
		updateMobileShareCount(view);
	}

	// Copy share text into clipboard so that user has few options
	protected void copyTextToClipBoard(String text, boolean showToast) {
		String theText;
		
		if( text == null ) {
			text = "";
		}

		// The via text is appended only to the clipboard copy here. An image share sends the text
		// without it, and a text-only share appends it at its own step.
		theText = text + AppBrandData.getViaText();
		// AutoCopy defaults to true, so the clipboard is written unless the preference is turned
		// off.
		boolean autoCopy = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext()).getBoolean("AutoCopy", true);
		if( autoCopy == true) {
			OyeUtils.copyTextToClipBoard(mActivity, theText);
			if( showToast == true ) {
				showToast("Text copied to Clipboard");
			}
		}
	}

	public void actionShare(View view) {
		try {
			theActionShare(view);
		} catch (ActivityNotFoundException exception) {
			Toast.makeText(mActivity, "Ops! No apps to perform tha task",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void theActionShare(View view) {
		ImageView image;
		ViewTagInfo tag;
		BitmapDrawable bmd;
		Bitmap bitmap;

		// A share button reaches the image through the view stored in its tag. A whole row looks
		// up its own postphoto view.
		if (view instanceof Button) {
			tag = (ViewTagInfo) view.getTag();
			if (tag == null) {
				return;
			}
			image = tag.imageView;
		} else {
			image = (ImageView) view.findViewById(R.id.postphoto);
		}

		// A hidden image, or one without a drawable or bitmap, falls through to a text-only share.
		if (image != null && image.getVisibility() == View.VISIBLE) {
			// Share the image with shareText
			bmd = (BitmapDrawable) image.getDrawable();
			if (bmd != null) {
				bitmap = bmd.getBitmap();
				if (bitmap != null) {
					onActionShareImage(view, bitmap);
					return;
				}
			}
		}

		// No Image to share. Lets share only the shareText
		String shareText = getTextToShare(view);
		if (shareText != null && shareText.length() > 0 ) {
			shareText = shareText + AppBrandData.getViaText();
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources()
					.getText(R.string.text_action_send_to)));

			// This method increments the share count at server
			updateMobileShareCount(view);
		} else {
			showToast("Nothing to share");
		}
	}

	// re-implement this method for your handling of RadioButton Click
	public void onRadioButtonClicked(View view) {

	}

	public void actionUploadProfilePhoto(View view) {

	}

	public void actionSearch(View view) {
	};

	public void actionShowHide(View view) {
	};

	private void _likeCmdResponse(JSONObject responseObject) {
		String result;
		String status;
		int position;
		String pos;

		try {
			result = responseObject.optString("result");
			// Any result other than "1" counts as a failure, and the row is left as it was.
			if (result.equals("1")) {
				pos = responseObject.optString("pos", "null");
				// "null" is the default passed to optString, so a response without "pos" leaves
				// the list untouched. A non-numeric pos ends in the NumberFormatException catch.
				if (pos.equals("null") == false) {
					position = Integer.parseInt(pos);

					if (position >= 0 && position < mDataList.size()) {
						status = responseObject.optString("status");
						JSONObject object;
						object = mDataList.get(position);
						try {
							// Storing the server's label here is what the status context menu
							// later shows as the like item's title.
							object.put("btnLike", status);
						} catch (JSONException e) {

						}
					}
				}
			} else {
				showToast("Like/Unlike failed");
			}
		} catch (NumberFormatException e) {
			// Ignore an invalid position
		}
	}

	//
	// Derived class can override to save new file and its store location
	//
	String getDataFilename() {
		return "";
	}

	//
	// Derived class can override to name for data array
	//
	String getDataListName() {
		return "list";
	}

	//
	// Save the DataList to file
	//
	void saveDataListToFile() {
		JSONArray list;
		JSONObject obj;

		// An empty list never overwrites the saved file, so the last good data survives a failed
		// load.
		if (mWriteToFileOnExit == false || mDataList == null || mDataList.size() < 1) {
			return;
		}

		try {
			list = new JSONArray();
			for (int i = 0; i < mDataList.size(); i++) {
				list.put(mDataList.get(i));
			}
			obj = new JSONObject();
			obj.put(getDataListName(), list);
			OyeUtils.writeToFile(getDataFilename(), obj);
			Log.d("DMF: onStop()", "Write in File - OK");
		} catch (JSONException e) {
			Log.w("DMF: onStop()", "Failed to write in File");
		}
	}

	//
	// Load the DataList from file
	//
	boolean loadFromFile() {
		JSONObject response;
		JSONObject anEntry;
		JSONArray entries;
		boolean loaded;

		loaded = false;
		// The default empty filename turns file caching off.
		if (getDataFilename().length() < 1) {
			return loaded;
		}

		// The file only fills an empty list. It is never merged into rows already shown.
		if (mDataList.size() > 0) {
			Log.v("OFL: " + mFragmentId, "loadFromFile(): DataList not empty - " + mDataList.size());
			return loaded;
		}

		try {
			// Load the file data into response
			response = OyeUtils.readFromFile(getDataFilename());
			// A file without the list key throws JSONException, so nothing loads and false is
			// returned.
			entries = response.getJSONArray(getDataListName());

			// Fill the data list
			for (int count = 0; count < entries.length(); count++) {
				anEntry = entries.getJSONObject(count);
				mDataList.add(anEntry);
			}

			// Just to avoid to double notification for DataListChange
			if (mDataList.size() > 0) {
				mListAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(0, 0);
				mScrollToTop = false;
				loaded = true;
			}
		} catch (JSONException e) {
			// Don't do anything. Its Ok
		}
		return loaded;
	}

	@Override
	public void cmdResponseError(Integer responseCode) {
		mListFooterLoadingView.setVisibility(View.GONE);
		mCmdHandler.showProgress(false);

		// The cached file is a fallback only. It has no effect if the list already holds rows.
		loadFromFile(); // Load the status from file if data is not available
						// from server
	}

	@Override
	public void cmdResponse(JSONObject responseObject, String result) {
		int pos;
		boolean found;
		String action;

		action = responseObject.optString("action", "none");
		if (action.equals("like")) {
			_likeCmdResponse(responseObject);
		} 
		else if (action.equals("delete")) {
			found = false;

			try {
				pos = responseObject.getInt("pos");
				// Only positions 2 and up are removed in place. A pos of 0 or 1, a pos past the
				// end, or a missing pos falls through to a full reload below.
				if(pos > 1 && pos < mDataList.size()) {
					mDataList.remove(pos);
					mListAdapter.notifyDataSetChanged();
					found = true;
				}
			} catch (JSONException e) {
				// Let it be. The reload below handles it.
			}

			if(found == false) {
				onReload(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.v("OFL: " + mFragmentId, "onPause");

		mCmdHandler.onPause();
		mCommonViews.onPause();

		// Clearing the running context stops global helpers from using this activity while it is
		// paused.
		AppData.setRunningActivityContext(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("OFL: " + mFragmentId, "onStop");
		mCmdHandler.onStop();

		// Saving at onStop keeps the cache current for loadFromFile after a failed reload.
		saveDataListToFile();
	}

	@Override
	public void onDestroy() {
		Log.v("OFL: " + mFragmentId, "onDestroy");

		// Free up data list
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}

		if (mCommonViews != null) {
			mCommonViews.onDestroy();
			mCommonViews = null;
		}

		if (mImageUploader != null) {
			mImageUploader.onDestroy();
			mImageUploader = null;
		}

		if (mCmdHandler != null) {
			mCmdHandler.onDestroy();
			mCmdHandler = null;
		}

		mDummyObjectJSON = null;

		// Call systen gc to preform the action
		System.gc();
		super.onDestroy();
	}

	/*
	 * This method writes the Image to a new image for share. Doing it this way
	 * because IMAGE being picked up by the user may not be a file. Image could
	 * be a view.
	 */
	private Uri getSharableURIForBitMap(Bitmap theBmp) {

		// One share file is kept for all instances (the field is static). The previous image is
		// deleted before a new one is written.
		setShareImageFile();

		FileOutputStream fileOutPutStream;
		try {
			fileOutPutStream = new FileOutputStream(mShareImageFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			theBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
			fileOutPutStream.flush();
			fileOutPutStream.close();
		} catch (Exception e) {
			// A write failure is only logged. The URI below is returned either way.
			e.printStackTrace();
		}

		Uri theUri = Uri.parse("file://" + mShareImageFile.getAbsolutePath());
		return theUri;
	}

	/*
	 * Delete the last Image and set a new Image so that we can use this for
	 * share
	 */
	private boolean setShareImageFile() {

		if (mShareImageFile != null) {
			mShareImageFile.delete();
			mShareImageFile = null;
		}

		String filename = "oye_shared_file";
		File path = Environment.getExternalStorageDirectory();
		mShareImageFile = new File(path, "/" + filename + ".png");

		return true;
	}

	/*
	 * Method can be used by driver method to perform specific function when
	 * resultCode == Activity.RESULT_OK
	 * 
	 * Some class may need to implement their requirement inside there own
	 * onActivityResult.
	 * 
	 * This method is useful if we wish to access Photo Gallery from anywhere
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		/*
		 * Added for uploading image
		 */
		case OyeConstants.PICK_IMAGE_FROM_GALLARY:
			// Only PICK_IMAGE_FROM_GALLARY is handled and other codes are ignored. The uploader is
			// created on first use and then reused.
			if (resultCode == Activity.RESULT_OK) {
				// Make sure the request was successful
				if (mImageUploader == null) {
					mImageUploader = new OyeImageUploader(mCmdHandler, mActivity);
				}

				Uri imageUri = data.getData();
				mImageUploader.loadImageFromUri(imageUri, mActivity);
			}
			break;
		}
	}

	@SuppressLint("InlinedApi")
	protected boolean verifyAccessToNotification() {
		boolean ok;

		if (AppData.isSignedIn()) {
			ok = true;
		} else {
			Intent intent = new Intent(mActivity, LoginActivity.class);

			// FLAG_ACTIVITY_CLEAR_TASK exists from API 11. Together with NEW_TASK it empties the
			// back stack, so Back cannot return here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			ok = false;
		}
		return ok;
	}

	void ShareAll() {

		// Share to twitter
		Intent shareIntentTwitter = new Intent(Intent.ACTION_SEND);
		shareIntentTwitter.setType("text/plain");
		shareIntentTwitter.putExtra(Intent.EXTRA_SUBJECT, AppBrandData.getViaText());
		shareIntentTwitter.putExtra(Intent.EXTRA_TEXT, "Share this text");

		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentTwitter, 0);
		for (final ResolveInfo app : activityList) {
			// The first share app matches on its exact activity class name and the second on a
			// substring. Each starts at most one activity, and none when no match is found.
			if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				// The intent is launched as a separate task so it does not stack on this activity.
				shareIntentTwitter.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntentTwitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntentTwitter.setComponent(name);
				startActivity(shareIntentTwitter);
				break;
			}
		}

		// Share to Facebook
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppBrandData.getViaText());
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Share this text");

		PackageManager pmFb = mActivity.getPackageManager();
		List<ResolveInfo> activityListFb = pmFb.queryIntentActivities(shareIntent, 0);
		for (final ResolveInfo app : activityListFb) {
			if (app.activityInfo.name.contains("facebook")) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				break;
			}
		}

	}

	// User may need to implement this method in order to perform initialisation
	// on resume from Pause or after Create
	protected void onNewIntentOrCreate() {

	}

	// Must implement in derived class
	public boolean onBackPressed() {
		return false;
	}

}
