/*
 * Shows the signed-in user's first name, last name, birthday and gender in an editable form, and
 * posts changes to the server as a profile-info command. onCreateView inflates the layout, wires
 * the update, date-picker and gender listeners, loads the cached profile from AppData and fills
 * the fields through updateUI. actionUpdateInfo checks the form and sends it through the
 * OyeCmdHandler made in onCreate, with this fragment as the response handler. cmdResponse then
 * stores the returned profile back in AppData and refills the form, or shows the error in the
 * title view. mProfile and mGender are shared by the listeners, the form and the reply handling.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileInfoFragment extends Fragment implements OyeCmdResponseHandler {
	FragmentActivity 		mActivity;
	
	private TextView 		mTitleView     = null;
	private EditText 		mFirstNameView = null;
	private EditText 		mLastNameView  = null;
	private TextView 		mBirthdayView  = null;
	private RadioButton		mRadioMaleView    = null;
	private RadioButton		mRadioFemaleView  = null;
	
	OyeCmdHandler 	mCmdHandler;
	/**
	 * Holds "Male" or "Female" once a choice is made, the only two values actionUpdateInfo
	 * accepts; it can keep the raw profile text when that matches neither.
	 */
	private String	mGender;
	/**
	 * Profile JSON last taken from AppData or returned by the server; when null or empty, updateUI
	 * leaves the form as it is.
	 */
	private JSONObject	mProfile;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("EPIF", "onCreate");	
		mActivity = getActivity();
		// The handler is built from the host activity, so it is made here once the fragment is
		// attached and is reused for every update.
		mCmdHandler = new OyeCmdHandler(mActivity);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View    editView;
    	editView = inflater.inflate(R.layout.fragment_edit_profile_info, container, false);
    	
    	Button mButton = (Button)editView.findViewById(R.id.id_updateInfo);
    	mButton.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View view) {
    			actionUpdateInfo(view);
    		}});	
    	
    	Button mDatePicker = (Button)editView.findViewById(R.id.id_datePicker);
    	mDatePicker.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View view) {
            // With a loaded profile, a registration record that has no birthday yet gets the
            // profile's birthday before the picker opens.
            if(null == mProfile || mProfile.length() <= 0) {
            }
            else {    	    	
    	    	AppData.UserRegistrationInfo user = AppData.getUserRegistrationInfo();
    	    	if(null != user ) {
    	    		Log.v("EPA-DP", "user not null");
    	    		if(null == user.birthday || user.birthday.length() < 1)
    	    		{
    		        	user.birthday = mProfile.optString("birthday");
    		    		Log.v("EPA-DP", "user.birthday: " + user.birthday);
    	    		}
    	    	}
            }

			// Show the date picker dialog bound to the birthday field
			DatePickerFragment firstFragment = new DatePickerFragment();
			firstFragment.show(mActivity.getSupportFragmentManager(), "datePicker");
			// The picker gets the birthday view, and actionUpdateInfo reads the birthday back from
			// that same view when sending.
			firstFragment.attachTextView(mBirthdayView);    		
    		}});		
    	
    	// OnClickListener for the gender radio buttons
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				// Is the view now checked?
				boolean checked = ((RadioButton) view).isChecked();

				// Check which radio button was clicked
				if(checked) {
					int viewId = view.getId();
					if (viewId == R.id.id_radioMale) {
						mGender = "Male";
					} else if (viewId == R.id.id_radioFemale) {
						mGender = "Female";
					}
				}
			}
		};

    	mTitleView     = (TextView)editView.findViewById(R.id.id_title);
    	mFirstNameView = (EditText)editView.findViewById(R.id.id_firstname);
    	mLastNameView  = (EditText)editView.findViewById(R.id.id_lastname);
    	mBirthdayView  = (TextView)editView.findViewById(R.id.id_birthday);
    	mRadioMaleView    = (RadioButton)editView.findViewById(R.id.id_radioMale);
    	mRadioFemaleView  = (RadioButton)editView.findViewById(R.id.id_radioFemale);
    	

    	// Both buttons share one listener, which tells them apart by id.
    	mRadioFemaleView.setOnClickListener(listener);
    	mRadioMaleView.setOnClickListener(listener);

        mProfile = AppData.getMyProfile();
    	// The registration record is seeded with the cached profile's birthday each time the view
    	// is built.
    	AppData.UserRegistrationInfo  userInfo = AppData.getUserRegistrationInstance(null);
    	userInfo.birthday = mProfile.optString("birthday");
    	
    	// updateUI writes into the views, so it must run after they are looked up above.
    	updateUI();

        return editView;
    }   
    
    /**
     * Fills the form only when mProfile has at least one key; absent keys come back from optString
     * as empty strings. A gender that is neither male nor female leaves both buttons unchecked, so
     * the update check asks for a gender.
     */
    private void updateUI() {
        if(null != mProfile && mProfile.length() >= 1) {
        	mFirstNameView.setText(mProfile.optString("firstname"));
        	mLastNameView.setText(mProfile.optString("lastname"));
        	mBirthdayView.setText(mProfile.optString("birthday"));
        	mGender = mProfile.optString("gender");
        	// Gender from the profile is matched ignoring case, and kept in the form the update
        	// check takes.
        	if(mGender.equalsIgnoreCase("male")) {
        		mRadioMaleView.setChecked(true);
        		mGender = "Male";
        	}
        	else if(mGender.equalsIgnoreCase("female")) {
        		mRadioFemaleView.setChecked(true);
        		mGender = "Female";
        	}
        }
    }
    
    /**
     * Checks run in order (first name, last name, gender) and only the first failure is reported;
     * for example, an empty first name with no gender shows "Enter a valid First Name".
     */
    public void actionUpdateInfo(View view)  { String linkUrl, message=null;
    	String firstName = mFirstNameView.getText().toString();
    	String lastName  = mLastNameView.getText().toString();
        if(null == firstName || firstName.length() <  1)
            message = "Enter a valid First Name";
        else if(null == lastName || lastName.length() <  1)
            message = "Enter a valid Last Name";
        else if(null == mGender || (false == mGender.equals("Male") && false == mGender.equals("Female")))
            message = "Select Gender";

    	// A failed check shows its message in the title view and through OyeUtils.showInfo, and
    	// nothing is sent.
    	if(null != message) {
    		mTitleView.setText(message);
    		mTitleView.setVisibility(View.VISIBLE);
    		OyeUtils.showInfo(message);
    		return;
    	}

		ArrayList<BasicNameValuePair>	params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", OyeCmdHandler.CMD_TYPE_PROFILE_INFO));
		params.add(new BasicNameValuePair("firstname", firstName));
		params.add(new BasicNameValuePair("lastname", lastName));
		params.add(new BasicNameValuePair("gender", mGender));
		// The birthday is not checked here; its view text is converted by OyeUtils.getDateAsYMD
		// before it is added.
		String	bday = mBirthdayView.getText().toString();
		bday = OyeUtils.getDateAsYMD(bday);
		params.add(new BasicNameValuePair("birthday", bday));
		
		linkUrl = null;
		// Progress is shown before the POST; the reply comes back to cmdResponse or
		// cmdResponseError on this fragment.
		mCmdHandler.showProgress("Updating Info..");
    	mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, linkUrl, params, this);    	
    }    	

	@Override
	public void cmdResponse(JSONObject jsonResponse, String result) {
		// The title is hidden first so an earlier check or error message does not stay up after a
		// reply.
		mTitleView.setVisibility(View.GONE);
		// Any result other than "1" counts as failure; the server's message is shown, or
		// CMD_RES_NOK_MESG when that message is empty.
		if(false == result.equals("1")) {
			String message = jsonResponse.optString("message");
			if(message.length() < 1)
				message = OyeConstants.CMD_RES_NOK_MESG;
			mTitleView.setText(message);
			mTitleView.setVisibility(View.VISIBLE);
		}
		else {
			try {
				// A successful reply must carry a "profile" object, which replaces the cached
				// profile and refills the form; without it the catch shows the parse-error
				// message.
				mProfile = jsonResponse.getJSONObject("profile");
				AppData.setMyProfile(mProfile);
				updateUI();
				OyeUtils.showInfoLong("Profile Updated");
			}
			catch(JSONException  e) {
				OyeUtils.showInfoLong(OyeConstants.CMD_PARSE_NOK_MESG);
				mTitleView.setText(OyeConstants.CMD_PARSE_NOK_MESG);
				mTitleView.setVisibility(View.VISIBLE);
				Log.e("EditProfile ", "cmdResponse: " + e.getMessage());
			}
		}
    }

	@Override
	public void cmdResponseError(Integer errorCode) {
		// The error code is not used; the generic failure text is shown.
		mTitleView.setText(OyeConstants.CMD_RES_NOK_MESG);
		mTitleView.setVisibility(View.VISIBLE);
    }
}
