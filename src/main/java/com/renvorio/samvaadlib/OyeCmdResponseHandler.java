package com.renvorio.samvaadlib;

import org.json.JSONObject;

/*****************************************************************************
 * Interface:   OyeCmdResponseHandler
 * Use/Purpose: Provide callback for VolleyLibrary Response handler
 *****************************************************************************/
public interface OyeCmdResponseHandler {
	void cmdResponse (JSONObject response, String result);
	void cmdResponseError (Integer responseCode);
 }
