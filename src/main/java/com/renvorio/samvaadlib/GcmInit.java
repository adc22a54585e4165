/*
 * Registers the device for Google Cloud Messaging push and reports the registration ID to the
 * app's server. register() allows one attempt per hour and, for a signed-in user with Play
 * Services, either gets a new ID in the background or resends the stored one when the email
 * changed or the last save was not confirmed. State is kept in OyeSharedData: the ID, the app
 * version it was got for, the email it was saved for, and a save status that goes from RETRY to
 * RETRING while a request is in flight and to SAVED once the server answers "1". Requests go on
 * the app-wide Volley queue, and failures reach onErrorResponse, which sets the status back to
 * RETRY.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmInit implements Response.ErrorListener
{	
	static final String TAG = "GcmInit";
	Context			mActivityContext;
	protected RequestQueue mAppRequestQueue;
	Context			mAppContext;
	GoogleCloudMessaging mGCM;
	/**
	 * Seconds since the epoch of the last attempt; 0 lets the next register() run at once.
	 */
	long			mLastAttempTime;
	
    AtomicInteger mMessageId = new AtomicInteger();
    /**
     * Last ID read or obtained; registerInBackground writes it from a background thread.
     */
    String regid;
    
    public GcmInit(Context context)
    {
    	mActivityContext = context;
    	mAppContext = context;
    	mLastAttempTime = 0;
    	mAppRequestQueue = AppData.getAppCmdRequestQueue(); 
    	mGCM = GoogleCloudMessaging.getInstance(mActivityContext);
    	// A send still marked in flight was lost with the process that made it
    	if (OyeSharedData.read(OyeSharedData.GCM_SAVE_STATUS, "").equals(OyeSharedData.GCM_SAVE_STATUS_RETRING))
    		OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_RETRY);
	}

	/**
	 * Clears the stored ID, marks the save for retry and zeroes the attempt time, so the first
	 * register() after the next sign-in is not held back by the hour limit.
	 */
	public void onLogout() {
		mLastAttempTime = 0;
		OyeSharedData.save(OyeSharedData.GCM_REG_ID, null);
		OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_RETRY);
	}
	
	public void register() {
		// For example, an attempt at 1000 s blocks further ones until 4600 s; the time is stored
		// before the work starts.
		long difSeconds = 3600L;
		long nowSeconds = System.currentTimeMillis()/1000;
		if(nowSeconds >= mLastAttempTime+difSeconds) {
    		mLastAttempTime = nowSeconds;
			registerForPushNotification();
		}
	}	
	
	private void unregister() {
		try {
			mLastAttempTime = 0;
			mGCM.unregister();
		}
		catch(IOException  e) {
		}
	}

	private void registerForPushNotification() {
		String state = OyeSharedData.read(OyeSharedData.USER_AUTH_STATE);
        if(null == state || false == state.equals(OyeConstants.AUTH_STATE_SIGNED_IN)) {
        	// Zeroing the time means a call made while signed out does not use up the hour.
        	mLastAttempTime = 0; 
        	return; // Between sign-out and sign-in no request will be processed by us
        }
        
		Log.v(TAG, "RegisterForPushNotification");
		
        if (checkPlayServices()) {
            regid = getRegistrationId();

            // A stored ID that is empty, missing or from another app version leads to a fresh
            // registration. Otherwise the ID is resent when the email differs from the one saved
            // with it, or when the status is empty or RETRY; SAVED or RETRING with the same email
            // sends nothing.
            if (regid.length() <= 1) {
            	Log.v(TAG, "PN Registration ID is null, registering in background..");
                registerInBackground();
            }
            else {
            	String userEmail = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
            	String cachedEmail = OyeSharedData.read(OyeSharedData.GCM_USER_EMAIL, "");
            	if(false == userEmail.equals(cachedEmail)) {
            		Log.i(TAG, "User email changed");
            		saveInBackground();
 	            }
            	else {   
            		String saved = OyeSharedData.read(OyeSharedData.GCM_SAVE_STATUS, "");
            		if(saved.length() <=1 || saved.equals(OyeSharedData.GCM_SAVE_STATUS_RETRY)) {
   		            	Log.i(TAG, "Trying .. updating on server");
            			saveInBackground();
            		}
	            }

            }       	
        } 
        else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        
        Log.v(TAG, "Tag in Init: "+ regid);	 
	}
	
    public void onResume() {
        checkPlayServices();
    }    
      
    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Logs when the device is not supported.
     */
    private boolean checkPlayServices() {
        // Any non-success result returns false, whether or not the user could fix it; only
        // unrecoverable ones are logged, and onResume calls this just for that logging.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivityContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }        
      
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The version is stored with the ID so getRegistrationId can drop the ID after an app
        // update, and the email is stored so a change of user leads to a resend.
        int appVersion = getAppVersion(context);
    	OyeSharedData.saveInt(OyeSharedData.GCM_APP_VERSION, appVersion);
    	OyeSharedData.save(OyeSharedData.GCM_REG_ID, regId);
    	
    	String email = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
    	OyeSharedData.save(OyeSharedData.GCM_USER_EMAIL, email);
    	
        Log.i(TAG, "Saving regId for AppVersion:" + appVersion + " Email:" + email);
    }    	
      
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId() {
        // IDs of length 0 or 1 count as missing; the Integer.MIN_VALUE default makes a missing
        // stored version count as changed.
        String registrationId = OyeSharedData.read(OyeSharedData.GCM_REG_ID, "");
        if (registrationId.length() <= 1) {
            Log.i(TAG, "Registration not found.");
            registrationId = "";
        }
        else {
        	// Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
        	int registeredVersion = OyeSharedData.readInt(OyeSharedData.GCM_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(mAppContext);
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
                registrationId = "";
            }        	
        }

        return registrationId;
    }    
      
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // This runs on the AsyncTask's background thread because mGCM.register blocks
                    // on the network.
                    String senderId = mActivityContext.getResources().getString(R.string.gcm_project_number);
                    regid = mGCM.register(senderId);
                    msg = "Device registered, registration ID=" + regid;
                    
                    // Send the registration ID to the server.
                    sendRegistrationIdToBackend(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(mAppContext, regid);
                    
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	Log.i(TAG, "" + msg);
            }
        }.execute(null, null, null);
    }      

    private void saveInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Passing null makes sendRegistrationIdToBackend read the stored ID through
                // getRegistrationId.
                sendRegistrationIdToBackend(null);
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
            	Log.i(TAG, "Retring to save on Server");
            }
        }.execute(null, null, null);
    }      
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }        
	    
    public  void    onErrorResponse(VolleyError error) {
        // Any Volley failure puts the status back to RETRY, so the next register() that passes the
        // hour limit resends.
        OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_RETRY);
    	Log.e(TAG, "onErrorResponse: " + error.getMessage());
    }
    
    private void sendRegistrationIdToBackend(String regId) {
		Log.v(TAG, "In sendRegistrationIdToBackend");

    	String saveStatus = OyeSharedData.read(OyeSharedData.GCM_SAVE_STATUS, "");
    	// RETRING lives in shared data, so while one send is in flight any further send is
    	// skipped, whichever GcmInit started it.
    	if(saveStatus.equals(OyeSharedData.GCM_SAVE_STATUS_RETRING)) {
   			Log.w(TAG, "Already in progress .. retring");
   			return;
    	}
    			
    	if(null == regId)
    		regId = getRegistrationId();
    	
        // An empty stored ID, missing or from an older app version, stops here and leaves the
        // status as it was.
        if(null == regId || regId.length() <= 1) {
            Log.e(TAG, "Bad Registration Id");
        	return;
        }
        
        OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_RETRING);
		String deviceId = OyeUtils.getDeviceId();
		String appCode = "";

		String groupCode = AppBrandData.getGroupCode();
		// A group code shorter than two characters adds no app segment; group "abc" with id 7 adds
		// "/app/abc/appid/7".
		if(null != groupCode && groupCode.length() > 1) {
			appCode = "/app/" + groupCode;
			appCode += "/appid/" + AppBrandData.getGroupId();
		}		
		
		String theUrl;
		// For example, the path reads "/om/regdev/rid/<id>/app/abc/appid/7/devid/<device>/token/"
		// with the stored token appended after it.
		String urlWithoutToken = OyeCmdHandler.mServer + "/om/regdev/rid/" + regId + appCode + "/devid/" + deviceId + "/token/";
		theUrl = urlWithoutToken + OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN);
		// The auth token is kept out of the log
		Log.v(TAG, "TheURL: " + urlWithoutToken + "***");  

		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
         	   theUrl,
         	   null,
         	   new Response.Listener<JSONObject>() {
         		   @Override
         		   public void onResponse(JSONObject response) {
         			   // the response is already constructed as a JSONObject!
         			   Log.v(TAG, "On response: " + response.toString());
         			   // Any parsed reply first releases the RETRING mark by setting RETRY; only a
         			   // "result" of "1" under "jsonResponse" moves it on to SAVED and records the
         			   // saved email, so a rejected or malformed reply stays retryable.
         			   OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_RETRY);

         			   try {
		        	    	String result = response.getJSONObject("jsonResponse").optString("result");
	        	        	if(result.equals("1")) {	        	    		
	     	   				   OyeSharedData.save(OyeSharedData.GCM_SAVE_STATUS, OyeSharedData.GCM_SAVE_STATUS_SAVED);
            			       String email = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
            			       OyeSharedData.save(OyeSharedData.GCM_USER_EMAIL, email);
            		       }
	        	    		else {
		        		           Log.e(TAG, "Update on Server-Failed");
	        	    		}
         			   } catch(JSONException  e) {
         			   		Log.e(TAG, "JSON: Save on Server-Exception");
         			   } 
         		   }
         	   }, this);
                mAppRequestQueue.add(jr);	          
    }
    
}
