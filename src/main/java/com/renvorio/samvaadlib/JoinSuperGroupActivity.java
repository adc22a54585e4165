/*
 * Runs the screen for joining the community that AppData marks active, with name, email and mobile
 * filled from stored user data and four dependent spinners (state, large, medium, small) whose
 * choices are remembered by position in OyeSharedData. onStart fills the spinners through
 * loadSpinners once AppDataLoader has its config, either at once or later through
 * onConfigDataReceived, and mSpinnersLoaded keeps onItemSelected idle until then. After loading,
 * selection changes refill the lists below them and save positions. actionMemberRequest checks the
 * form and posts CMD_SG_JOIN through OyeCmdHandler, whose reply arrives in cmdResponse or
 * cmdResponseError, either closing the screen after updating AppData or showing an inline error.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinSuperGroupActivity extends ActionBarActivity implements
		OyeCmdResponseHandler, OnItemSelectedListener, AppDataLoader.Listener {

	/**
	 * Runs network commands and image loads; it is told of onPause, onStop and onDestroy and set
	 * to null in onDestroy.
	 */
	private OyeCmdHandler mCmdHandler;
	private AppDataLoader mDataLoader;
	/**
	 * The active community's JSON, read once in onCreate; actionMemberRequest reads its "phone"
	 * field to decide whether a mobile number is needed.
	 */
	JSONObject mGroup;
	/**
	 * Elapsed-realtime of the last accepted tap on the join action, used for the 1200 ms repeat
	 * guard.
	 */
	private long mLastClickTime = 0;
	/**
	 * False until loadSpinners has built all four adapters; onItemSelected returns at once while
	 * it is false.
	 */
	private boolean mSpinnersLoaded;

	Spinner mStateSpinner, mLargeSpinner, mMediumSpinner, mSmallSpinner;
	/**
	 * Text of each spinner's current choice; null means not chosen, and actionMemberRequest
	 * rejects null or the matching placeholder text.
	 */
	String mState, mLarge, mMedium, mSmall;
	/**
	 * These lists back the adapters; onItemSelected clears and refills them in place and then
	 * calls notifyDataSetChanged, so the same list objects must stay in use.
	 */
	List<String> mStateList, mLargeList, mMediumList, mSmallList;
	ArrayAdapter<String> mStateArrayAdapter, mLargeArrayAdapter,
			mMediumArrayAdapter, mSmallArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_super_group);
		ActionBar abActionBar = getSupportActionBar();
		abActionBar.setDisplayHomeAsUpEnabled(true);
		abActionBar.setDisplayShowTitleEnabled(false);
		abActionBar.setDisplayShowCustomEnabled(true);
		abActionBar.setCustomView(R.layout.custom_abtitle_a);

		mCmdHandler = new OyeCmdHandler(this);
		mDataLoader = new AppDataLoader(mCmdHandler, this);
		mSpinnersLoaded = false;

		// With no active community the screen shows a message and closes, and none of the views
		// below are set up.
		mGroup = AppData.getActiveCommunityJSON();
		if (mGroup == null) {
			String info = "Ops! Info missing. Please retry..";
			OyeUtils.showInfoLong(info);
			finish();
		} else {

			TextView tvTitle = (TextView) findViewById(R.id.join_title);
			TextView tvTag = (TextView) findViewById(R.id.join_category);
			NetworkImageView imageView = (NetworkImageView) findViewById(R.id.img);
			TextView abTitle = (TextView) findViewById(android.R.id.text1);

			String title = mGroup.optString("name");
			String category = mGroup.optString("category");
			String pictureURL = mGroup.optString("picURL");
			// optString returns "" for a missing key, so the length check is what selects the
			// default picture.
			if (pictureURL == null || pictureURL.length() < 1)
				pictureURL = "http://exampleco.example/images/add_picture.jpg";

			if (title != null) {
				tvTitle.setText(title + "*");
				abTitle.setText("Join " + title);
			}
			tvTag.setText("" + category);
			mCmdHandler.loadImage(pictureURL, imageView);

			String name = OyeSharedData.read(OyeSharedData.USER_DATA_NAME, "");
			String email = OyeSharedData.read(OyeSharedData.USER_SGM_EMAIL, "");
			// A stored join email shorter than 6 characters, such as an empty one, falls back to
			// the login email.
			if (email.length() < 6)
				email = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
			String tele = OyeUtils.getPhoneNumber();
			TextView etName = (TextView) findViewById(R.id.join_name);
			EditText etEmail = (EditText) findViewById(R.id.join_email);
			EditText etMobile = (EditText) findViewById(R.id.join_mobile);
			etName.setText(name);
			etEmail.setText(email);
			etMobile.setText(tele);

			mStateSpinner = (Spinner) findViewById(R.id.join_state);
			// All four spinners share this activity as listener; onItemSelected tells them apart
			// by view id.
			mStateSpinner.setOnItemSelectedListener(this);
			mLargeSpinner = (Spinner) findViewById(R.id.join_large);
			mLargeSpinner.setOnItemSelectedListener(this);
			mMediumSpinner = (Spinner) findViewById(R.id.join_medium);
			mMediumSpinner.setOnItemSelectedListener(this);
			mSmallSpinner = (Spinner) findViewById(R.id.join_small);
			mSmallSpinner.setOnItemSelectedListener(this);

		}
	}

	@Override
	protected void onStart() {
		// When getAppConfigData returns true the spinners are filled now; otherwise this activity
		// is registered and onConfigDataReceived fills them later.
		if (mDataLoader.getAppConfigData(true))
			loadSpinners();
		else
			mDataLoader.setListner(this);
		super.onStart();
	}

	/**
	 * Builds the adapters in order because each later list depends on earlier choices: districts
	 * and medium regions are looked up by mState, small regions by mState and mMedium. Each saved
	 * position defaults to 0; a saved index outside its list leaves the value null, so for example
	 * a saved state position of 3 with a two-item list asks for districts of a null state.
	 */
	private void loadSpinners() {
		mStateList = mDataLoader.getStatesList();
		mStateArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStateList);

		mStateArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStateSpinner.setAdapter(mStateArrayAdapter);
		mState = null;
		int statePos = OyeSharedData.readInt(OyeSharedData.USER_SGM_STATE, 0);
		if (statePos >= 0 && statePos < mStateList.size()) {
			mStateSpinner.setSelection(statePos, true);
			mState = mStateList.get(statePos);
		}

		mLargeList = mDataLoader.getDistrictsList(mState);
		mLargeArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mLargeList);

		mLargeArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLargeSpinner.setAdapter(mLargeArrayAdapter);
		mLarge = null;
		int largePos = OyeSharedData.readInt(OyeSharedData.USER_SGM_LARGE, 0);
		if (largePos >= 0 && largePos < mLargeList.size()) {
			mLargeSpinner.setSelection(largePos, true);
			mLarge = mLargeList.get(largePos);
		}

		mMediumList = mDataLoader.getRegionMediumList(mState);
		mMediumArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mMediumList);

		mMediumArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMediumSpinner.setAdapter(mMediumArrayAdapter);
		mMedium = null;
		int mediumPos = OyeSharedData.readInt(OyeSharedData.USER_SGM_MEDIUM, 0);
		if (mediumPos >= 0 && mediumPos < mMediumList.size()) {
			mMediumSpinner.setSelection(mediumPos, true);
			mMedium = mMediumList.get(mediumPos);
		}

		mSmallList = mDataLoader.getRegionSmallList(mState, mMedium);
		mSmallArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSmallList);

		mSmallArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSmallSpinner.setAdapter(mSmallArrayAdapter);
		mSmall = null;
		int smallPos = OyeSharedData.readInt(OyeSharedData.USER_SGM_SMALL, 0);
		if (smallPos >= 0 && smallPos < mSmallList.size()) {
			mSmallSpinner.setSelection(smallPos, true);
			mSmall = mSmallList.get(smallPos);
		}

		// Set last, so selection events are handled only once every list and adapter exists.
		mSpinnersLoaded = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		// The action bar up arrow just closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			retVal = true;
		} else
			retVal = super.onOptionsItemSelected(item);
		return retVal;
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		// Only "1" counts as success; any other result keeps the screen open with the failure
		// message so the user can retry.
		if (!result.equals("1"))
			showErrorInfo(OyeConstants.CMD_JOIN_NOK_MESG);
		else {
			try {
				// A missing or malformed "group" only shows a parse message; the code below still
				// marks data changed and closes the screen.
				JSONObject theGroup = response.getJSONObject("group");
				AppData.onSuperGroupInfoUpdated(theGroup);

			} catch (JSONException e) {
				OyeUtils.showInfo(OyeConstants.CMD_PARSE_NOK_MESG);
				Log.e("JSGA:cmdResponse: ", "" + e.getMessage());
			}
			AppData.setDataChanged(true);
			finish();
		}
	}

	@Override
	public void cmdResponseError(Integer code) {
		showErrorInfo(OyeConstants.CMD_JOIN_NOK_MESG);
	}

	/**
	 * Scrolls to the top so the info text, shown here, is visible; every validation and server
	 * error on this screen goes through it.
	 */
	private void showErrorInfo(String info) {
		ScrollView sv = (ScrollView) findViewById(R.id.id_join_scrollview);
		sv.scrollTo(0, 0);
		TextView tv = (TextView) findViewById(R.id.id_info);
		tv.setVisibility(View.VISIBLE);
		tv.setText(info);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		if (!mSpinnersLoaded)
			return;
		Spinner theSpinner = (Spinner) parent;
		// A real state choice refills districts and medium regions for that state, resets the
		// small list from getRegionSmallList(null, null), saves the new state position with the
		// three child positions zeroed, and nulls the child values so each must be chosen again.
		if (theSpinner.getId() == R.id.join_state) {
			mState = parent.getItemAtPosition(pos).toString();
			if (!mState.equals(OyeConstants.TEXT_SELECT_STATE)) {

				List<String> theList = mDataLoader.getDistrictsList(mState);
				mLargeList.clear();
				mLargeList.addAll(theList);
				mLargeArrayAdapter.notifyDataSetChanged();

				theList = mDataLoader.getRegionMediumList(mState);
				mMediumList.clear();
				mMediumList.addAll(theList);
				mMediumArrayAdapter.notifyDataSetChanged();

				theList = mDataLoader.getRegionSmallList(null, null);
				mSmallList.clear();
				mSmallList.addAll(theList);
				mSmallArrayAdapter.notifyDataSetChanged();

				OyeSharedData.saveInt(OyeSharedData.USER_SGM_STATE, pos);
				OyeSharedData.saveInt(OyeSharedData.USER_SGM_LARGE, 0);
				OyeSharedData.saveInt(OyeSharedData.USER_SGM_MEDIUM, 0);
				OyeSharedData.saveInt(OyeSharedData.USER_SGM_SMALL, 0);
				mLargeSpinner.setSelection(0);
				mMediumSpinner.setSelection(0);
				mSmallSpinner.setSelection(0);
				mLarge = mMedium = mSmall = null;
			}
		} else if (theSpinner.getId() == R.id.join_large) {
			mLarge = parent.getItemAtPosition(pos).toString();
			OyeSharedData.saveInt(OyeSharedData.USER_SGM_LARGE, pos);
		} else if (theSpinner.getId() == R.id.join_medium) {
			mMedium = parent.getItemAtPosition(pos).toString();
			// The small list is refilled only when both state and medium are real choices, and
			// then the small position resets to 0.
			if (!mState.equals(OyeConstants.TEXT_SELECT_STATE)
					&& !mMedium.equals(OyeConstants.TEXT_SELECT_MEDIUM)) {
				List<String> theList = mDataLoader.getRegionSmallList(mState,
						mMedium);
				mSmallList.clear();
				mSmallList.addAll(theList);
				mSmallArrayAdapter.notifyDataSetChanged();
				OyeSharedData.saveInt(OyeSharedData.USER_SGM_MEDIUM, pos);
				OyeSharedData.saveInt(OyeSharedData.USER_SGM_SMALL, 0);
				mSmallSpinner.setSelection(0);
				mSmall = null;
			}
		} else if (theSpinner.getId() == R.id.join_small) {
			mSmall = parent.getItemAtPosition(pos).toString();
			OyeSharedData.saveInt(OyeSharedData.USER_SGM_SMALL, pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Clears the matching value to an empty string rather than null.
		Spinner theSpinner = (Spinner) parent;
		if (theSpinner.getId() == R.id.join_state) {
			mState = "";
		} else if (theSpinner.getId() == R.id.join_large) {
			mLarge = "";
		} else if (theSpinner.getId() == R.id.join_medium) {
			mMedium = "";
		} else if (theSpinner.getId() == R.id.join_small) {
			mSmall = "";
		}

	}

	/**
	 * Checks run in a fixed order (email, mobile, then state, district, medium, small); the first
	 * failure shows both a toast and the inline message and returns without sending.
	 */
	public void actionMemberRequest(View view) {
		long time = SystemClock.elapsedRealtime();
		// Ignore repeated taps within 1.2 seconds
		if (time - mLastClickTime < 1200) {
			Log.e("JSGA", "Double tap");
		} else {
			mLastClickTime = time;
			String info = "";
			String title;
			EditText etEmail = (EditText) findViewById(R.id.join_email);
			String email = etEmail.getText().toString();
			if (!OyeUtils.isValidEmail(email)) {
				title = "Enter a valid email address";
				OyeUtils.showInfoLong(title);
				showErrorInfo(title);
				return;
			}

			EditText etMobile = (EditText) findViewById(R.id.join_mobile);
			String mobile = etMobile.getText().toString();
			// An empty mobile is allowed only when the group's "phone" field is non-empty and not
			// "required", and then "0" is sent; for example a missing phone becomes "required" and
			// the join is refused.
			if (mobile == null || mobile.length() < 1) {
				title = mGroup.optString("phone");
				if (title == null || title.length() < 1)
					title = "required";
				if (title.equals("required")) {
					title = "Enter your mobile number to join the Community";
					info = title;
					OyeUtils.showInfo(title);
					showErrorInfo(info);
					return;
				}
				mobile = "0";
			} else {
				// A non-empty mobile must be 10 to 13 characters long: 9 fails here, 13 passes, 14
				// fails below.
				if (mobile.length() < 10) {
					info = "Mobile number must be at least 10 digits long";
					OyeUtils.showInfoLong(info);
					showErrorInfo(info);
					return;
				}
				if (mobile.length() > 13) {
					title = "Invalid Mobile Number";
					OyeUtils.showInfoLong(title);
					showErrorInfo(title);
					return;
				}
			}

			// Only the first missing choice is reported; with all four set info stays "" and the
			// length check below lets the request through.
			if (mState == null || mState.equals(OyeConstants.TEXT_SELECT_STATE)) {
				info = "Select your State";
			} else if (mLarge == null || mLarge.equals(OyeConstants.TEXT_SELECT_DISTRICT)) {
				info = "Select your District";
			} else if (mMedium == null || mMedium.equals(OyeConstants.TEXT_SELECT_MEDIUM)) {
				info = "Select your MP Region (Lok Sabha)";
			} else if (mSmall == null || mSmall.equals(OyeConstants.TEXT_SELECT_SMALL)) {
				info = "Select your MLA Region (Vidhan Sabha)";
			}
			if (info.length() > 1) {
				OyeUtils.showInfoLong(info);
				showErrorInfo(info);
				return;
			}

			ArrayList<BasicNameValuePair> cmdParams = new ArrayList<BasicNameValuePair>();
			// The group id comes from the stored "detail-sgid" value, default "0", not from
			// mGroup.
			cmdParams.add(new BasicNameValuePair("gid", OyeSharedData.read(
					"detail-sgid", "0")));
			cmdParams.add(new BasicNameValuePair("email", email));
			cmdParams.add(new BasicNameValuePair("mobile", mobile));
			cmdParams.add(new BasicNameValuePair("state", mState));
			cmdParams.add(new BasicNameValuePair("large", mLarge));
			cmdParams.add(new BasicNameValuePair("medium", mMedium));
			cmdParams.add(new BasicNameValuePair("small", mSmall));

			// The email is kept for next time, where onCreate prefers it when it is at least 6
			// characters; the mobile is kept only when longer than 9 characters, so the "0"
			// placeholder is never stored.
			OyeSharedData.save(OyeSharedData.USER_SGM_EMAIL, email);
			if (mobile != null && mobile.length() > 9)
				OyeSharedData.save(OyeSharedData.USER_SGM_MOBILE, mobile);

			String commandURL = null;
			mCmdHandler.setExtendedTimeOut(false);
			mCmdHandler.showProgress("Loading data from ExampleCo");
			mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_JOIN, commandURL,
					cmdParams, this);
			// Restarts the repeat window from the moment the request was sent.
			mLastClickTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void onConfigDataReceived(boolean configChanged) {
		// The spinners are rebuilt only when the config actually changed.
		if (configChanged) {
			loadSpinners();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AppData keeps the foreground activity as its context; onPause clears it again.
		AppData.setRunningActivityContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCmdHandler.onPause();
		AppData.setRunningActivityContext(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCmdHandler.onStop();
	}

	@Override
	protected void onDestroy() {
		// Views are unbound before the command handler is torn down and dropped.
		OyeUtils.unbindReferences(this, R.layout.activity_join_super_group);
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		super.onDestroy();
	}
}
