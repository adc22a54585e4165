/*
 * Keeps a saved zone hierarchy (states, then per-state districts and mediums, then per-medium
 * small regions) and serves it as lists that each start with a "select" prompt entry. The
 * hierarchy is read from a file at construction and refreshed from the server by getAppConfigData
 * when its saved "version" differs from the one AppData reports. The request goes through the
 * OyeCmdHandler with this object as the response handler. cmdResponse or cmdResponseError then
 * clears the running flag. A good payload replaces the cache, is written back to the file and is
 * reported to the listener. Failures raise a retry dialog, which is held back while paused
 * (onPause/onResume).
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataLoader implements OyeCmdResponseHandler {
    
    /**
     * Set only once the command handler accepts a request and cleared by either response callback,
     * so a second getAppConfigData call cannot overlap one in flight.
     */
    private boolean mRunning = false;
    /**
     * True between onPause and onResume; while set, a failure dialog is deferred rather than
     * shown.
     */
    private boolean mPasued = false;
    /**
     * Remembers a dialog that was deferred while paused, so onResume can show it.
     */
    private boolean mShowAlertDialog = false;
    /**
     * Whole saved document: a top-level "version" string plus a "listZones" object holding
     * "listState" and one object per state name.
     */
    private JSONObject mListZones; 
    private OyeCmdHandler mCmdHandler;
    private Activity mContext;
    Listener mListener;

    public void setListner(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        public void onConfigDataReceived(boolean success);
    }

    public AppDataLoader(final OyeCmdHandler cmdHandler, Context ctx) {        
        mCmdHandler = cmdHandler;
        // The context must be an Activity, because the dialog's Back button calls finish() on it;
        // any other Context fails this cast.
        mContext = (Activity) ctx;
                
        // Read saved configuration from file
        mListZones = OyeUtils.readFromFile(OyeConstants.FILE_ZONES_DATA);
    }

    public List<String> getStatesList() {
        List<String> listState = new ArrayList<String>();
        // The prompt always sits at index 0, so on a missing key or JSON error the caller still
        // gets a one-entry list.
        listState.add(OyeConstants.TEXT_SELECT_STATE);
        try {
            JSONObject zones = mListZones.getJSONObject("listZones");
            JSONArray stateRegions = zones.getJSONArray("listState");
            String anEntry;
            for (int count = 0; count < stateRegions.length(); count++) {
                anEntry = stateRegions.getString(count);
                listState.add(anEntry);
            }
        } catch (JSONException e) {
            Log.w("ADL:getStatesList: ", "" + e.getMessage());
        }

        return listState;
    }
    
    public List<String> getDistrictsList(String theState) {
        List<String> listDistrict = new ArrayList<String>();
        listDistrict.add(OyeConstants.TEXT_SELECT_DISTRICT);
        
        if (theState != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                // The state name is used directly as a key inside "listZones", so it must match an
                // entry from getStatesList exactly.
                JSONObject stateRegion = zones.getJSONObject(theState);
                JSONArray districtRegions = stateRegion.getJSONArray("listDistrict");
                            
                String anEntry;
                for (int count = 0; count < districtRegions.length(); count++) {
                    anEntry = districtRegions.getString(count);
                    listDistrict.add(anEntry);
                }
            } catch (JSONException e) {
                Log.w("ADL:getDistrictsList: ", "" + e.getMessage());
            }
        }
        return listDistrict;
    }
    
    public List<String> getRegionMediumList(String theState) {
        List<String> listMedium = new ArrayList<String>();
        listMedium.add(OyeConstants.TEXT_SELECT_MEDIUM);
        
        if (theState != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                
                JSONObject stateRegion = zones.getJSONObject(theState);
                JSONArray mediumRegions = stateRegion.getJSONArray("listMedium");
                String anEntry;
                for (int count = 0; count < mediumRegions.length(); count++) {
                    anEntry = mediumRegions.getString(count);
                    listMedium.add(anEntry);
                }
            } catch (JSONException e) {
                Log.w("ADL:getRegionMediumList: ", "" + e.getMessage());
            }
        }

        return listMedium;
    }
    
    public List<String> getRegionSmallList(String theState, String theMedium) {
        List<String> listSmall = new ArrayList<String>();
        listSmall.add(OyeConstants.TEXT_SELECT_SMALL);
        
        // Small regions sit two levels down, keyed first by state and then by medium name under
        // "listSmall", so both keys are needed.
        if (theState != null && theMedium != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                
                JSONObject stateRegion = zones.getJSONObject(theState);
                JSONObject smallRegionList = stateRegion.getJSONObject("listSmall");
                JSONArray smallRegions = smallRegionList.getJSONArray(theMedium);
                
                String anEntry;
                for (int count = 0; count < smallRegions.length(); count++) {
                    anEntry = smallRegions.getString(count);
                    listSmall.add(anEntry);
                }
            } catch (JSONException e) {
                Log.w("ADL:getRegionSmallList: ", "" + e.getMessage());
            }
        }
        
        return listSmall;
    }
    
    public boolean getAppConfigData(boolean showDlg) {
        if (mRunning) {
            Log.e("getAppConfigData: ", "Error: Sync already running");
            return false;
        }
        
        boolean ret = false;
        // optString gives "" for a missing key, which falls to the else branch and is sent as
        // version "0", e.g. request path "/ver/0".
        String versionData = mListZones.optString("version");
        // Returns true only when the saved version matches; a sent request, a refused request or
        // an already running sync all return false.
        if (versionData != null && versionData.equals(AppData.getInstance().getZonesDataVersion())) {
            // Newer version is not available.
            ret = true;
        } else {
            if (versionData == null || versionData.equals("")) {
                versionData = "0";
            }
            Log.w("Saved versions data: ", "" + versionData);
            String urlParams = "/ver/" + versionData;
            if (showDlg)
                mCmdHandler.showProgress("Verifying configuration data..");

            // The longer timeout is switched on before the request is issued.
            mCmdHandler.setExtendedTimeOut(true);
            // If the handler refuses the command, mRunning stays false and no callback is pending,
            // so a later call can try again.
            if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_ZONES_DATA, urlParams, this)) {
                mRunning = true;
            }
        }
        return ret;
    }
    
    @Override
    public void cmdResponse(JSONObject data, String info) {
        // Cleared first so that Retry in the dialog can start a new request.
        mRunning = false;
        // Only the info value "1" counts as success; anything else brings up the retry dialog.
        if (!info.equals("1")) {
            showAlertDialog();
            return;
        }

        if (!data.has("zones")) {
            // No zones data received
            Toast.makeText(mContext, "Configuration data not found", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject listZone = data.getJSONObject("zones");
            // A "zones" object without "listZones" leaves the old cache and file untouched, yet
            // the listener below is still told true.
            if (listZone != null && listZone.has("listZones")) {
                mListZones = listZone;
                OyeUtils.writeToFile(OyeConstants.FILE_ZONES_DATA, mListZones);
            } else {
                Log.w("Config","No zones in response");
            }

            if (mListener != null) {
                mListener.onConfigDataReceived(true);
            }
        } catch (JSONException e) {
            showAlertDialog();
            Log.w("ADL:cmdResponse: ", "" + e.getMessage());
        }
    }

    @Override
    public void cmdResponseError(Integer errCode) {
        mRunning = false;
        showAlertDialog();
    }

    public void onResume() {
        mPasued = false;
        if (mShowAlertDialog)
            showAlertDialog();
    }
    
    public void onPause() {
        mPasued = true;
    }

    private void showAlertDialog() {
        // Clears the pending flag; if paused it is set again so onResume replays the dialog.
        mShowAlertDialog = false;
        if (mPasued) {
            mShowAlertDialog = true;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Configuration data loading failed. Click Retry to load data, or Back to retry later.")
               .setCancelable(false)
               .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Retry starts a new request with the progress message shown.
                       getAppConfigData(true);
                   }
               })
               .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       mContext.finish();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
