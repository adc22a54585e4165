/*
 * Builds the settings screen from the XML preference resource, then adds items in code: an
 * AutoCopy checkbox, a server-IP field only when the stored set-ip flag is 1, and one notification
 * checkbox per Active group from the saved group data file. Each group checkbox is keyed by the
 * group id, so its on/off value is stored under that id. When a non-empty group id applies and the
 * brand is not a parent, only that group gets a checkbox.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OyePreferences extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Load the preferences from an XML resource
	    addPreferencesFromResource(R.xml.user_preferences);
		// The XML must define preference categories keyed settings and notifications; the items
		// below are added to them.
		PreferenceCategory settingPrefs = (PreferenceCategory) getPreferenceScreen().findPreference("settings");

	    // Create checkbox preference for 'Copy to Clipboard'
	    CheckBoxPreference cbp = new CheckBoxPreference(this);
	    cbp.setTitle("Copy Text to Clipboard?");
	    cbp.setKey("AutoCopy");
	    // setDefaultValue applies only while nothing is stored under AutoCopy, so copying stays on
	    // until the user unchecks it.
	    cbp.setDefaultValue(true);
	    cbp.setSummaryOff("Do Not Copy");
	    cbp.setSummaryOn("Yes, when I share Image or Text");
	    settingPrefs.addPreference(cbp);

	    // Create EditText preference for capturing the Server IP
	    // only when the 'set-ip' flag is on
	    if (OyeSharedData.readInt("set-ip", 0) == 1) {
		    EditTextPreference etp = new EditTextPreference(this);
		    etp.setTitle(R.string.text_server_ip_name);
		    etp.setKey("prefServerIP");
		    etp.setSummary(R.string.text_server_ip_summary);
		    settingPrefs.addPreference(etp);
	    }
	    
		PreferenceCategory notificationPrefs = (PreferenceCategory) getPreferenceScreen().findPreference("notifications");

	    // Create checkbox preference for each group
		JSONObject sgData = null;
		// A JSONException, such as a missing groups array, ends the loop silently; checkboxes
		// already added remain.
		try {
			sgData = OyeUtils.readFromFile(OyeConstants.FILE_SG_DATA);
			if (sgData != null) {
				String groupId = AppBrandData.getGroupId();
				// A null id turns off the filter below, so a parent brand lists every Active
				// group.
				if (AppBrandData.isBrandParent()) groupId = null;
				JSONArray array = sgData.getJSONArray("groups");
				for (int i=0; i < array.length(); i++) {
					JSONObject jsObj = array.getJSONObject(i);
					String status = jsObj.optString("status");
					if (status != null && status.equals("Active")) {
						if(groupId != null && groupId.length() > 0) {
							String gkey = jsObj.optString("id");
							// Example: with groupId g2 and Active groups g1, g2 and g3, only g2
							// gets a checkbox.
							if (!gkey.equals(groupId)) continue;
						}
						CheckBoxPreference groupP = new CheckBoxPreference(this);
						groupP.setTitle(jsObj.optString("name"));
						groupP.setKey(jsObj.optString("id"));
						groupP.setDefaultValue(true);
						groupP.setSummaryOff("Notifications Off");
						groupP.setSummaryOn("Notifications On");
						notificationPrefs.addPreference(groupP);
					}
				}
			}
	    } catch (JSONException e) {
	    	// Exception: group objects not found in file
	     }
	}
}
