package com.renvorio.samvaadlib;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that sends form parameters and parses the whole response body as a single
 * JSONObject.
 */
public class OyePostRequest extends Request<JSONObject> {
	
	/** Listener interface for the callback */
	private Response.Listener<JSONObject> listener;
	/** Parameters for the request */
	private List<BasicNameValuePair> params;
	
	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            The request method to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param params
	 *            Parameters to post
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public OyePostRequest(int method, String url, List<BasicNameValuePair> params,  Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
    protected void deliverResponse(JSONObject response) {
             // Volley calls this on the main thread with the parsed object.
             listener.onResponse(response);
    }

	/**
	 * Returns a list of extra HTTP parameters to be used in a POST request.
	 */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
            // params must be non-null. If a name repeats, the later pair overwrites the earlier
            // one in the map.
            Map<String, String>  mapParams = new HashMap<String, String>();
            for (BasicNameValuePair getParams : params) {
            	mapParams.put(getParams.getName(), getParams.getValue());
            }
            return mapParams;  
    }  

    /**
     * Parses the raw network response into a JSON object.
     * This method will be called from a worker thread.
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing fails
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONObject> resp = null;
    	try {
    		// The charset comes from the Content-Type header, with Volley's default used when the
    		// header names none.
    		String json = new String(
                response.data, HttpHeaderParser.parseCharset(response.headers));
    		// Passes the cache headers on so Volley's cache follows the server's directives.
    		resp = Response.success(
                new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
    	} catch (UnsupportedEncodingException e) {
    		// Both failures go to the error listener as ParseError. A body that is a JSON array
    		// rather than an object fails here too.
    		resp = Response.error(new ParseError(e));
    	} catch (JSONException je) {
    		resp = Response.error(new ParseError(je));
    	}
		return resp;
    }
    
};
