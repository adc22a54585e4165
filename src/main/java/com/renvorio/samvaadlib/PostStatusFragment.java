/*
 * Fragment for writing a status update with an optional photo, choosing the audience rank and
 * state, and posting it through the shared command handler. Both spinners report to
 * onItemSelected, which fills mMemberType and mZone. A gallery result shows a thumbnail of the
 * image held by mImageUploader. The send menu item calls actionPostStatus, which checks the input,
 * builds the form fields and hands them to mCmdHandler; the reply comes back in cmdResponse.
 * Unsent text is stored as a draft for the current group on every onPause and put back on onStart.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostStatusFragment extends OyeFragmentList implements AdapterView.OnItemSelectedListener {

	 /**
	  * Time of the last accepted send tap, in elapsedRealtime milliseconds. It starts at 0, so the
	  * first tap passes once the device has been up for more than 3 seconds.
	  */
	 private long			mLastClickTime = 0;
	 private EditText 		mPostEditText;
	 private ImageView 		mImageView;
	 private LinearLayout 	mImageLL;
	 /**
	  * Spinner labels set by onItemSelected or onNothingSelected. They stay null until a spinner
	  * reports a selection.
	  */
	 private String 		mMemberType;
	 private String 		mZone;
	 /**
	  * Seconds since the epoch, taken once when the fragment is created (12,345 ms gives 12).
	  * Every send attempt from this instance carries the same value as timeTag.
	  */
	 private long			mScreenTimeTag=0;
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("PSF", "onCreate");
        // Without this flag onCreateOptionsMenu is never called, and the send icon would not
        // appear.
        setHasOptionsMenu(true);
        mScreenTimeTag = System.currentTimeMillis()/1000;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("PSF: ", "onCreateView");
        View view = inflater.inflate(R.layout.activity_post_status, container, false);
        mPostEditText = (EditText)view.findViewById(R.id.post_edittext);
        mImageView = (ImageView)view.findViewById(R.id.id_image);
        mImageLL = (LinearLayout) view.findViewById(R.id.id_image_ll);
        
        // One listener serves both spinners, and onItemSelected tells them apart by view id.
        // Setting an adapter makes the spinner report its first item, so mZone and mMemberType
        // normally get a value without user action.
        Spinner stateNameSpinner = (Spinner) view.findViewById(R.id.post_spinner_states);
        stateNameSpinner.setOnItemSelectedListener(this);
        List<String> stateNameList = AppData.getNewStateList();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String> (
                    mActivity,
                    android.R.layout.simple_spinner_item, 
                    stateNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateNameSpinner.setAdapter(spinnerArrayAdapter);
        
        Spinner memberTypeSpinner = (Spinner) view.findViewById(R.id.post_spinner_membertype);
        memberTypeSpinner.setOnItemSelectedListener(this);
        List<String> memberTypeList = AppData.getNewMemberTypeList();
        ArrayAdapter<String> memberArrayAdapter = new ArrayAdapter<String> (
                    mActivity,
                    android.R.layout.simple_spinner_item, 
                    memberTypeList);
        memberArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        memberTypeSpinner.setAdapter(memberArrayAdapter);

        return view;
	}
	
	@Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the host activity or other fragments added, so only this
        // screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_post_status, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retVal;
    	int itemId = item.getItemId();
    	if (itemId == R.id.menu_send_icon) {
    		// The view argument is passed as null because actionPostStatus never reads it.
    		this.actionPostStatus(null);
    		retVal = true;
    	} else {
    		retVal = super.onOptionsItemSelected(item);
    	}
    	return retVal;
    }
	 
    
    public void actionRotateImage(View view) {
    	if (mImageUploader != null) {
    		mImageUploader.RotateImage();
    		// The thumbnail is rebuilt after rotating so it matches the new orientation. It is
    		// scaled to a width of 100.
    		mImageView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(100));
    		mImageView.invalidate();
    	}
    }

    
    public void actionRemoveImage(View view) {
    	if (mImageUploader != null) {
    		// The uploader object stays in place, so a later gallery pick can fill it again. Only
    		// the preview container and the thumbnail are hidden.
    		mImageUploader.clearImageBitmap();
    		mImageLL.setVisibility(View.GONE);
    		mImageView.setVisibility(View.GONE);
    	}
    }

    
	public void actionPostStatus(View view) {
		// Ignore repeated taps within 3 seconds
		long currentTime = SystemClock.elapsedRealtime();
		// Worked example: with a previous tap at 8,000 ms, a tap at 10,000 ms (a gap of 2,000) is
		// dropped, and a tap at 11,500 ms (a gap of 3,500) goes on.
		if (currentTime - mLastClickTime < 3000) {
			Log.e("PSA", "Double tap");
			return;
		}
		// The time is stored before validation, so an attempt rejected as too short also starts a
		// new 3-second window.
		mLastClickTime = currentTime;
		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		String statusString = mPostEditText.getText().toString().trim();
    	if (statusString == null) {
    		statusString = "";
    	}
    	boolean hasValidPhoto = false;
    	if (mImageUploader != null) {
    		// A null return means there is no photo. Otherwise the encoded image is sent in the
    		// form field "image".
    		String base64Image = mImageUploader.getImageAsBase64String();
    		if (base64Image != null) {
    			params.add(new BasicNameValuePair("image", base64Image));
    			hasValidPhoto = true;
    		}
    	}
    	// A post needs text or a photo. Text that is only whitespace was trimmed to "" and counts
    	// as empty.
    	if ( !hasValidPhoto  && (statusString == null || statusString.equals("")) ){
			Toast.makeText(mActivity, "Too short to post", Toast.LENGTH_LONG).show();
			return;
		}
    	OyeUtils.hideKeyBoard(mActivity);

    	// The context, contextId and verb come from the shared PostInfo, not from this screen.
    	AppData.PostInfo postInfo = AppData.PostInfo.getPostInfo();
        params.add(new BasicNameValuePair("timeTag", String.valueOf(mScreenTimeTag)));    	
		// These fields are sent on every post. The empty ones keep the form shape the server
		// expects.
		params.add(new BasicNameValuePair("StatusStreamForm[circleNames]", ""));
		params.add(new BasicNameValuePair("StatusStreamForm[contextId]", postInfo.contextId));
		params.add(new BasicNameValuePair("StatusStreamForm[context]", postInfo.context));
		params.add(new BasicNameValuePair("StatusStreamForm[status]", statusString));
		params.add(new BasicNameValuePair("StatusStreamForm[verb]", postInfo.verb));
		params.add(new BasicNameValuePair("StatusStreamForm[message][title]", ""));
		params.add(new BasicNameValuePair("StatusStreamForm[message][link]", ""));
		params.add(new BasicNameValuePair("StatusStreamForm[message][image]", ""));
		params.add(new BasicNameValuePair("StatusStreamForm[message][description]", ""));
		params.add(new BasicNameValuePair("StatusStreamForm[photos]", ""));
		params.add(new BasicNameValuePair("circle", ""));
		// The member-type label is turned into a rank code before sending.
		params.add(new BasicNameValuePair("StatusStreamForm[superTo]", AppData.getCodeForMemberRank(mMemberType)));
		// The all-states label is sent as "all", and any other label is sent as it is. An mZone of
		// "all" from onNothingSelected therefore also reaches the server as "all".
		if (mZone.equals(OyeConstants.TEXT_ALL_STATES)) {
			params.add(new BasicNameValuePair("StatusStreamForm[superState]", "all"));
		} else {
			params.add(new BasicNameValuePair("StatusStreamForm[superState]", mZone));
		}
		String linkURL = null;
		if (hasValidPhoto) {
			// A photo post puts the handler in upload mode; a text-only post gets the extended
			// timeout instead.
			mCmdHandler.setForPhotoUpload();
		} else {
			mCmdHandler.setExtendedTimeOut(true);
		}
		mCmdHandler.setDefaultMessage(OyeConstants.CMD_POSTSTATUS_NOK_MESG);
		mCmdHandler.showProgress("Posting update..");
		// linkURL is null for this command. Passing this makes the reply arrive in cmdResponse or
		// cmdResponseError.
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTSTATUS, linkURL, params, this);
		// The time is stamped again after dispatch, so the 3-second guard counts from when the
		// request went out.
		mLastClickTime = SystemClock.elapsedRealtime();
	}
	
	
	
	@Override
	public void cmdResponse(JSONObject json, String result) {
		// Only result "1" counts as success. The text is cleared before finish() so that
		// savePostText, which runs from onPause, finds nothing to store as a draft.
		if (result.equals("1")) {
			mPostEditText.setText("");
			AppData.setDataChanged(true);
			mActivity.finish();
		}
	}
	
	
	@Override
	public void cmdResponseError(Integer responseCode) {
		// Error handling is left wholly to the base fragment. The text stays in the box for a
		// retry.
		super.cmdResponseError(responseCode);
	}
	
	
	@Override 
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.post_spinner_states) {
			mZone = parent.getItemAtPosition(pos).toString();
		} else if (spinner.getId() == R.id.post_spinner_membertype) {
			mMemberType = parent.getItemAtPosition(pos).toString();
		}
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.post_spinner_states) {
			// When nothing is selected, the literal "all" is stored instead of a spinner label.
			mZone = "all";
		} else if (spinner.getId() == R.id.post_spinner_membertype) {
			mMemberType = "all";
		}
	}


	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, and the check below relies on mImageUploader already holding the
		// picked bitmap. Request codes other than the gallery pick are handled only by super.
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OyeConstants.PICK_IMAGE_FROM_GALLARY:
                if(resultCode == Activity.RESULT_OK) {
    				if (mImageUploader != null && mImageUploader.isBitmapAvailable()) {
    					// mImageView is null if the view has not been created. In that case no
    					// preview is shown, even though a bitmap is available.
    					if (mImageView != null) { 
    						mImageView.setImageBitmap(mImageUploader.getScaledBitmapForWidth(100));
    						mImageLL.setVisibility(View.VISIBLE);
    						mImageView.setVisibility(View.VISIBLE);
    					}					
    				} else {
    					Log.v("PSA", "onActivityResult - bitmap is NULL");
    				}
                }
        }
    }

	
	@Override
	public boolean onBackPressed() {
		// The text is trimmed, so whitespace alone does not trigger the discard prompt.
		String statusString = mPostEditText.getText().toString().trim();
		if (statusString != null && statusString.length() > 0) {
			showDiscardAlert();
		} else {
			if (mImageUploader != null && mImageUploader.isBitmapAvailable()) {
				showDiscardAlert();
			} else {
				mActivity.finish();
			}
		}
		// Each branch returns true, so the back press is always handled here, whether a prompt is
		// shown or the screen finishes at once.
		return true;
	}
	

	
	private void showDiscardAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Because the dialog cannot be cancelled, only the buttons close it. Cancel leaves the
		// text and photo untouched.
		builder.setMessage("Are you sure you want to discard this post?")
			   .setCancelable(false)
			   .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // The text is cleared before finish for the same reason as in cmdResponse.
					   mPostEditText.setText("");
					   mActivity.finish();
				   }
			   })
			   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				   }
			   });
      		AlertDialog alert = builder.create();
      		alert.show();
	}
	
    
	// Keeps the unsent text as a draft for the active group
	private void savePostText() {
		// Drafts are keyed by the stored group id. With no id, nothing is saved.
		String sgId = OyeSharedData.read(OyeSharedData.USER_DATA_SGID);
        if (sgId != null && sgId.length() >= 1) {
        	String theText = mPostEditText.getText().toString().trim();
        	// At least 2 characters are needed after trimming to store a draft, although
        	// loadPostText restores a draft of 1 character.
        	if (theText != null && theText.length() >= 2) {
        		UserDynamicData.pushInputText(UserDynamicData.InputTextType_UPDATE, sgId, theText);
        	}
        }
    } 

	
	private void loadPostText() {
		// Returns quietly if the view has not been inflated yet.
		if (mPostEditText != null) {
			String sgId = OyeSharedData.read(OyeSharedData.USER_DATA_SGID);
	        if (sgId != null && sgId.length() >= 1) {
	        	String theText = UserDynamicData.pullInputText(UserDynamicData.InputTextType_UPDATE, sgId);
	        	if (theText != null && theText.length() >= 1) {
	        		// The stored draft replaces whatever is currently in the box, on every
	        		// onStart.
	        		mPostEditText.setText(theText);
	        	}
	        }
		}
	}
	

	@Override
	public void onStart() {
		super.onStart();
		loadPostText();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		savePostText();
		Log.v("PSA: ", "onPause");
	}

	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("PSA: ", "onStop");
	}

	
	@Override
	public void onDestroy() { 
		// Views are unbound and the list adapter is released before super.onDestroy runs last.
		OyeUtils.unbindReferences(mActivity, R.layout.activity_post_status);
		Log.v("PSA: ", "onDestroy");
		if (mListAdapter != null) {
			mListAdapter.onDestroy();
			mListAdapter = null;
		}
		mListView = null;
		super.onDestroy();
	}


}
