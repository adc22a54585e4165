/*
 * Shows one community's details with a single action button whose label and tag depend on sign-in
 * and on the membership status in the server reply. loadData requests CMD_SG_GROUP with this
 * fragment as callback, and cmdResponse or cmdResponseError then switches among three views: the
 * loading layout, the details, and the info text. On success updateUI fills the details and stores
 * the group through AppData. actionGroup reads back the tag that updateUI set to choose among
 * login, joining, a rejoin request and leaving for the updates screen. mWomenOnly is written by
 * updateUI and read by actionGroup, so the join check uses the last group rendered.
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
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperGroupFragment extends OyeFragmentList {
	
	/**
	 * Set from the last group rendered by updateUI; it stays false until a successful reply has
	 * been shown.
	 */
	private boolean   mWomenOnly = false;
	private LinearLayout  mInitialLoading;
	private LinearLayout  mView;
	private TextView      mInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SGF", "onCreate");
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		Log.v("SGF: ", "onCreateView");
		View view = inflater.inflate(R.layout.activity_super_group, container, false);
	    
	    mInitialLoading = (LinearLayout)view.findViewById(R.id.id_progressbar_view);
	    mView           = (LinearLayout)view.findViewById(R.id.id_fullview);
	    mInfo           = (TextView)view.findViewById(R.id.id_info);
	    // This text is hidden when a request starts and shown again by cmdResponse or
	    // cmdResponseError on failure.
	    mInfo.setText("Refresh to load Community Info..");
	    return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onNewIntentOrCreate() {
		// Passes true to the base class onReload on every new intent or creation.
		onReload(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items already in the menu, so only this fragment's menu remains.
		menu.clear();
		inflater.inflate(R.menu.menu_super_group, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	 }

	@Override 
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void updateUI(JSONObject theGroup) {
		
		// The group is stored as the active community before any view is touched.
		AppData.setActiveCommunity(theGroup);
		
		TextView name     = (TextView) mView.findViewById(R.id.group_name);
		TextView category = (TextView) mView.findViewById(R.id.group_category);
		TextView members  = (TextView) mView.findViewById(R.id.group_members);
        TextView status   = (TextView) mView.findViewById(R.id.group_member_status);
        TextView purpose  = (TextView) mView.findViewById(R.id.purpose_description);
        TextView details  = (TextView) mView.findViewById(R.id.details_description);
        
        // A missing womenOnly key reads as false.
        mWomenOnly = theGroup.optBoolean("womenOnly");
        
        name.setText(theGroup.optString("name"));
		category.setText(theGroup.optString("category"));
		// optString gives an empty string for a missing key, so the label then reads just
		// "Members: ".
		members.setText("Members: " + theGroup.optString("members"));
		purpose.setText(theGroup.optString("headline"));
		details.setText(theGroup.optString("details"));
		
    	Button joinButton = (Button) mView.findViewById(R.id.btn_join);
    	// The button is made visible on every render because the final branch below hides it, and
    	// a previous render may have left it gone.
    	joinButton.setVisibility(View.VISIBLE);
    	String memberStatus = theGroup.optString("status");
    	// Sign-in is checked before status, so a signed-out user always gets the login label
    	// tagged Join; actionGroup sends such a user to login before it reads the tag.
    	if (!AppData.isSignedIn()) {
    		joinButton.setText("Login to Samvaad");
    		joinButton.setTag("Join");
    		status.setVisibility(View.GONE);
    	} else if (memberStatus.equals("Join")) {
    		joinButton.setText("Join Now");
    		joinButton.setTag("Join");
    		status.setVisibility(View.GONE);
    	} else if (memberStatus.equals("Left")) {
    		joinButton.setText("Send Request to Rejoin");
    		joinButton.setTag("Left");
    		status.setVisibility(View.GONE);
    	} else if (memberStatus.equals("Active")) {
    		joinButton.setText("Continue..");
    		joinButton.setTag("Active");
    		status.setText("Membership Status: Active");
    		status.setVisibility(View.VISIBLE);
    	} else if (memberStatus.equals("Pending")) {
    		joinButton.setText("Continue..");
    		joinButton.setTag("Pending");
    		status.setText("Membership Approval Pending");
    		status.setVisibility(View.VISIBLE);
    	} else {
    		String displayStatus;
    		// Any status other than the four above, including a missing key, hides the button, so
    		// actionGroup cannot be triggered from this state.
    		if (memberStatus.equals("Blocked"))
    			displayStatus = "Membership has been Suspended";
    		else
    			displayStatus = "Membership status ?";
    		
    		joinButton.setVisibility(View.GONE);
    		status.setVisibility(View.VISIBLE);
    		status.setText(displayStatus);    		 		
    	}
    	
    	NetworkImageView userImageView = (NetworkImageView) mView.findViewById(R.id.group_img); 
		userImageView.setDefaultImageResId(R.drawable.loading_square);
		userImageView.setErrorImageResId(R.drawable.no_photo);
		// Without picURL the view keeps its default loading image.
		if (theGroup.has("picURL")) {
			String userImageURL = theGroup.optString("picURL");
			mCmdHandler.loadImage(userImageURL, userImageView);
		}    	
	}

	protected void loadData() {
		// Passes false to showProgress and relies on this screen's own loading layout instead.
		mCmdHandler.showProgress(false);
		// The views switch to loading only when getJSONObject returns true; on false they stay as
		// they were.
		if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUP, null, this)) {
			mInitialLoading.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
			mInfo.setVisibility(View.GONE);
		}
		// The base loadData runs whether or not the request was issued.
		super.loadData();
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		// Either outcome ends the loading state.
		mInitialLoading.setVisibility(View.GONE);
		if (!result.equals("1")) {
			mInfo.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
			// Only action rejoin triggers the toast; the -1 default keeps a missing key from
			// matching.
			String action = response.optString("action", "-1");
			if (action.equals("rejoin")) {
				OyeUtils.showInfoLong("Request Sent");
			}		
			try {
				// getJSONObject throws when group is missing or not an object, and that ends in
				// the parse-error toast and log.
				JSONObject theGroup = response.getJSONObject("group");
				updateUI(theGroup);
				// AppData is notified only after the views have been filled.
				AppData.onSuperGroupInfoUpdated(theGroup);
			} catch (JSONException e) {
				OyeUtils.showInfoLong(OyeConstants.CMD_PARSE_NOK_MESG);
				Log.e("SGA:cmdResponse: ", ""+e.getMessage());
				return;
			}
		}
	}
	
	@Override
	public void cmdResponseError(Integer code)
	{
		mInitialLoading.setVisibility(View.GONE);
		mView.setVisibility(View.GONE);
		mInfo.setVisibility(View.VISIBLE);
		// The local views are switched before the base class handles the error code.
		super.cmdResponseError(code);
	}
	    
	public void actionGroup(View view) {
    	
		// Signed-out users always go to login, whatever tag the button holds.
		if (!AppData.isSignedIn()) {
			SamvaadLibActivities.startLoginActivity(mActivity);
			return;
		}

		String type = (String) view.getTag();
        
		// Tags are compared with ==, which matches here because updateUI sets them from string
		// literals and Java interns identical literals; a tag built at run time would not match.
		if (type == "Join") {
			// On a women-only group, only members for whom isFemaleMember is true reach the join
			// screen.
			if (mWomenOnly && !AppData.isFemaleMember()) {
				OyeUtils.showInfoLong("Ops! it's a Men-Free Zone." );
				return;
			}
			SamvaadLibActivities.startJoinSuperGroupActivity(mActivity);
		} else if (type == "Left") {
			// This uses the same CMD_SG_GROUP as loadData, with a rejoin path. The reply re-renders
			// this screen through cmdResponse.
			String datav  = "/rejoin/1";
			// Unlike loadData, this request asks the handler to show its progress indicator.
			mCmdHandler.showProgress(true);
			mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUP, datav, SuperGroupFragment.this);
		} else if ((type == "Active") || (type == "Pending")) {
			
			// Brand parents go to the super group updates and others go to the brand home on its
			// posts tab; in both cases this activity then finishes.
			if (AppBrandData.isBrandParent()) {
				OyeFragmentBaseActivity.onGetSuperGroupUpdates(mActivity);
			} else {
				AppBrandData.showBrandHome(mActivity, "posts");
			}

			mActivity.finish();			
		}
	}
		  
	@Override
	public void onPause() {
		super.onPause();
		Log.v("SGA: ", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("SGA: ", "onStop");
	}
	
	@Override
	public void onDestroy() {
        // Unbinding and releasing the list references inherited from the base class happen before
        // super.onDestroy.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_group);
		Log.v("SGA: ", "onDestroy");
		if (mListAdapter != null)
			mListAdapter.onDestroy();
		mListAdapter = null;
		mListView    = null;
		super.onDestroy();
	}
}
