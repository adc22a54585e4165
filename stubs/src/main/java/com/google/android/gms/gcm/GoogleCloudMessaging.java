/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves. Only the
 * members the app calls. Registration hands out a new id for the sender; there is no push service
 * behind it: a push is the RECEIVE broadcast the app's receiver listens for.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging mInstance;
	private String mRegistrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GoogleCloudMessaging();
		}
		return mInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		if (mRegistrationId == null) {
			mRegistrationId = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
		}
		return mRegistrationId;
	}

	public synchronized void unregister() throws IOException {
		mRegistrationId = null;
	}
}
