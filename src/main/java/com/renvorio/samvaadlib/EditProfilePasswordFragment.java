/*
 * Lets the user change the password: the old and new values are checked for length, Base64-encoded
 * and posted as a profile-password command through an OyeCmdHandler made in onCreate, with this
 * fragment as the response handler. cmdResponse clears both fields on success or shows the
 * server's message, or a fallback, in the title view, and cmdResponseError shows the generic
 * failure text.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditProfilePasswordFragment extends Fragment implements OyeCmdResponseHandler {
	FragmentActivity 		mActivity;

	private TextView 		mTitleView    = null;
	private EditText 		mOldPassword = null;
	private EditText 		mNewPassword = null;

	OyeCmdHandler 	mCmdHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("SGsF", "onCreate");	
		mActivity = getActivity();
		mCmdHandler = new OyeCmdHandler(mActivity);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View    editView;
    	editView = inflater.inflate(R.layout.fragment_edit_profile_password, container, false);

    	Button mButton = (Button)editView.findViewById(R.id.id_updatePassword);
    	mButton.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View view) {
    			actionUpdatePassword(view);
    		}});	
    	
    	mTitleView     = (TextView)editView.findViewById(R.id.id_title);
    	mOldPassword  = (EditText)editView.findViewById(R.id.id_oldPassword);
    	mNewPassword  = (EditText)editView.findViewById(R.id.id_newPassword);
    	
        return editView;
    }  

    /**
     * The old password needs at least 4 characters and the new one at least 6; the new-password
     * check runs second, so when both fail its message is the one shown.
     */
    public void actionUpdatePassword(View view) {	
    	String oldPassword = mOldPassword.getText().toString();
    	String newPassword = mNewPassword.getText().toString();
    	String message = null;
    	if(null == oldPassword || oldPassword.length() < 4)
    		message = "Old Password is too short";
    	
    	if(null == newPassword || newPassword.length() < 6) 
    		message = "New Password must be 6 character long";

    	if(null != message) {
    		mTitleView.setText(message);
    		mTitleView.setVisibility(View.VISIBLE);
    		OyeUtils.showInfoLong(message);
    		return;
    	}

		// Both values are Base64-encoded from the platform's default-charset bytes, with NO_WRAP
		// keeping each on one line with no trailing newline; for example "secret" becomes
		// "c2VjcmV0".
		newPassword = Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP);
		oldPassword = Base64.encodeToString(oldPassword.getBytes(), Base64.NO_WRAP);

		ArrayList<BasicNameValuePair>	params    = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", OyeCmdHandler.CMD_TYPE_PROFILE_PASSWORD));
		params.add(new BasicNameValuePair("oldPassword", oldPassword));
		params.add(new BasicNameValuePair("newPassword", newPassword));
		
		String   linkUrl = null;
		mCmdHandler.showProgress("Updating Password..");
    	mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, linkUrl, params, this);    
    }

	@Override
	public void cmdResponse(JSONObject jsonResponse, String result) {
		// The title is hidden first so an earlier message does not stay up after a reply.
		mTitleView.setVisibility(View.GONE);
		if(false == result.equals("1")) {
			String message = jsonResponse.optString("message");
			if(message.length() < 1)
				message = "Ops! Password could not be updated.";
			mTitleView.setText(message);
			mTitleView.setVisibility(View.VISIBLE);
		}
		else {
			OyeUtils.showInfoLong("Password Updated");
			// The fields are cleared only on success, so after a failure the typed values remain
			// for another try.
			mOldPassword.setText("");
			mNewPassword.setText("");
		}
    }

	@Override
	public void cmdResponseError(Integer errorCode) {
		mTitleView.setText(OyeConstants.CMD_RES_NOK_MESG);
		mTitleView.setVisibility(View.VISIBLE);
    }	    
}
