/*
 * Lists communities from a saved file and asks the server for fresh data when that copy is at
 * least 30 minutes old or a reload is forced. loadData sends CMD_SG_GROUPS, and cmdResponse strips
 * the profile and guide sections from the reply, saves the rest through AppData, then refills
 * mDataList from the file so the rows show the saved copy. The saved guide drives a footer button
 * that showGuidelines displays unless the user has already read that guide id. The options menu
 * switches between two menus as sign-in state changes, and tapping a row saves its id before
 * opening either the updates screen or the community details.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperGroupsFragment extends OyeFragmentList {
	
  	public final String TAG = getClass().getSimpleName();

	private LinearLayout  mGuideFooter;
	private Button        mGuideTitle;
	private String        mGuideId;
	/**
	 * True while the menu for signed-out users is loaded.
	 */
	private boolean       mMenuExternal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SGsF", "onCreate");
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		Log.v("SGsF: ", "onCreateView");
		View view = inflater.inflate(R.layout.activity_super_groups, container, false);
		
	    mListView = (ListView)view.findViewById(android.R.id.list);

	    // The adapter shares mDataList, so refilling the list and then calling
	    // notifyDataSetChanged updates the rows.
	    mListAdapter = new SuperGroupsListAdaptor(this, R.layout.super_group_row, mDataList, mCommonViews);
	    mListView.setAdapter(mListAdapter);
	    
	    mGuideFooter = (LinearLayout)view.findViewById(R.id.id_guide);
	    mGuideTitle  = (Button)view.findViewById(R.id.id_guide_btn);
	    mGuideId     = null;	    	    
	    return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("SGF: "+mFragmentId, "onActivityCreated");		
		super.onActivityCreated(savedInstanceState);
		// The first load starts only after the activity exists, because onNewIntentOrCreate is
		// called here.
		onNewIntentOrCreate();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Starts from false, so a signed-in user keeps the menu the activity inflated.
		mMenuExternal = false;
	    super.onCreateOptionsMenu(menu, inflater);
	 }

	@Override 
	public void onPrepareOptionsMenu(Menu menu) {
		// The flag records which menu is loaded, so the menu is cleared and re-inflated only when
		// sign-in state differs from it.
		if (AppData.isSignedIn()) {
			if (mMenuExternal) {
				mMenuExternal = false;
				menu.clear();
				mActivity.getMenuInflater().inflate(R.menu.menu_super_groups, menu);			
			}		
		} else {
    		if (mMenuExternal == false) {
				mMenuExternal = true;
				menu.clear();
				mActivity.getMenuInflater().inflate(R.menu.menu_external_1, menu);			
    		}
		}
		super.onPrepareOptionsMenu(menu);		
	}

	String getDataFilename() {
		return OyeConstants.FILE_SG_DATA;
	}

	String getDataListName() {
		return "groups";
	}

	public void showGuidelines()
	{
		// The footer is hidden first, so any early return or exception below leaves it hidden.
		hideFooterButton();
		
		JSONObject guidelines = OyeUtils.readFromFile(OyeConstants.FILE_SG_GUIDELINES);
		try {
			// getString throws when guideId is missing, and the footer then stays hidden.
			mGuideId = guidelines.getString("guideId");
			// Unless option is show, a guide whose id equals the one saved under
			// USER_DATA_GUIDE_ID is skipped; with show it appears every time.
			if (!guidelines.optString("option").equals("show")) {
				String read = OyeSharedData.read(OyeSharedData.USER_DATA_GUIDE_ID);
				if (read.equals(mGuideId)) {
					Log.v("showGuidelines", "user has read" );
					return;
				}
			}
			String btn1Title = guidelines.optString("btn1Title");
			// An empty title keeps the button's text from the layout.
			if (btn1Title != null && btn1Title.length() > 0) {
				mGuideTitle.setText(btn1Title);
			}
			showFooterButton();						
		} catch (JSONException e) {
			Log.e("SGsF:showGuidelines: ", ""+e.getMessage());
		}
	}
	
	void hideFooterButton()
	{
		mListView.setPadding(0, 4, 0, 0);
	    mGuideFooter.setVisibility(View.GONE);		
	}
	
	void showFooterButton()
	{
		// setPadding takes pixels, and the extra bottom space is added only while the footer is
		// visible.
		mListView.setPadding(0, 4, 0, 60);
	    mGuideFooter.setVisibility(View.VISIBLE);		
	}
	
	protected void loadData() {
		Log.v("SGsF", "loadData");
		if (!mForceReload) {
			Log.v("SGsF", "loadData mForceReload=false");
			if (loadFromFile()) {
				// saved data younger than 30 minutes is shown without a reload
				JSONObject  fileData = OyeUtils.readFromFile(getDataFilename());																				
				// Times in minutes. A missing key counts as 0.
				long		cm  = System.currentTimeMillis() / 60000;
				long        mlu = fileData.optLong("minutesLastUpdated", 0);
				Log.v("SGsF", "cm="+cm+" mlp="+mlu);
				// Saved at minute 1000, the file is still used at minute 1029 (1030 > 1029); at
				// minute 1030 the request is sent.
				if (mlu + 30 > cm)									
					return;
			}
		}
		Log.v("SGsF", "loadData forced / time");
		String datav = null;
		// The progress indicator appears only when there are no rows yet.
		mCmdHandler.showProgress(mDataList.size() == 0);
		mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUPS, datav, SuperGroupsFragment.this);
		super.loadData();
	}
	
	@Override
	public void cmdResponse(JSONObject response, String result) {
		if (!result.equals("1")) {
			// On failure the rows are refilled from the saved file instead.
			loadFromFile(); // just show what's there
			return;
		}

		try {
			if (response.has("profile")) {
				AppData.setMyProfileFromResponse(response);			
				// The profile and guide sections are removed before the save, so they are not
				// stored with the groups.
				response.remove("profile");
			}
			if (response.has("guide")) {
				JSONObject guidelines = response.getJSONObject("guide");
				OyeUtils.writeToFile(OyeConstants.FILE_SG_GUIDELINES, guidelines);
				response.remove("guide");
			}
			AppData.saveSuperGroupsInfo(response);
			
			showGuidelines();
			// The saved answer replaces the rows shown
			mDataList.clear();
			loadFromFile();
		} catch (JSONException e) {
			// The adapter is refreshed even on a parse error, because mDataList may already have
			// been cleared.
			mListAdapter.notifyDataSetChanged();
			showToast(OyeConstants.CMD_PARSE_NOK_MESG);
			Log.e("SGsF:cmdResponse: ", ""+e.getMessage());
			return;
		}
		mListAdapter.notifyDataSetChanged();

		// The scroll request is consumed once, so later replies keep the current position.
		if (mScrollToTop) {
			mListView.setSelectionFromTop(0, 0);
			mScrollToTop = false;			
		}
		
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The guard skips a position that no longer exists in mDataList.
		if (mDataList.size() > position) {
			JSONObject theGroup = mDataList.get(position);
			
			String groupId = theGroup.optString("id");
			// The same id is saved under both keys.
			OyeSharedData.save(OyeSharedData.USER_DATA_SGID, groupId);
			OyeSharedData.save(OyeSharedData.USER_DATA_SGID_DETAIL, groupId);
						
			// Signed-out users always see the community details, whatever the row's status.
			if (!AppData.isSignedIn())
				SamvaadLibActivities.startSuperGroupActivity(mActivity);
			else {
				String memberStatus = theGroup.optString("status");
				if (memberStatus.equals("Active") || memberStatus.equals("Pending")) {
					SamvaadLibActivities.startBrandUpdatesActivity(mActivity);
				} else {
					SamvaadLibActivities.startSuperGroupActivity(mActivity);
				}
			}
		}
	}
	 
	@Override
	public void onStart() {
		// mOnRestart is set by onStop or onDestroyView, so the guidelines are checked again when
		// the fragment returns.
		if (mOnRestart) {
			showGuidelines();		
		}
		super.onStart();
	}
	
	@Override
	public void onRestart() {	
		JSONObject pData  = OyeUtils.readFromFile(getDataFilename());
		long minutesLastUpdated = pData.optLong("minutesLastUpdated", 0);
		long cm  = System.currentTimeMillis() / 60000;
		Log.v("SGsF", "minutes: " + cm + " minutesLastUpdated: "+minutesLastUpdated);
		// A gap of more than 30 minutes marks the data as changed.
		if (cm > minutesLastUpdated + 30) {
			Log.v("SGsF", "RELOAD");
			AppData.setDataChanged(true);
		}
		super.onRestart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.v("SGsF: ", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("SGsF: ", "onStop");		
		// More than one row, not just a non-empty list, is required to set the flag.
		if (mDataList.size() > 1)
			mOnRestart = true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("SGsF: "+mFragmentId, "onDestroyView");		
		if (mDataList.size() > 1)
			mOnRestart = true;
	}
	
	@Override
	public void onDestroy() {
        // Layout references and the adapter are released before super.onDestroy.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_groups);
		Log.v("SGsF: ", "onDestroy");
		if (mListAdapter != null)
			mListAdapter.onDestroy();
		mListAdapter = null;
		mListView    = null;
		super.onDestroy();
	}
}
