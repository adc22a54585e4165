/*
 * Lists the members of a team filtered by a status taken from the launching intent, loads them
 * page by page from the server, and lets the user search by name or approve pending members in one
 * request. onActivityCreated reads the status and finishes the activity if it is missing. loadData
 * posts to a status path with an optional name filter, and cmdResponse appends the returned
 * members to mDataList after a placeholder at index 0. mAction marks an approve request in flight,
 * so its response or error triggers a full reload instead of being parsed as members.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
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

public  class TeamMembersFragment extends OyeFragmentList
{
	private String mTeamWithStatus;
	private LinearLayout mInitialLoading;
	private TextView mSearchTextView;
	private ImageButton mButton;
	private ProgressBar mProgressBar;
	private String mSearchName;
	private String mAction;

	@Override
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		Log.v("TMF","onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("TMF: ","onCreateView");
		View view = inflater.inflate(R.layout.activity_team_members, container, false);
		mInitialLoading = (LinearLayout) view.findViewById(R.id.id_progressbar_view);
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mListFooterLoadingView);
		mListFooterLoadingView.setVisibility(View.INVISIBLE);
		// The adapter gets mDataList; cmdResponse adds rows there and then calls
		// notifyDataSetChanged.
		mListAdapter = new TeamMembersListAdaptor(this, 
					R.layout.team_member_row, mDataList, mCommonViews);
		mListView.setAdapter(mListAdapter);
		mSearchTextView = (TextView)view.findViewById(R.id.id_search_text);
		mButton = (ImageButton)view.findViewById(R.id.id_search_button);
		mProgressBar = (ProgressBar)view.findViewById(R.id.id_search_progressBar);
	    return view; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{ 
		super.onActivityCreated(savedInstanceState); 
		Bundle extras = mActivity.getIntent().getExtras(); 
		if (extras == null) 
		{ 
			OyeUtils.showInfo("Ops! Status info missing"); 
			mActivity.finish();
		} else { 
			mTeamWithStatus = extras.getString("status"); 		
			// A null or empty status closes the screen. Only "Pending" changes the title; any
			// other non-empty status keeps the default title.
			if(mTeamWithStatus == null || mTeamWithStatus.length() < 1) {
				OyeUtils.showInfo("Ops! Status info missing");
				mActivity.finish();
			} else {
				if(mTeamWithStatus.equals("Pending")) {
					mActivity.getSupportActionBar().setTitle("Pending Requests");
				}
				// The options menu is enabled only once a usable status is known.
				setHasOptionsMenu(true);
			}
		} 
	} 

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Clearing first leaves only this fragment's items once its menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.menu_team_members, menu); 
        super.onCreateOptionsMenu(menu, inflater);
    }
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(mTeamWithStatus == null) {
			OyeUtils.showInfo("Ops! Status info missing.");
		} else if (mTeamWithStatus.equals("Pending")) {
			MenuItem item = null;
			boolean hasPendingRequests = false;
			// A NullPointerException from AppData or the menu lookup is caught; item then stays
			// null and the approve item's visibility is left unchanged.
			try {
				hasPendingRequests = AppData.ifMemberHasPendingRequests();
				item = menu.findItem(R.id.menu_approve_pending);
			} catch (NullPointerException npe) {
				OyeUtils.showInfo("Ops! Please retry..");
				Log.e("TMF", "onPrepareOptionsMenu:AppData", npe);
			}
			if(item != null) item.setVisible(hasPendingRequests);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.menu_approve_pending) {
			onApproveMembers();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void loadData(){
		// The status goes into the path as is, so "Pending" gives "/team/1/status/Pending".
		String url = "/team/1/status/"+mTeamWithStatus;
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// A name filter is sent only after actionSearch has kept a trimmed name of at least two
		// characters.
		if(mSearchName != null && mSearchName.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("name", mSearchName));
		}
		mCmdHandler.showProgress(false);
		// The full-screen loader shows only if the request was accepted, the list is empty and the
		// search spinner is not already showing.
		if(mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS, url, nameValuePairs, this)) {
		if(mDataList.size() == 0 && mProgressBar.getVisibility() != View.VISIBLE) {
			mInitialLoading.setVisibility(View.VISIBLE);
		}
		}
		super.loadData();
	 }

	@Override
    public void cmdResponse(JSONObject response, String result){
		mListFooterLoadingView.setVisibility(View.INVISIBLE);
		mButton.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mInitialLoading.setVisibility(View.GONE);
		// The reply to an approve request is not parsed; clearing mAction before reloading lets
		// the reload's own reply take the member branch.
		if(mAction != null && mAction.equals("Approve")){
			mAction = null;
			onReload(true);
		} else if(result.equals("1")) {
	        JSONObject sggSummaryData;
			try {
				if(response.has("sginfo")){
					sggSummaryData = response.getJSONObject("sginfo");
					AppData.setActiveCommunity(sggSummaryData);
				}
				// The placeholder is added only to an empty list, so it stays at index 0 and later
				// pages append after the existing rows.
				if(mDataList.isEmpty()) mDataList.add(mDummyObjectJSON);
				JSONArray  sggUpdateDetailsArray = response.getJSONArray("members");
				for(int count = 0; count < sggUpdateDetailsArray.length(); count++) 
				{
					JSONObject anEntry = sggUpdateDetailsArray.getJSONObject(count);
					mDataList.add(anEntry);
				}
				// If the first Pending page returns [], the list holds only the placeholder (size
				// 1). The data is flagged as changed and the screen closes.
				if(mTeamWithStatus.equals("Pending") && mDataList.size() == 1 &&
						sggUpdateDetailsArray.length() == 0) {
					OyeUtils.showInfo("No pending-requests");
					AppData.setDataChanged(true);
					mActivity.finish();
					return;
				}
			} catch (JSONException e) {
				// On a parse failure the method returns without refreshing the adapter or
				// advancing the page.
				OyeUtils.showInfo(OyeConstants.CMD_PARSE_NOK_MESG);
				Log.e("PMsA:cmdResponse: ",""+e.getMessage());
				return;
			} 
			mListAdapter.notifyDataSetChanged();
			// The pager advances only after a page has been added.
			mCmdHandler.setNextPage();
			// The scroll-to-top request is used once and then cleared.
			if(mScrollToTop) {
			mListView.setSelectionFromTop(0, 0);
			mScrollToTop = false;
			}
		}
	}
	
	@Override
	public void cmdResponseError(Integer responseCode){
		mProgressBar.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
		mInitialLoading.setVisibility(View.GONE);
		super.cmdResponseError(responseCode);
		// A failed approve still reloads, so the list reflects whatever the server applied.
		if(mAction != null && mAction.equals("Approve")){
			mAction = null;
			onReload(true);
		}
	}
	
	@Override
	public void onListItemClick(ListView listview, View view, 
			int position, long id){
		super.onListItemClick(listview, view, position, id);
		// Position 0 is the placeholder row; later list positions match mDataList indexes because
		// the footer follows the data.
		if(position < 1) return;
		JSONObject member = mDataList.get(position);
		String memberId = member.optString("id");
		// The member id is stored in shared data before the next screen opens.
		OyeSharedData.save(OyeSharedData.USER_DATA_PENDING_GUP_ID, memberId);
		Intent manageMemberActivity = new Intent(mActivity, 
				ManageMemberActivity.class);
		manageMemberActivity.putExtra("profile", member.toString());
		// REORDER_TO_FRONT brings a running ManageMemberActivity forward rather than stacking
		// another.
		manageMemberActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(manageMemberActivity);
	}
	@Override
	public void actionSearch(View view){
		OyeUtils.hideKeyBoard(mActivity);
		String nameSearch = mSearchTextView.getText().toString();
		mSearchName = nameSearch.trim();
		// Input such as " a " trims to "a", length 1, which clears the filter and returns without
		// reloading.
		if(mSearchName == null || mSearchName.length() < 2) {
			mSearchName = null;
			return;
		} else {
			mButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			onReload(true);
		}
	}
	public void onApproveMembers() {
		Log.v("PMsA: onApproveMembers","IN");
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	    // A size of 1 or less means only the placeholder is present.
	    if(mDataList.size() <= 1 ) {
	    	OyeUtils.showInfo("Not Found! Please refresh..");
	        return;
	    }
	    String gupIds = "";
	    int count = mDataList.size();
	    // Index 0 is skipped and at most indexes 1 through 10 are read, so one request covers up
	    // to ten members. Non-empty ids are joined as "a,b,c".
	    for( int j = 1; j < count && j < 11;j++) {
	    	JSONObject gupInfo = mDataList.get(j);
	    	String gupId = gupInfo.optString("id");
	    	if(gupId != null && gupId.length() > 0) {
	    		if(gupIds.length() < 1) {
		    		gupIds = gupId;
		    	} else {
		    		gupIds += ","+gupId;
		    	}
	    	}
	    }
	    if(gupIds.length() < 1) {
	    	OyeUtils.showInfo("Not Found! Please refresh..");
	        return;
	    }
	    nameValuePairs.add(new BasicNameValuePair("gupIds", gupIds));
	       Log.v("PMsA: onApproveMembers",gupIds);
	    // mAction is set before sending, so cmdResponse and cmdResponseError know to reload.
	    mAction = "Approve";
	    String url = null;
		// This request shows the handler's own progress, unlike loadData, which passes false.
		mCmdHandler.showProgress(true);
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS_APPROVE, url , nameValuePairs, this);
	}
	@Override
	public void onPause() {
	 	super.onPause();
		Log.v("PMsA: ","onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.v("PMsA: ","onStop");
	}

	@Override
	public void onDestroy() {
		OyeUtils.unbindReferences(mActivity, R.layout.activity_team_members);
		Log.v("PMsA: ","onDestroy");
		// The adapter is released and both list references are dropped before the superclass tears
		// down.
		if(mListAdapter != null) {
			mListAdapter.onDestroy();
			mListAdapter = null;
		}
		mListView = null;
		super.onDestroy();
	}
}
