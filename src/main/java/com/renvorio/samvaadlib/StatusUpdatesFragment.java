/*
 * Shows a paged list of status updates for the current group and lets the user search them.
 * loadData posts an updates request through mCmdHandler. cmdResponse appends the returned rows to
 * mDataList, which the adaptor shares, and then advances the page. On the first page, two
 * placeholder entries are put at the front of mDataList, and the server time from that reply is
 * saved. checkNewUpdates later sends that saved time to ask how many newer updates exist, and
 * shows the count in a header. The search box is used only by the BUA_FRAGMENT_ALL fragment, and
 * its visibility and show count are kept in shared data.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdatesFragment extends OyeFragmentList {
	public final String TAG = getClass().getSimpleName();
	/**
	 * Group id read from shared data in onNewIntentOrCreate; it is the first part of the cache
	 * file name.
	 */
	protected String mGroupId = null;

	protected TextView mStaticHeader;

	/**
	 * Static, so all instances share it. onCreate reloads it from shared data, and onResume clears
	 * it after opening the drawer once.
	 */
	static int drawerAutoOpen;

	private String mSearchName;
	private TextView mSearchTextView;
	private ImageButton mButton;
	private ProgressBar mSearchProgressBar;
	private LinearLayout mSearchLL;
	private LinearLayout mInitialLoading;
	/**
	 * Ticker text from the last load reply. Null hides the top text view in updateUI.
	 */
	private String mTopText;
	private TextView mTopTextView;

	/**
	 * Returns the cache file name for the current group and fragment.
	 */
	@Override
	String getDataFilename() {
		// With mGroupId "12" and mFragmentId "all" this gives "12all.txt". A null group id becomes
		// the text "null" through string concatenation.
		return "" + mGroupId + mFragmentId + ".txt";
	}

	/*
	 * Return the First Response Time Key for the Status/Video View
	 */
	String getFirstResponseTimeKey() {
		// Key for the server "time" saved from the first page. checkNewUpdates and later loadData
		// pages send it back as dateCreated.
		return "status-time_" + mFragmentId;
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SUF: " + mFragmentId, "onCreate");
		setHasOptionsMenu(true);

		setFragmentId(BrandUpdatesActivity.BUA_FRAGMENT_BROWSE);

		// Defaults to 1 when never saved, so the drawer opens automatically on first use.
		StatusUpdatesFragment.drawerAutoOpen = OyeSharedData.readInt(
				"drawer-auto-open", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Top level view inflator, create the view with top-level view
		// hierarchy.
		Log.v("SUF: " + mFragmentId, "onCreateView: " + mFragmentId);
		View view = inflater.inflate(R.layout.activity_status_updates,
				container, false);

		// Loading view shown only while the first page of an empty list is fetched, and hidden in
		// cmdResponse and cmdResponseError.
		mInitialLoading = (LinearLayout) view
				.findViewById(R.id.id_progressbar_view);

		mTopText = null;
		mTopTextView = (TextView) view.findViewById(R.id.id_top_text);
		mTopTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is hidden whenever mTopText is null, so a tap only happens while ticker
				// text is set.
				OyeUtils.copyTextToClipBoard(mActivity, mTopText);
				OyeUtils.showInfo("Text copied to Clipboard");
			}
		});

		// Find the list
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before setAdapter, as older ListView versions require. It stays
		// invisible until paging shows it.
		mListView.addFooterView(mListFooterLoadingView);
		mListFooterLoadingView.setVisibility(View.INVISIBLE);

		// The adaptor gets the same mDataList, so rows appended in cmdResponse appear after
		// notifyDataSetChanged.
		mListAdapter = new StatusUpdatesListAdaptor(this,
				R.layout.status_update_row, mDataList, mCommonViews);
		mListView.setAdapter(mListAdapter);

		mCheckForUpdates = true;
		// View that shows checking for it
		mStaticHeader = (TextView) view.findViewById(R.id.id_updates_listtop);
		mStaticHeader.setVisibility(View.GONE);
		// Tapping the new-updates header simply dismisses it.
		mStaticHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		// Handle Search
		mSearchLL = (LinearLayout) view.findViewById(R.id.id_search_box);

		mSearchTextView = (TextView) view.findViewById(R.id.id_search_text);
		mButton = (ImageButton) view.findViewById(R.id.id_search_button);
		mSearchProgressBar = (ProgressBar) view
				.findViewById(R.id.id_search_progressBar);

		// Applies the stored search box state without flipping it. This needs mListView and
		// mSearchLL found above first.
		manageSearchView(false);
		return view;
	}

	/**
	 * With toggle true, flips the stored hide flag and resets the show counter. With toggle false,
	 * force-hides once the counter is above 2. For example, a stored count of 2 is not above 2, so
	 * the box shows and 3 is saved; the next call sees 3, hides the box and resets the count to 0.
	 */
	void manageSearchView(boolean toggle) {
		if (mFragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_ALL)) {
			int count = 0;
			int isHideSearchBox = OyeSharedData.readInt(
					"update-hide-search-view", 0);
			if (toggle) {
				isHideSearchBox = (isHideSearchBox == 0) ? 1 : 0;
				OyeSharedData.saveInt(OyeConstants.UPDATES_HIDE_SERACH_VIEW,
						isHideSearchBox);
				OyeSharedData.saveInt(OyeConstants.UPDATES_SERACH_VIEW_COUNT, 0);
			} else {
				count = OyeSharedData.readInt(OyeConstants.UPDATES_SERACH_VIEW_COUNT, 0);
				if (count > 2) {
					isHideSearchBox = 1;
					OyeSharedData.saveInt(OyeConstants.UPDATES_HIDE_SERACH_VIEW,
							isHideSearchBox);
				}
			}

			if (isHideSearchBox == 0) {
				// Adds 60 pixels of bottom padding to the list only while the search box is
				// visible.
				mListView.setPadding(0, 0, 0, 60);
				mSearchLL.setVisibility(View.VISIBLE);
				// Counts how many times in a row the box was shown without a toggle.
				OyeSharedData.saveInt(OyeConstants.UPDATES_SERACH_VIEW_COUNT, count + 1);
			} else {
				mListView.setPadding(0, 0, 0, 0);
				mSearchLL.setVisibility(View.GONE);
				OyeSharedData.saveInt(OyeConstants.UPDATES_SERACH_VIEW_COUNT, 0);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("SUF: " + mFragmentId, "onActivityCreated");
		// Setup Long Click Handler, register for context menu
		getListView().setOnItemLongClickListener(this);
		registerForContextMenu(getListView());

		// Resolves the group id from the launching intent and shared data.
		onNewIntentOrCreate();
	}

	/********************************************
	 * New Intent or OnCreate
	 ********************************************/
	@Override
	protected void onNewIntentOrCreate() {
		Log.v("SUF: " + mFragmentId, "onNewIntentOrCreate");
		// Must run first: it can store a new group id from a notification, which the lines below
		// then read.
		processNewIntentOrCreate();
		// The first call just adopts the stored group. Later calls flag AppData as changed only
		// when a non-null stored group differs from the current one.
		if (mGroupId == null) {
			mGroupId = OyeSharedData.read(OyeSharedData.USER_DATA_SGID); // Initialized
		} else {
			String newSgId = OyeSharedData.read(OyeSharedData.USER_DATA_SGID);
			if ((newSgId != null) && (!newSgId.equals(mGroupId))) {
				mGroupId = newSgId;
				AppData.setDataChanged(true);
			}
		}
	}

	private void processNewIntentOrCreate() {
		Log.v("SUF: " + mFragmentId, "processNewIntentOrCreate");
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras != null) {
			// getBoolean returns false when the key is absent, so ordinary launches take the first
			// branch.
			boolean isNotification = extras.getBoolean("notification");
			if (!isNotification) {
				Log.v("SUA: " + mFragmentId, "Not a Notification");
			} else {
				GcmNotifyObject pnObject = new GcmNotifyObject(extras);
				if ((pnObject != null) && pnObject.isApproval()) {
					// An approval notification switches the stored current group to the approved
					// one.
					OyeSharedData.save(OyeSharedData.USER_DATA_SGID,
							pnObject.getApproval().sgId);
				} else {
					Log.v("SUA: ", "Notification is Null or not Approved");
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means this fragment's menu replaces any items already present instead of
		// adding to them.
		menu.clear();
		inflater.inflate(R.menu.menu_status_updates, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Handle the Pending Approval menu item, visible only if member has
		// pending requests from teams.
		boolean hasPendingRequests = AppData.ifMemberHasPendingRequests();
		menu.findItem(R.id.menu_pending_requests).setVisible(
				hasPendingRequests);
		boolean hasTeam = AppData.ifMemberHasTeam();
		menu.findItem(R.id.menu_my_team).setVisible(hasTeam);
		
		// The search item is shown only for the ALL fragment, which is the only one
		// manageSearchView acts on.
		if (mFragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_ALL)) {
			menu.findItem(R.id.menu_search_updates).setVisible(true);
		} else {
			menu.findItem(R.id.menu_search_updates).setVisible(false);
		}

		// A brand parent shows Members and hides Share App; any other build does the opposite.
		if (AppBrandData.isBrandParent()) {
			menu.findItem(R.id.menu_members).setVisible(true);
			menu.findItem(R.id.menu_share_app).setVisible(false);
		} else {
			menu.findItem(R.id.menu_members).setVisible(false);
			menu.findItem(R.id.menu_share_app).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.menu_search_updates) {
			// The search item toggles the search box instead of starting a search.
			manageSearchView(true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void checkNewUpdates() {
		Log.v("SUF: " + mFragmentId, "checkNewUpdates");
		// Asks for updates newer than the time saved from the first page, or "0" if none was
		// saved. Video lists add "/videos/1".
		String dateLastCreated = OyeSharedData.read(this.getFirstResponseTimeKey(),"0");
		String urlSuffix = "/action/newupdates/dateCreated/" + dateLastCreated;
		if (mFragmentType.equals(BrandUpdatesActivity.BUA_ACTIVITY_TYPE_VIDEOS)) {
			urlSuffix += "/videos/1";
		}
		mCmdHandler.showProgress(false);
		mCmdHandler.setFragmentFilter(mFragmentId);
		// The header and the in-progress flag are set only if the handler accepted the request.
		// The "newupdates" reply is ignored unless the flag is still set.
		if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_NEW_UPDATES, urlSuffix, this)) {
			mIsCheckForUpdatesInProgress = true;
			mStaticHeader.setText("Checking new updates..");
			mStaticHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {

		// A forced reload of the ALL list drops any search term and stores the box as hidden.
		if(mForceReload && mFragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_ALL)) {
			mSearchName = null;
			OyeSharedData.saveInt(OyeConstants.UPDATES_HIDE_SERACH_VIEW, 1);
			manageSearchView(false);
		}
		
		Log.v("SUF: " + mFragmentId, "loadData");
		// Build the URL from the fragment type and the data already loaded
		String urlSuffix = "";
		if (mFragmentType.equals(BrandUpdatesActivity.BUA_ACTIVITY_TYPE_VIDEOS)) {
			urlSuffix += "/videos/1";
		}

		// Size above 2 means real rows follow the two placeholders. For example, a video list with
		// 10 entries and saved time T gets "/videos/1/dateCreated/T". A list with 2 or fewer
		// entries gets "/guideId/" plus the guide id.
		if (mDataList.size() > 2) {
			String dateLastCreated = OyeSharedData.read(this.getFirstResponseTimeKey(),"0");
			urlSuffix += "/dateCreated/" + dateLastCreated;
		} else {
			// Request the guide info along with the first page
			urlSuffix += "/guideId/" + AppData.getGuideId();
		}

		// Create the Params to be sent, used only with Search
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The "find" parameter is sent only for a non-empty search term.
		if ((mSearchName != null) && (mSearchName.length() > 0)) {
			params.add(new BasicNameValuePair("find", mSearchName));
		}

		mCmdHandler.setExtendedTimeOut(true);
		mCmdHandler.showProgress(false);
		mCmdHandler.setFragmentFilter(mFragmentId);
		if (mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_UPDATES, urlSuffix, params, this)) {
			// Show the initial loading view only when the list is empty and no
			// search is in progress
			if ((mDataList.size() == 0) && (mSearchProgressBar.getVisibility() != View.VISIBLE)) {
				mInitialLoading.setVisibility(View.VISIBLE);
			}
		}
		// Starting a load cancels any pending new-updates check, so a late count reply is dropped
		// and its header stays hidden.
		mIsCheckForUpdatesInProgress = false;
		mStaticHeader.setVisibility(View.GONE); // Removed the New Updates
												// Header
		super.loadData();
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		Log.v("SUF: " + mFragmentId, "cmdResponse");
		// Every reply, good or bad, clears all loading indicators and brings the search button
		// back.
		mListFooterLoadingView.setVisibility(View.GONE);
		mStaticHeader.setVisibility(View.GONE);
		mInitialLoading.setVisibility(View.GONE);

		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
			mSearchProgressBar.setVisibility(View.GONE);
		}

		// Only result "1" is processed; any other result leaves the list unchanged.
		if (result.equals("1")) {
			// Response time in seconds.
			mLastResponseTime = System.currentTimeMillis() / 1000;
			String action = response.optString("action", "none");
			if (action.equals("newupdates")) {
				if (mIsCheckForUpdatesInProgress) {
					mIsCheckForUpdatesInProgress = false;
					String countStr = response.optString("count", "0");
					int count = Integer.parseInt(countStr);
					if (count > 0) {
						
						// The header with the new count stays up until it is tapped, a load
						// starts, or the fragment pauses.
						String responseStr = "Refresh to get " + count + " new updates";
						mStaticHeader.setText(responseStr);
						mStaticHeader.setVisibility(View.VISIBLE);
					}
				}
			} else if (!action.equals("none")) {
				// Actions other than "newupdates" and "none" go to the base class.
				super.cmdResponse(response, result);
			} else { // load data
				
				String ticker = response.optString("ticker", "");
				mTopText = null;
				// A ticker of zero or one character counts as none and hides the top text.
				if(ticker.length() > 1) {
					mTopText = ticker;
				}
				updateUI();
				
				try {
					// A reply without "updates" throws and lands in the catch below. The ticker
					// has already been applied by then.
					JSONObject updates = response.getJSONObject("updates");
					if (response.has("sginfo")) {
						JSONObject sgInfo = response.getJSONObject("sginfo");
						AppData.setActiveCommunity(sgInfo);
					}
					if (response.has("profile")) {
						JSONObject memberInfo = response.getJSONObject("profile");
						AppData.setMyGroupProfile(memberInfo);
					}
					
					
					// On the first page, two placeholder entries fill positions 0 and 1, which the
					// adaptor draws as the group header and the filter. The server time saved here
					// is the baseline for checkNewUpdates.
					if(mDataList.isEmpty()) {
						mDataList.add(mDummyObjectJSON);
						mDataList.add(mDummyObjectJSON);	
						//add the Time
						String resTime = response.optString("time", "0");
						if(!resTime.equals("0")) {
							OyeSharedData.save(getFirstResponseTimeKey(), resTime);
						}
					}

					JSONArray dataArray = updates.getJSONArray("data");

					int i = 0;
					while (i < dataArray.length()) {
						JSONObject theJSon = dataArray.getJSONObject(i);
						mDataList.add(theJSon);
						// On the first appended row of the session, writeToFile is called with
						// null for this cache file. The flag then stops this from repeating.
						if (!mWriteToFileOnExit) {
							OyeUtils.writeToFile(this.getDataFilename(), null);
							mWriteToFileOnExit = true;
						}
						i++;
					}
					// Save the Guide Info
					if (response.has("guide")) {
						JSONObject guideInfo = response.getJSONObject("guide");
						OyeUtils.writeToFile(OyeConstants.FILE_SG_GUIDELINES, guideInfo);
						// The guide is written to its own file and removed before the reply is
						// passed on below.
						response.remove("guide");
					}
					// Check if the response has the new version information,
					// alert the user on the older version of the app..
					AppData.alertNewAppAvailability(mActivity, response);
				} catch (JSONException e) {
					// On a parse error the method returns early, so the page number, the menu and
					// the list are not updated.
					showToast(OyeConstants.CMD_PARSE_NOK_MESG);
					Log.e("SUF: " + mFragmentId, "" + e.getMessage());
					return;
				}
				// Pending approval status might have changed, so let the
				// options menu be updated..
				ActivityCompat.invalidateOptionsMenu(mActivity);

				// Sync notifications when the first page is loaded
				if (mCmdHandler.getPagination() == 0) {
					NotificationsSyncMgr syncMgr = NotificationsSyncMgr
							.getInstance();
					syncMgr.run();
				}
				// Save the last updated id for videos...
				if (mFragmentType.equals(BrandUpdatesActivity.BUA_ACTIVITY_TYPE_VIDEOS)) {
					String resTime = response.optString("time", "0");
					if(!resTime.equals("0")) {
						// For video lists, the reply time resets the videos count in the sync
						// manager.
						NotificationsSyncMgr mgr = NotificationsSyncMgr.getInstance();
						mgr.resetVideosCount(resTime);						
					}
				}
				
				mListAdapter.notifyDataSetChanged();
				mCmdHandler.setNextPage(); // Increase page number by 1
				// mScrollToTop is set outside this method and cleared after one jump to the top.
				if (mScrollToTop) {
					mListView.setSelectionFromTop(0, 0);
					mScrollToTop = false;
				}
			} // else { // load data
		} // If result is 1
	}

	@Override
	public void cmdResponseError(Integer errorCode) {
		// Clears the same indicators as a successful reply before the base class handles the
		// error.
		mStaticHeader.setVisibility(View.GONE);
		mInitialLoading.setVisibility(View.GONE);
		
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
			mSearchProgressBar.setVisibility(View.GONE);
		}
		super.cmdResponseError(errorCode);
	}

	@Override
	public void actionSearch(View v) {
		OyeUtils.hideKeyBoard(mActivity);
		
		String searchString = mSearchTextView.getText().toString();

		mSearchName = searchString.trim();
		// Search terms shorter than 3 characters after trimming are dropped without a reload. For
		// example, "  ab " becomes "ab", which is too short.
		if ((mSearchName == null) || (mSearchName.length() < 3)) {
			mSearchName = null;
		} else {
			// Show the progress bar...
			mButton.setVisibility(View.GONE); // Hide the Button
			// The spinner replaces the button until cmdResponse or cmdResponseError restores it.
			mSearchProgressBar.setVisibility(View.VISIBLE); // Show the
															// Progressbar
			onReload(true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions 0 and 1 are the header and filter placeholders. Positions at or past the list
		// size are the footer.
		if ((position >= 2) && (position < mDataList.size())) {
			JSONObject jsonPost = mDataList.get(position);
			AppData.setPostStatus(jsonPost);

			String statusId = jsonPost.optString("id");
			// Save it to shared data for use by the details screen
			OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID, statusId);

			Intent mStatusDetails = new Intent(mActivity,
					StatusDetailsActivity.class);
			// REORDER_TO_FRONT brings an existing details activity forward instead of stacking a
			// new one.
			mStatusDetails.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mStatusDetails);

		}
	}

	public void actionFilter(View v) {
		onReload(true); // Reload the results.. wit the new Filter applied
	}

	@Override
	public void onStart() {
		// Restores the ticker view from mTopText when the fragment becomes visible again.
		updateUI();
		super.onStart();
	}
	
	public void updateUI() {
		if(mTopText == null) {
			mTopTextView.setVisibility(View.GONE);
		} else {
			mTopTextView.setVisibility(View.VISIBLE);
			mTopTextView.setText(mTopText);
			mTopTextView.setSelected(true);
		}
	}

	@Override
	public void onResume() {
		// The drawer opens automatically only once, and only on the ALL fragment.
		if((StatusUpdatesFragment.drawerAutoOpen == 1) && 
		   (mFragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_ALL)) ) {
			StatusUpdatesFragment.drawerAutoOpen = 0;
			mActivity.openDrawer();
		}
		Log.v("SUF: " + mFragmentId, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		// The new-updates header is not kept across a pause.
		mStaticHeader.setVisibility(View.GONE);
		super.onPause();
		Log.v("SUF: " + mFragmentId, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("SUF: " + mFragmentId, "onStop");
		// More than 2 entries means real rows were loaded beyond the placeholders, so mOnRestart
		// is set for the base class.
		if (mDataList.size() > 2) {
			mOnRestart = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("SMsF: " + mFragmentId, "onDestroyView");
		if (mDataList.size() > 2) {
			mOnRestart = true;
		}
	}


	@Override
	public void onDestroy() {
		// Views are unbound and the adaptor destroyed before the base class tears down.
		OyeUtils.unbindReferences(mActivity, R.layout.activity_status_updates);
		Log.v("SUF: " + mFragmentId, "onDestroy");
		if (mListAdapter != null) {
			mListAdapter.onDestroy();
			mListAdapter = null;
		}
		mListView = null;
		mFragmentType = null;
		super.onDestroy();
	}

}
