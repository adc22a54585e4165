/*
 * Runs the sign-in screen and also finishes a pending sign-out. onStart either sends CMD_SG_LOGOUT
 * when the stored auth state asks for sign-out, or retries a login with the stored email and the
 * in-memory encoded password. actionLogin, started by the button or Enter in the password field,
 * stores the email, keeps the Base64 form of the password in mCode and calls doLogin to post
 * CMD_SG_LOGIN with device info. Replies come back through cmdResponse and cmdResponseError, where
 * mLogoutInProgress tells a logout reply from a login reply.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity implements
		OyeCmdResponseHandler {

	private OyeCmdHandler mCmdHandler;
	private EditText mEmailText, mPasswordText;
	/**
	 * True only while a logout request started in onStart is waiting for its reply.
	 */
	private boolean mLogoutInProgress;
	// The encoded password lives only while this screen does; it is never stored
	private String mCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		Log.v("LA", "onCreate");
		mCmdHandler = new OyeCmdHandler(this);

		mEmailText = (EditText) findViewById(R.id.login_email);
		mPasswordText = (EditText) findViewById(R.id.login_password);

		// Enter pressed in the password field submits like the login button; returning true
		// consumes the key-down.
		mPasswordText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					actionLogin(v);
					return true;
				}
				return false;
			}
		});

		// Kept for the anonymous click listener below, where this would mean the listener.
		final Context activity = this;
		TextView tvSignUpHere = (TextView) findViewById(R.id.id_signup_text);
		String signupStr = "Not Registered? ";
		signupStr += "<strong>Sign Up!</strong>";
		tvSignUpHere.setText(Html.fromHtml(signupStr));

		TextView tvResetPasswd = (TextView) findViewById(R.id.id_forgotpassword);
		tvResetPasswd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		String forgotpasswordStr = "Forgot Password? ";
		forgotpasswordStr += "<a href=\"\"><strong>Click Here</strong></a>";
		tvResetPasswd.setText(Html.fromHtml(forgotpasswordStr));

		// When AppData signs the user in at launch this screen closes straight away.
		if (AppData.autoSignInOnAppLaunch(this))
			finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A remembered email is filled in and focus moves to the password.
		String email = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
		if (email != null && email.length() > 0) {
			mEmailText.setText(email);
			mPasswordText.requestFocus();
		}
		String authState = OyeSharedData.read(OyeSharedData.USER_AUTH_STATE);
		// The state is moved to signed-out before the request, so a later onStart does not repeat
		// the logout; AppData.onLogout runs whether or not the request was started.
		if (authState != null && authState.equals(OyeConstants.AUTH_STATE_SIGN_OUT)) {
			OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGNED_OUT);
			String commandURL = null;
			mCmdHandler.showProgress("Signing out...");
			if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_LOGOUT, commandURL, this))
				mLogoutInProgress = true;
			AppData.onLogout();
		} else {
			// On a fresh screen mCode is "", so doLogin sends nothing and shows no message.
			doLogin();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		MenuItem iSettings = menu.findItem(R.id.menu_settings);
		// Settings is shown only after the "set-ip" flag has been saved as 1.
		if (iSettings != null
				&& OyeSharedData.readInt("set-ip", 0) != 1)
			iSettings.setVisible(false);

		MenuItem iAbout = menu.findItem(R.id.menu_about);
		iAbout.setVisible(false);
		MenuItem iWeb = menu.findItem(R.id.menu_web);
		iWeb.setVisible(false);
		MenuItem iMobile = menu.findItem(R.id.menu_mobileweb);
		iMobile.setVisible(false);
		return true;
	}

	public void actionLogin(View view) {
		String email = mEmailText.getText().toString().trim();
		String password = mPasswordText.getText().toString();
		// Base64.DEFAULT ends the encoding with a newline, so a 3-character password becomes 5
		// characters and passes the length checks in doLogin.
		password = Base64.encodeToString(password.getBytes(),
				Base64.DEFAULT);

		// This special address unlocks the settings menu
		if (email.equals("setip@exampleco.example")) {
			OyeSharedData.saveInt("set-ip", 1);
			OyeUtils.showInfoLong("Done! Enjoy!");
			return;
		}
		// Saved before the attempt, so onStart and doLogin read the same email.
		OyeSharedData.save(OyeSharedData.USER_DATA_EMAIL, email);
		mCode = password;
		doLogin();
	}

	/**
	 * Returns true only when a request was sent; with either value under 3 characters it does
	 * nothing, and with email under 6 or encoded password under 4 it shows a short-input message,
	 * for example a 5-character email.
	 */
	private boolean doLogin() {
		boolean loginSuccess = false;
		String email = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
		String password = mCode;

		if (email.length() >= 3 && password.length() >= 3) {
			if (email.length() >= 6 && password.length() >= 4) {
				String commandURL = null;
				// Device information from OyeUtils is sent alongside the credentials.
				ArrayList<BasicNameValuePair> cmdParams = OyeUtils
						.getDeviceInfo(null);
				cmdParams.add(new BasicNameValuePair("email", email));
				cmdParams.add(new BasicNameValuePair("password", password));
				mCmdHandler.showProgress("Signing in...");
				mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_LOGIN, commandURL,
						cmdParams, this);
				OyeUtils.hideKeyBoard(this);
				loginSuccess = true;
			} else {
				String info = "Email or Password is too short!";
				OyeUtils.showInfo(info);
			}
		}
		return loginSuccess;
	}

	public void actionSignUp(View view) {
		// 24 hours in seconds (86400); a missing registration time reads as 0, which puts the
		// window long past.
		long waitPeriodSeconds = 24L * 60L * 60L;
		long currentTimeSeconds = System.currentTimeMillis() / 1000;
		long signUpTime = OyeSharedData.readLong(OyeSharedData.USER_DATA_REGISTRATION_TIME, 0);
		// Within a day of registering, the user is sent back to sign in with the registration
		// email instead of opening sign-up again.
		if (currentTimeSeconds < (signUpTime + waitPeriodSeconds)) {
			String info = "You already created an account in past 24 hours. Enter your password to sign-in.";
			OyeUtils.showInfoLong(info);
			String email = OyeSharedData.read(OyeSharedData.USER_DATA_REGISTRATION_EMAIL, "");
			mEmailText.setText(email);
			mPasswordText.setText("");
			TextView title = (TextView) findViewById(R.id.login_title);
			title.setTextColor(Color.GRAY);
			title.setText("Login to Samvaad");
		} else {
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		// A logout reply clears user data whatever its result.
		if (mLogoutInProgress) {
			mLogoutInProgress = false;
			OyeSharedData.clearUserInfo();
			OyeUtils.showInfoLong("You have been logged out");
			return;
		}
		TextView title = (TextView) findViewById(R.id.login_title);
		// A failed login clears stored user info and mCode, so a later onStart does not resend the
		// same password.
		if (!result.equals("1")) {
			title.setTextColor(Color.RED);
			OyeSharedData.clearUserInfo();
			mCode = "";
			title.setText("Login failed. Check your email/password");
			ScrollView sv = (ScrollView) findViewById(R.id.id_login_scrollview);
			sv.scrollTo(0, 0);
			return;
		}
		Log.v("RESPONSE:", response.toString());
		// On success AppData takes the response first, then the auth state is saved as signed-in
		// and the screen closes.
		AppData.getInstance().onLoginResponse(response);
		AppData.setDataChanged(true);
		AppData.onLoginSuccess(this);
		OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGNED_IN);
		finish();
	}

	@Override
	public void cmdResponseError(Integer code) {
		if (mLogoutInProgress) {
			mLogoutInProgress = false;
			OyeSharedData.clearUserInfo();
			OyeUtils.showInfo("Logged out");
			return;
		}
		// A transport error during login shows the generic message but keeps mCode, so the next
		// onStart tries again.
		mLogoutInProgress = false;
		TextView title = (TextView) findViewById(R.id.login_title);
		title.setTextColor(Color.RED);
		title.setText(OyeConstants.CMD_RES_NOK_MESG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			finish();
			retVal = true;
		} else {
			// These items start their screens and then still pass the item to the superclass.
			if (itemID == R.id.menu_web || itemID == R.id.menu_mobileweb) {
				Uri webpage = Uri.parse("http://www.exampleco.example");
				Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(webIntent);
			} else if (itemID == R.id.menu_settings) {
				Intent iPrefs = new Intent(this, OyePreferences.class);
				iPrefs.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(iPrefs);
			} else if (itemID == R.id.menu_about) {
				Intent iAbout = new Intent(this, AboutActivity.class);
				iAbout.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(iAbout);
			}
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	protected void onDestroy() {
		Log.v("LA:", "onDestroy");
		// Views are unbound before the command handler is torn down and dropped.
		OyeUtils.unbindReferences(this, R.layout.activity_login);
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		super.onDestroy();

	}
}
