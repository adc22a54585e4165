package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************************
 * Class:       OyeCmdHandler
 * Use/Purpose: Base class for Command handler for Server commands issued from the app UI
 *****************************************************************************/
public class OyeCmdHandler implements Response.ErrorListener {

	public         final String TAG = this.getClass().getSimpleName();

	private static final String OYE_SERVER_IP = "http://server.example";	// default if no pref setting

	public static final int   CMD_SG_LOGIN           = 0;	// Login to SG-API
	public static final int   CMD_SG_UPDATES         = 1;	// Get latest updates for a Group
	public static final int   CMD_SG_MEMBERS         = 2;	// Get member list for a Group
	public static final int   CMD_SG_LIKE            = 3;	// Post 'Like' on a post
	public static final int   CMD_SG_POSTCOMMENT     = 4;	// Post a comment on a post
	public static final int   CMD_SG_POSTSTATUS      = 5;	// Post a status in a group
	public static final int   CMD_SG_POSTSTATUS_SHARE = 6;	// Post a status of a member to another group
	public static final int   CMD_SG_STATUS          = 7;	// Get details of a post
	public static final int   CMD_SG_MEMBER          = 8;	// Get details of a member
	public static final int   CMD_SG_NEW_UPDATES     = 9;	// New updates (past) since last update
	public static final int   CMD_SG_GROUPS          = 10;	// Get list of groups
	public static final int   CMD_SG_GROUP           = 11;	// Get group details
	public static final int   CMD_SG_JOIN            = 12;	// Join a group
	public static final int   CMD_SG_REJOIN          = 13;	// Rejoin a group
	public static final int   CMD_SG_MESSAGES        = 14;	// List of new messages for me
	public static final int   CMD_SG_NEWMESSAGE      = 15;	// Send a new message
	public static final int   CMD_SG_ZONES_DATA      = 16;	// Get zones-data for SAMVAAD
	public static final int   CMD_SG_SIGNUP          = 17;	// Sign up this App User

	public static final int   CMD_MY_PROFILE         = 18;	// Get profile details
	public static final int   CMD_SG_LOGOUT          = 19;	// Logout from SG-API
	public static final int   CMD_SG_MEMBER_STATUS   = 20;	// Get status of current user in a group
	public static final int   CMD_SG_MEMBERS_APPROVE = 21;	// Approve members
	public static final int   CMD_SG_DELETE          = 22;	// Delete content
	public static final int   CMD_SG_NOTIFICATIONS   = 23;	// Get Notifications of user
	public static final int   CMD_SG_POSTSTATUS_EDIT = 24;	// Edit Posted Content
	public static final int   CMD_SG_STATUS_LIKES    = 25;	// Get list of member who have liked this status
	public static final int   CMD_SG_NOTIFICATIONS_COUNT = 26;	// Get Count of Unseen Notifications of user
	public static final int   CMD_SS_ENTITY_INFO     = 27;	// Get SAMVAAD entity information

	public static final int   CMD_RESET_PASSWORD   = 28;	// Reset Password
	public static final int   CMD_CONFIRM_ACCESS_CODE = 29;	// Confirm Access Code
	public static final int   CMD_OYE              = 30;	// OYE - Node Command

	// Types of APIs for CMD_MY_PROFILE
	public static final String  CMD_TYPE_PROFILE_INFO     = "updateProfile";
    public static final String  CMD_TYPE_PROFILE_PHOTO    = "updatePhoto";
	public static final String  CMD_TYPE_PROFILE_PASSWORD = "updatePassword";

	public static final int     TIMEOUT_FOR_PHOTO_UPLOAD_MS   = 1 * 60 * 1000;	// Time-out for uploading a photo
	public static final int     EXTENDED_TIMEOUT_MS       = 40 * 1000;		// 40 seconds

	public static String mServer = OYE_SERVER_IP;
	public static String mPhotoUrlPath = "/cdn/show/id/";

	protected Context	  mContext;

	public static final String[] cmdForType = {
		"/om/auth/m/sgu",							// CMD_SG_LOGIN
		"/om/s_wall/m/sgu",							// CMD_SG_UPDATES
		"/om/s_members/m/sgu",						// CMD_SG_MEMBERS
		"/om/s_like/m/sgu",							// CMD_SG_LIKE
		"/om/s_comment/m/sgu",						// CMD_SG_POSTCOMMENT
		"/graphObject/post/m/sgu",								// CMD_SG_POSTSTATUS
		"/graphObject/post/m/sgu",					// CMD_SG_POSTSTATUS_SHARE
		"/om/s_status/m/sgu",						// CMD_SG_STATUS
		"/om/s_member/m/sgu",						// CMD_SG_MEMBER
		"/om/s_wallLatest/m/sgu",					// CMD_SG_NEW_UPDATES
		"/om/s_groups/m/sgu",						// CMD_SG_GROUPS
		"/om/s_group/m/sgu",						// CMD_SG_GROUP
		"/om/s_join/m/sgu",							// CMD_SG_JOIN
		"/om/s_rejoin/m/sgu",						// CMD_SG_REJOIN
		"/om/s_messages/m/sgu",						// CMD_SG_MESSAGES
		"/om/s_newMessage/m/sgu",					// CMD_SG_NEWMESSAGE
		"/om/s_vdata/m/sgu",						// CMD_SG_ZONES_DATA
		"/om/s_signup",								// CMD_SG_SIGNUP
		"/om/profile",								// CMD_MY_PROFILE
		"/om/logout",								// CMD_SG_LOGOUT
		"/om/s_memberStatus/m/sgu",					// CMD_SG_MEMBER_STATUS
		"/om/s_membersApprove/m/sgu",				// CMD_SG_MEMBERS_APPROVE
		"/om/delete/m/sgu",							// CMD_SG_DELETE
		"/om/s_notifications/m/sgu",				// CMD_SG_NOTIFICATIONS
		"/om/s_statusEdit/m/sgu",					// CMD_SG_POSTSTATUS_EDIT
		"/om/s_statusLikes/m/sgu",					// CMD_SG_STATUS_LIKES
		"/om/s_notificationsCount/m/sgu",			// CMD_SG_NOTIFICATIONS_COUNT
		"/om/s_entityInfo/m/sgu",					// CMD_SS_ENTITY_INFO

		"/om/resetPassword/m/sgu",					// CMD_RESET_PASSWORD
		"/om/accessCode/m/sgu",						// CMD_CONFIRM_ACCESS_CODE
		"/om/oye/m/sgu"								// CMD_OYE
	};

	protected String mProgress = "Loading data...";

	protected RequestQueue					mAppRequestQueue;
	protected ImageLoader 					mImageLoader = null;
	protected OyeCmdResponseHandler			mResponseHandler;
	protected String						mToken;
	protected String						mActiveSGID;

	protected String						mFragmentFilter;
	protected boolean						showProgress;
	protected ProgressDialog 				mDialog;
	protected int							mPaginationPage;
	protected int							mPaginationLimit;
	private   boolean						mExtendedTimeOut;
	private   boolean						mIsPhotoUpload;
	protected String						mDefaultMessage;	// Default message telemetry error

	boolean									mProgressDialogCancelable;
	boolean									mProgressDialogFinishActivity;

	protected boolean						mAddBrandGroupId;	// Flag to Include Group Id in URL for filtering results against Brand's qualified users
	protected boolean						mIgnoreError;		// Flag to ignore error messages

	protected        int	mACV;		// Android App Code Version
	protected String mCmdReqTag = OyeConstants.getCmdReqTag(CMD_OYE);		// Command Request Tag

	long mLastReqStartTime;			// Request Start Time

	/**
	 * Constructor
	 *  @param context  Activity context
	 */
	public OyeCmdHandler (Context context)
	{
		mContext = context;

		mFragmentFilter = "browse";

		// Pagination
		showProgress = false;			// Flag to show progress
		mPaginationPage = 0;			// Start pagination page (default)
		mPaginationLimit = 7;

		mExtendedTimeOut = false;		// Flag to extend the network timeout
		mIsPhotoUpload = false;			// Flag to specify if the command is for photo upload

		mDefaultMessage = OyeConstants.CMD_RES_NOK_MESG;	// Default message for telemetry error

		mAppRequestQueue = AppData.getAppCmdRequestQueue();	// Application specific Queue

		mProgressDialogCancelable = true;		// Cancel this progress dialog if back button is pressed
		mProgressDialogFinishActivity = true;	// Finish this activity if user hits back button on progress dialog

		mAddBrandGroupId = false;

		mIgnoreError = false;

		mACV = OyeUtils.getAppCodeVersion();	// Get App Code version
	}

	/**
	 * @param addBrandGroupId - Flag to Include Group Id in URL for filtering results against Brand's qualified users
	 */
	public void addBrandGroupId (final boolean addBrandGroupId)
	{
		mAddBrandGroupId = addBrandGroupId;
	}

	/**
	 * @param ignoreError  Flag to ignore error messages
	 */
	public void setIgnoreError(boolean ignoreError)
	{
		mIgnoreError = ignoreError;
	}

	/**
	 * @param mesg  Default message to specify and display if there is an error.
	 */
	public void setDefaultMessage(String mesg)
	{
		mDefaultMessage = mesg;
	}

	public void setExtendedTimeOut(boolean value)
	{
		mExtendedTimeOut = value;
	}

	public void setForPhotoUpload()
	{
		mIsPhotoUpload = true;
	}

	public void resetPagination()
	{
		mPaginationPage = 0;
	}

	public int getPagination()
	{
		return mPaginationPage;
	}

	public void setNextPage()
	{
		mPaginationPage++;
	}

	public void resetToken () {
		mToken = OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN);
	}

	// Get ImageURL
	private String getImageURL (String url)	{

		if (!url.startsWith("http", 0)) {
			url = mServer + url;
		}
		return url;
	}

	/**
	 * @param filter  Fragment Filter to be used in getJSONData
	 */
	public void setFragmentFilter(String filter)
	{
		mFragmentFilter = filter;
	}

	public void showProgress(String progress) {
		mProgress = progress;
		showProgress = true;
	}

	public void showProgress(boolean progress) {
		showProgress = progress;
	}


    /***************************************************************************************************
	 * Function:	serverUrl()
     ***************************************************************************************************/
	private String serverUrl (int cmdid, String linkURL) {

		// Get Base Server API Command URL
		String url = serverUrlBase(cmdid, linkURL);
		// Add Brand Name to URL parameter if available
		if (!AppBrandData.isBrandParent()) {
			// Add Brand Parameter Group Code
			String groupCode = AppBrandData.getGroupCode();
			url += "/app/" + groupCode;
			// Add Brand Group Id if required
			if (mAddBrandGroupId) {
				String groupId = AppBrandData.getGroupId();
				url += "/appid/" + groupId;
			}
		}
		return url;
	}

	/***************************************************************************************************
	 * Function:	serverUrlBase()
	 ***************************************************************************************************/
	private String serverUrlBase (int cmdid, String linkURL)
	{
		// Get the token from the shared preferences
		mToken = OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN);
		// Get the active SGID from the shared preferences
		mActiveSGID = OyeSharedData.read(OyeSharedData.USER_DATA_SGID);

		// Get the SAMVAAD Server - if defined in settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
		String serverIP = prefs.getString("prefServerIP", "");
		if (serverIP.length() > 1) {
			mServer = "http://" + serverIP;
		}

		// For Special Case of CMD_SG_LOGIN
		String url;

		if (cmdid == CMD_SG_LOGIN) {
			url = mServer + cmdForType[cmdid];
			// Add App Group parameter
			String groupCode = AppBrandData.getGroupCode();
			if (groupCode.length() > 1) {
				url += "/group/" + groupCode;
			}
			// Add App version
			if (mACV > 0) {
				url += "/acv/" + mACV;
			}
			return url;
		}

		// Construct URL
		url = mServer + cmdForType[cmdid];

		// Add the App Code Version to the URL
		if (mACV > 0) {
			url += "/acv/" + mACV;
		}

		// Add network bandwidth to the URL
		String Android_Network = OyeUtils.getNetworkClass(mContext);
		url += "/net/" + Android_Network;

		if (mToken != null && mToken.length() > 0) {
			url += "/token/" + mToken;
		}

		if (linkURL != null) {
			url += linkURL;
		}

		String rankCode;
		String localCode;
		int offset;
		String deviceID;

		// Add parameters per command
		switch (cmdid) {

			case CMD_SG_UPDATES:
			case CMD_SG_NEW_UPDATES:
				url += "/id/" + mActiveSGID;

				rankCode  = AppData.getFragmentRankCode(mFragmentFilter);
				localCode = AppData.getFragmentStateCode (mFragmentFilter);

				if (!rankCode.equals("all")) {
					url += "/rank/" + rankCode;
				}

				if (!localCode.equals("all")) {
					url += "/local/" + localCode;
				}

				if (cmdid == CMD_SG_UPDATES) {
					int pagLimit = mPaginationLimit;
					offset = mPaginationLimit * mPaginationPage;
					url += "/page/" + mPaginationPage + "/limit/" + pagLimit + "/offset/" + offset;
				}
				break;

			case CMD_SG_MEMBERS:
				url += "/id/" + mActiveSGID;
				rankCode  = AppData.getFragmentRankCode(mFragmentFilter);
				localCode = AppData.getFragmentStateCode (mFragmentFilter);

				if (!rankCode.equals("all")) {
					url += "/rank/" + rankCode;
				}

				if (!localCode.equals("all")) {
					url += "/state/" + localCode;
				}

				offset = mPaginationLimit * mPaginationPage;
				url += "/page/" + mPaginationPage + "/limit/" + mPaginationLimit + "/offset/" + offset;
				break;

			case CMD_SG_POSTSTATUS:
				url += "/id/" + mActiveSGID;
				break;

			case CMD_SG_POSTSTATUS_SHARE:
				url += "/id/" + OyeSharedData.read(OyeSharedData.USER_DATA_SHARE_SGID);
				break;

			case CMD_SG_STATUS:
				url += "/id/" + OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
				offset = mPaginationLimit * mPaginationPage;
				url += "/page/" + mPaginationPage + "/limit/" + mPaginationLimit + "/offset/" + offset;
				break;

			case CMD_SG_STATUS_LIKES:
				url += "/id/" + OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
				offset = mPaginationLimit * mPaginationPage;
				url += "/page/" + mPaginationPage + "/limit/" + mPaginationLimit + "/offset/" + offset;
				break;

			case CMD_SG_MEMBER:
				if (linkURL == null || linkURL.length() < 1) {
					url += "/owner/" + OyeSharedData.read(OyeSharedData.USER_DATA_GUP_ID);
				} else if (mFragmentFilter != null) {
					rankCode  = AppData.getFragmentRankCode(mFragmentFilter);
					url += "/rank/" + rankCode;
				}
				offset = mPaginationLimit * mPaginationPage;
				url += "/page/" + mPaginationPage + "/limit/" + mPaginationLimit + "/offset/" + offset;
				break;

			case CMD_SG_GROUP:
				url += "/id/" + OyeSharedData.read(OyeSharedData.USER_DATA_SGID_DETAIL);
				break;

			case CMD_SS_ENTITY_INFO:
				url += "/status/active";
				break;

			case CMD_SG_MESSAGES:
			case CMD_SG_NOTIFICATIONS:
				offset = mPaginationLimit * mPaginationPage;
				url += "/page/" + mPaginationPage + "/limit/" + mPaginationLimit + "/offset/" + offset;
				break;
			case CMD_SG_NOTIFICATIONS_COUNT:
				url += "/id/" + mActiveSGID;
				break;

			case CMD_SG_LOGOUT:
				deviceID = OyeSharedData.read(OyeSharedData.GCM_REG_ID, "");
				if (deviceID.length() > 0) {
					url += "/rid/" + deviceID;
				}
				break;
		}

		return (url);

	}	// End of serverUrlBase()


	// Get JSON Data - Send Command to Server
	public boolean getJSONObject (int cmdid, String linkURL, OyeCmdResponseHandler handler) {

		boolean result = true;

		if (OyeUtils. isNetworkAvailable() == false) {
			showToast("Network not available", false);
			return false;
		}

		mResponseHandler = handler;

		// Form the complete URL
		String url = serverUrl (cmdid, linkURL);
		// Keep the session token out of the log
		String logUrl = (mToken != null && mToken.length() > 0) ? url.replace(mToken, "****") : url;
		Log.v ("URL", "" + logUrl);

		// Create a JSON request
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseJSONRespone(response);
			} }, this);

		if (showProgress) {
			if (mPaginationPage == 0) {
				if (mDialog != null)
					mDialog.dismiss();
				showCmdProgressDialog();
			}
		}

		// Extended Time-out if needed
		if (mIsPhotoUpload) {
			RetryPolicy rp = new DefaultRetryPolicy( TIMEOUT_FOR_PHOTO_UPLOAD_MS,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jr.setRetryPolicy(rp);

		} else if (mExtendedTimeOut) {
			RetryPolicy rp = new DefaultRetryPolicy( EXTENDED_TIMEOUT_MS,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jr.setRetryPolicy(rp);
		}

		// Add request to the RequestQueue
		mCmdReqTag = OyeConstants.getCmdReqTag(cmdid);
		jr.setTag(mCmdReqTag);

		mLastReqStartTime = System.currentTimeMillis();


		mAppRequestQueue.add(jr);

		return result;

	}	// End of getJSONObject()

	/***************************************************************************************************
	 * Function:	showCmdProgressDialog()
	 ***************************************************************************************************/
	public void showCmdProgressDialog ()
	{
		mDialog = ProgressDialog.show(mContext, "", mProgress);
		// Set listener on Progress Dialog for back button press
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back button dismisses the dialog and finishes the activity
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mDialog.dismiss();
					((Activity) mContext).finish();
				}
				return true;
			}
		});
	}


	// Get JSON Data - Send Command to Server - POST method
	public boolean getJSONObjectPOST (int cmdid, String linkURL, ArrayList <BasicNameValuePair> postParams, OyeCmdResponseHandler handler ) {

		boolean result = true;

		if (OyeUtils.isNetworkAvailable() == false) {
			showToast("Network not available", false);
			return false;
		}

		// Form the complete URL
		String url = serverUrl (cmdid, linkURL);

		mResponseHandler = handler;

		// Keep the session token and the posted values out of the log
		String logUrl = (mToken != null && mToken.length() > 0) ? url.replace(mToken, "****") : url;
		Log.v("POST", "" + logUrl + ":" + postParams.size() + " params");
		OyePostRequest jr = new OyePostRequest (Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseJSONRespone(response);
			}
		}, this);

		if (showProgress) {

			if (mDialog != null) {
				mDialog.dismiss();
			}
			showCmdProgressDialog();
		}

		// Extended Time-out if needed
		if (mIsPhotoUpload) {
			RetryPolicy rp = new DefaultRetryPolicy( TIMEOUT_FOR_PHOTO_UPLOAD_MS,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jr.setRetryPolicy(rp);

		} else if (mExtendedTimeOut) {
			RetryPolicy rp = new DefaultRetryPolicy( EXTENDED_TIMEOUT_MS,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jr.setRetryPolicy(rp);
		}

		// Add request to the RequestQueue
		mCmdReqTag = OyeConstants.getCmdReqTag(cmdid);
		jr.setTag(mCmdReqTag);
		mLastReqStartTime = System.currentTimeMillis();

		mAppRequestQueue.add (jr);

		return result;

	}	// End of getJSONObjectPOST()

	// Load Image (profile)
	public void loadImage (String imageURL, NetworkImageView imageView) {

		if (mImageLoader == null) {
			mImageLoader = AppData.getImageLoader();
		}

		String url = getImageURL (imageURL);
		imageView.setImageUrl(url, mImageLoader);
	}

	// Parse JSON Content and Request Handler
	private void parseJSONRespone(JSONObject response) {

		_hideDialog();

		String result;
		try {
			JSONObject jres = response.getJSONObject("jsonResponse");

			result = jres.optString("result");
			if (result.equals("info")) {

				String message = jres.optString("message");

				if (message.length() < 1) {
					message = OyeConstants.CMD_RES_NOK_MESG;	// generic message
				}

				// show message info popup
				if (mPaginationPage == 0) {
					showToast(message, true);
				}
			}
			else if (result.equals("1") == false) {
				showToast (mDefaultMessage, true);
			}

			// Check for log-out trigger
			String trigger = jres.optString("trigger");
			if (trigger.equals("logout")) {

				AppData.restartApp(mContext);

				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
					return;
				}
			}

			// Pass this response to the response handler callback class implemented in the derived class
			if (mResponseHandler != null) {
				mResponseHandler.cmdResponse(jres, result);
			}

		} catch (JSONException e) {
			showToast ("Error - Failed to parse response", true);
			Log.e("OCH:parseJSONRespone: ", "" + e.getMessage());
		}

	}	// End of parseJSONRespone()

	// VolleyError Response
	@Override
	public void onErrorResponse(VolleyError error) {

		_hideDialog();

		long timeNow = System.currentTimeMillis();
		long time = (timeNow - mLastReqStartTime) / 100;

		/* ************************************************************************************************************************
			Volley - RequestQueue Errors define in com/android/volley/ (packageName) -> VolleyError.java, AuthFailureError
		 ************************************************************************************************************************ */

		String errMessage;
		if (error instanceof TimeoutError) {
			errMessage = "Request timed out, please retry.";
		} else if (error instanceof ServerError) {
			errMessage ="Server problem, please retry.";
		} else if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
			errMessage ="Network lost, please retry.";
		} else if (error instanceof NoConnectionError) {
			errMessage ="No connection, please retry.";
		} else if (error instanceof ParseError) {
			errMessage ="Bad data, please retry.";
		} else {
			errMessage ="Network problem, please retry.";
		}

		errMessage += " (" + time + ")";

		showToast (errMessage, true);

		Log.e("OCH:onErrorResponse ", error.getMessage() + " OErr:" + errMessage + " ET:" + time);

		if (mResponseHandler != null) {
			mResponseHandler.cmdResponseError(HttpURLConnection.HTTP_NOT_FOUND);
		}

    }	// End of onErrorResponse()

	// Hide Dialog
	private void _hideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		showProgress = false;

	}	// End of _hideDialog()

	// Cancel all requests for this tag
	public void cancelAllRequests() {

		if (mCmdReqTag != null) {
			mAppRequestQueue.cancelAll(mCmdReqTag);
		}
	}

	// onPause
	public void onPause () {
		// Hide the progress dialog
		_hideDialog();
	}

    // onStop
    public void onStop () {
    }

	// Cancel requests and release resources
	public void onDestroy () {

		if (mCmdReqTag != null) {
			mAppRequestQueue.cancelAll(mCmdReqTag);
		}

		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;

		mImageLoader = null;

		mResponseHandler = null;

		mAppRequestQueue = null;

	}	// End of onDestroy()

	// Show Toast
	private void showToast (String message, boolean always) {

		_hideDialog();

		if (!mIgnoreError) {
			if (always) {
				OyeUtils.showInfo(message);
			} else {
				OyeUtils.showConditional(message);
			}
		}
	}

}	// END OF CLASS
