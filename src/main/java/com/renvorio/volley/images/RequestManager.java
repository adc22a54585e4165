/*
 * init creates the request queue and getRequestQueue returns it afterwards; a later init replaces
 * it.
 */
package com.renvorio.volley.images;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Throws IllegalStateException when init has not run yet, rather than handing out null.
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager not initialized");
		}
		return mRequestQueue;
	}
}
