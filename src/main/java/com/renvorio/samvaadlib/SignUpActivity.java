/*
 * Collects sign-up details, checks them, confirms the email in a dialog and posts them as a
 * CMD_SG_SIGNUP command through OyeCmdHandler, with this activity receiving the reply. mUserInfo
 * is the shared state. onCreate either takes it from AppData, prefilling the form and posting at
 * once, or creates a fresh "renvorio" "register" entry. verifyInput copies the form into it, and
 * onRegisterConfirmed adds the encoded password before posting. cmdResponse shows failures in the
 * title; on success it saves login data and finishes, unless a non-"renvorio" registration must
 * still set a password.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Two modes: with registration info already in AppData it prefills the form and submits at once;
 * without it, it starts a blank "renvorio" "register" request.
 */
public class SignUpActivity extends ActionBarActivity
        implements OyeCmdResponseHandler
{
	/**
	 * Title shown both for a prefilled form and when a provider sign-up must go on to set a
	 * password.
	 */
	final String VERIFY = "Verify information & Set Password for Samvaad (RenvoRio)";
	
	/**
	 * Set in onCreate on both branches, so verifyInput, onRadioButtonClicked and cmdResponse
	 * depend on onCreate having run.
	 */
	AppData.UserRegistrationInfo mUserInfo;
	
	private TextView mTitleView = null;
	private EditText mFirstNameView = null;
	private EditText mLastNameView = null;
	private EditText mEmailView = null;
	private TextView mBirthdayView = null;
	private RadioButton mRadioMaleView = null;
	private RadioButton mRadioFemaleView = null;
	private EditText mPasswordView = null;
	
	OyeCmdHandler mCmdHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
        mCmdHandler = new OyeCmdHandler(this);

		mCmdHandler.setExtendedTimeOut(true);

		mTitleView = (TextView)findViewById(R.id.id_title);
		mFirstNameView = (EditText)findViewById(R.id.id_firstname);
		mLastNameView = (EditText)findViewById(R.id.id_lastname);
		mEmailView = (EditText)findViewById(R.id.id_email);
		mRadioMaleView = (RadioButton)findViewById(R.id.id_radio_male);
		mRadioFemaleView = (RadioButton)findViewById(R.id.id_radio_female);
		mBirthdayView = (TextView)findViewById(R.id.id_birthday);
		mPasswordView = (EditText)findViewById(R.id.id_password);
		
		// Enter on the password field takes the same path as the register button: validation, then
		// the confirmation dialog. Only Enter key-down is consumed; every other key returns false
		// and passes through.
		mPasswordView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on Enter key press
					actionRegister(v);
					handled=true;
				}
				return handled;
			}
		});
		
        mUserInfo = AppData.getUserRegistrationInfo();
		if(mUserInfo != null)
		{
			mTitleView.setText(VERIFY);
			
			mFirstNameView.setText(mUserInfo.firstName);
			mLastNameView.setText(mUserInfo.lastName);
			mEmailView.setText(mUserInfo.email);
			// The email is locked because it came with the supplied info, so verifyInput reads
			// back that same address.
			mEmailView.setEnabled(false);
			mEmailView.setFocusable(false);
			mBirthdayView.setText(mUserInfo.birthday);
			// The supplied gender checks its radio and takes the form that verifyInput matches
			// exactly, "Male" or "Female".
			if(mUserInfo.gender.equalsIgnoreCase("male")) {
				mRadioMaleView.setChecked(true);
				mUserInfo.gender = "Male";
			} else if(mUserInfo.gender.equalsIgnoreCase("female")) {
				mRadioFemaleView.setChecked(true);
				mUserInfo.gender = "Female";
			}
			// Prefilled info is posted at once, without verifyInput or the confirmation dialog.
			startRegistrationProcess();
		} else {
			// A fresh form defaults to the "renvorio" provider.
			mUserInfo = AppData.getUserRegistrationInstance("renvorio");
			mUserInfo.request = "register";
			// Prefill with an account name found on the device
			String email = OyeUtils.getUsernameFromAccounts();
			mEmailView.setText(email);
		}
	}

	/**
	 * Builds the POST parameters from mUserInfo plus device info and sends CMD_SG_SIGNUP with a
	 * null link. The reply arrives in cmdResponse or cmdResponseError.
	 */
	private void startRegistrationProcess()
	{
		Log.v("SiUA", "In startRegistrationProcess");
		if(mUserInfo != null) {
			String link = null;
			
			ArrayList<BasicNameValuePair> params = mUserInfo.getPostParams();
			params = OyeUtils.getDeviceInfo(params);
			
			mCmdHandler.showProgress("Connecting to server..");
			mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_SIGNUP, link, params, this);
			OyeUtils.hideKeyBoard(SignUpActivity.this);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) 
		{
	        case android.R.id.home:
	        	Intent myIntent = new Intent(SignUpActivity.this, LoginActivity.class);
	        	SignUpActivity.this.startActivity(myIntent);
	        	SignUpActivity.this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Attaches the birthday view to the picker so the chosen date is written there; the log lines
	 * only report whether mUserInfo exists.
	 */
	public void showDatePickerDialog(View v) {
		if(mUserInfo == null)
			Log.v("SUA", "showDatePickerDialog is null");
		else
			Log.v("SUA", "showDatePickerDialog is NOT null");
		
	    DatePickerFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	    newFragment.attachTextView(mBirthdayView);
	}
	
	@Override
	public void cmdResponse(JSONObject jobj, String err)
	{
		// "1" means success. Any other value shows the reply's "message", or the generic failure
		// text when that is empty, then scrolls to the top so the red title is visible.
		if(!err.equals("1")) 
		{
			String msg = jobj.optString("message");
			if (msg.length() < 1)
				msg = OyeConstants.CMD_RES_NOK_MESG;
			mTitleView.setTextColor(Color.RED);
			mTitleView.setText(msg);

			ScrollView sv = (ScrollView) findViewById(R.id.id_signup_scrollview);
			sv.scrollTo(0, 0);
		}
		else //err == "1"
		{
			// Saved on every success, including the case below that stays on this screen.
			OyeSharedData.save(OyeSharedData.USER_DATA_EMAIL, mUserInfo.email);
			
			// Only a "register" reply logs the user in from the JSON; an "update" reply goes
			// straight to onLoginSuccess.
			if(mUserInfo.request.equals("register")) {
				AppData.getInstance().onLoginResponse(jobj);
				OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGNED_IN);
				String strChangedFlag = jobj.optString("passwordChanged");
				// A non-"renvorio" provider whose password is not yet changed stays here: the next
				// submit becomes an "update" under "renvorio" with a fresh token, so the user can
				// set a password.
				if(!mUserInfo.provider.equals("renvorio") && (strChangedFlag == null || !strChangedFlag.equals("true")) )
				{
					Log.e("SiUA", "Will stay on sign-up screen");
					mUserInfo.request = "update";
					mUserInfo.provider = "renvorio";
					mCmdHandler.resetToken();
					mTitleView.setText(VERIFY);
					return;
				}
			}

			AppData.onLoginSuccess(this);

			// Registration time is stored in whole seconds since the epoch.
			long now = System.currentTimeMillis() / 1000;
			OyeSharedData.saveLong(OyeSharedData.USER_DATA_REGISTRATION_TIME, now);

			OyeSharedData.save(OyeSharedData.USER_DATA_REGISTRATION_EMAIL, mUserInfo.email);
			
			// Finishing leads to onDestroy, which clears the registration info in AppData.
			finish();
		}
	}
	
	@Override
	public void cmdResponseError(Integer resrcode)
	{
		mTitleView.setTextColor(Color.RED);
		mTitleView.setText(OyeConstants.CMD_RES_NOK_MESG);
	}
	
	/**
	 * Copies names and email into mUserInfo, then checks fields in order and reports only the
	 * first failure; with an empty first name and a bad email, only the first-name message
	 * appears. Gender must already be exactly "Male" or "Female", as set by onCreate or
	 * onRadioButtonClicked. A password of "abcde" fails and "abcdef" passes; the password itself
	 * is not stored here.
	 */
	private boolean verifyInput(View v)
	{
		mUserInfo.firstName = mFirstNameView.getText().toString();
		mUserInfo.lastName = mLastNameView.getText().toString();
		mUserInfo.email = mEmailView.getText().toString();
		
		String passwordString = mPasswordView.getText().toString();
		String msg = null;
		if(mUserInfo.firstName == null || mUserInfo.firstName.length() < 1) {
			msg = "Please enter your First Name";
		}
		else if(mUserInfo.lastName == null || mUserInfo.lastName.length() < 1) {
			msg = "Please enter your Last Name";
		}
		else if(!OyeUtils.isValidEmail(mUserInfo.email)) {
			msg = "Please enter a valid email address";
		}
		else if(mUserInfo.gender == null || ! (mUserInfo.gender.equals("Male") || mUserInfo.gender.equals("Female")) ) {
			msg = "Select Gender";
		}
		else if( passwordString == null || passwordString.length() < 6) {
			msg = "Password must be at least 6 character long";
		}
		
		if(msg != null) {
			mTitleView.setTextColor(Color.RED);
			mTitleView.setText(msg);
			OyeUtils.showInfoLong(msg);
			
			ScrollView sv = (ScrollView) findViewById(R.id.id_signup_scrollview);
			sv.scrollTo(0,0);
			
			return false;
		}
		
		return true;
	}

	public void onRegisterConfirmed()
	{
		String passwordString = mPasswordView.getText().toString();
		// Encoded with the platform default charset and no line breaks; "abcdef" becomes
		// "YWJjZGVm".
		mUserInfo.password = Base64.encodeToString( passwordString.getBytes(), Base64.NO_WRAP );
		
		startRegistrationProcess();
	}
	
	/**
	 * Only a button that is now checked sets gender, so an unchecking click never clears it.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    int viewId = view.getId();
	    if (viewId == R.id.id_radio_male) {
	        if (checked)
	            mUserInfo.gender = "Male";
	    } else if (viewId == R.id.id_radio_female) {
	        if (checked)
	            mUserInfo.gender = "Female";
	    }
	}
	
	/**
	 * Checks the form first; if it passes, asks for confirmation because the email can't be
	 * changed afterwards. Continue calls onRegisterConfirmed, Cancel does nothing, and
	 * setCancelable(false) means one of the two buttons must be pressed.
	 */
	public void actionRegister(View v)
	{
		if(!verifyInput(v))
			return;
		
		OyeUtils.hideKeyBoard(SignUpActivity.this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Continue registration with "+mUserInfo.email+"? You can not change it after registration.")
		       .setCancelable(false)
		       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	onRegisterConfirmed();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	@Override
    protected void onDestroy() 
	{
    	Log.v("LA:", "onDestroy");
    	// The command handler is destroyed and nulled, and the registration info is cleared, so
    	// the next launch starts from a blank form.
    	OyeUtils.unbindReferences (this, R.layout.activity_sign_up);
    	mCmdHandler.onDestroy();
    	mCmdHandler = null;
    	AppData.clearUserRegistrationInfo();
    	
    	super.onDestroy();
	}
	
}
