/*
 * Keeps drafts of typed text in a JSON file so they can be restored later. Each draft holds a
 * type, an id, the text and the current minute of the hour, and is appended to the "itItems"
 * array. Lookups scan from the newest entry backward and must match both id and type.
 * pullInputText removes the match and rewrites the file, while getInputText only reads it. A JSON
 * error on the file resets it to an empty list.
 */
package com.renvorio.samvaadlib;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicData {
	public static final String InputTextType_MESSAGE = "message";
	public static final String InputTextType_UPDATE = "update";
	public static final String InputTextType_COMMENT = "comment";
	public static final String FILENAME_INPUT_TEXT = "input-text";
	
	/**
	 * Writes {"itItems":[]}, discarding every stored draft.
	 */
	static void resetInputText(){
		Log.d("UDD","ResetInputText");
		JSONObject nJson = new JSONObject();
		try {
			JSONArray  itItems = new JSONArray();
			nJson.put("itItems", itItems);
		} catch (JSONException je) {
			Log.e("UDD","resetInputText",je);
		}
		Log.d("UDD","ResetInputText - Save File");
		OyeUtils.writeToFile(FILENAME_INPUT_TEXT, nJson);
		logFileData("resetInputText");
	}
	static void pushInputText(String mTextType, String mTextId, String mText){
		Log.d("UDD","pushInputText");
		JSONObject nObj = new JSONObject();
		try {
			nObj.put("type", mTextType);
			nObj.put("id",mTextId);
			nObj.put("text", mText);
			// Only the minute field, 0 to 59, is stored, with no hour or date.
			int mins = Calendar.getInstance().get(Calendar.MINUTE);
			nObj.put("minutes", mins);
		} catch (JSONException je) {
			Log.e("UDD","pushInputText",je);
			// If the entry cannot be built, the file is left untouched.
			return;
		}
		//Push InputText to file
		try {
			JSONObject fileData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);
			// A missing file or list starts a new list with this entry
			JSONArray itItems = fileData.optJSONArray("itItems");
			if (itItems == null) itItems = new JSONArray();
			// Duplicates are allowed: pushing the same id and type twice keeps both, and lookups
			// find the newer one first.
			itItems.put(nObj);
			fileData.put("itItems", itItems);
			Log.d("UDD","pushInputText - push to File");
			OyeUtils.writeToFile(FILENAME_INPUT_TEXT, fileData);
		} catch (JSONException je) {
			// A failure while updating resets the file, losing all earlier drafts as well.
			resetInputText();
			Log.e("UDD","pushInputText",je);
		}
		logFileData("pushInputText");
	}
	static String pullInputText(String mTextType, String mTextId){
		Log.d("UDD","pullInputText");
		JSONObject fileData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);
		String theText = "";
		try {
			JSONArray itItems = fileData.getJSONArray("itItems");
			//Find InputText from file
			for( int i = itItems.length() - 1; i >= 0 ; i--) {
				JSONObject itItem = itItems.getJSONObject(i);
				String itemId = itItem.optString("id");
				if(itemId.equals(mTextId)){
					String itemType = itItem.optString("type");
					if(itemType.equals(mTextType)){
						theText  = itItem.optString("text");
						// Only the first match is removed and saved; older duplicates stay in the
						// file.
						itItems = OyeUtils.removeItemFromJSONArray(itItems, i);
						fileData.put("itItems", itItems);
						OyeUtils.writeToFile(FILENAME_INPUT_TEXT, fileData);
						break;
					}
				}
			}
		} catch (JSONException je) {
			Log.e("UDD","pullInputText",je);
			resetInputText();
		}
		logFileData("pullInputText");
		// Returns "" when nothing matches or the file could not be parsed.
		return theText;
	}
	/**
	 * Unlike the static methods, this one needs an instance and never removes the entry it
	 * returns.
	 */
	String getInputText(String mTextType, String mTextId){
		Log.d("UDD","getInputText");
		JSONObject fileData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);
		try {
			JSONArray itItems = fileData.getJSONArray("itItems");
			//Find InputText from file
			for( int i = itItems.length() - 1 ; i >= 0; i--) {
				JSONObject itItem = itItems.getJSONObject(i);
				String itemId = itItem.optString("id");
				if(itemId.equals(mTextId)){
					String itemType = itItem.optString("type");
					if(itemType.equals(mTextType)){
						return itItem.optString("text");
					}
				}
			}
		} catch (JSONException je) {
			resetInputText();
			Log.e("UDD","getInputText",je);
		}
		return "";
	}
	
	/**
	 * The body is empty, so the calls to it have no effect.
	 */
	static void logFileData(String functionName) {
	}
	
}
