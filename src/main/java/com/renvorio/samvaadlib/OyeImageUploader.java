/*
 * Keeps one picked image in memory. It decodes the image from a content Uri at reduced size, lets
 * the caller rotate it, scale it or drop it, turns it into Base64 JPEG text, and posts it as the
 * profile photo through the given command handler. Every method works on the one mBitmap field, so
 * loading must come first.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds one picked image: loads it from the gallery, scales and rotates it, gives it as Base64
 * and uploads it as the profile photo.
 */
public class OyeImageUploader implements OyeCmdResponseHandler {

	// The longer side of a loaded image is cut down to about this many pixels
	private static final int MAX_IMAGE_SIDE = 1024;

	private OyeCmdHandler mCmdHandler;
	private Bitmap mBitmap;

	public OyeImageUploader(OyeCmdHandler cmdHandler, Activity activity) {
		mCmdHandler = cmdHandler;
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a sample size
	 * picked from it; failures return null after a toast.
	 */
	public Bitmap loadImageFromUri(Uri uri, Activity activity) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample until the longer side fits. For 4000x3000, 4000 and 2000 are too
			// large, and at 4 the side is 1000, so the result is about 1000x750.
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
				options.inSampleSize *= 2;
			}
			in = activity.getContentResolver().openInputStream(uri);
			mBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			Log.e("OIU", "loadImageFromUri", e);
			mBitmap = null;
		}
		if (mBitmap == null) {
			OyeUtils.showInfo("Image could not be loaded");
		}
		return mBitmap;
	}

	public boolean isBitmapAvailable() {
		return mBitmap != null;
	}

	/**
	 * Keeps the aspect ratio: 1000x750 scaled to width 400 gives height 300. Call only once
	 * isBitmapAvailable() is true.
	 */
	public Bitmap getScaledBitmapForWidth(int width) {
		int height = mBitmap.getHeight() * width / mBitmap.getWidth();
		return Bitmap.createScaledBitmap(mBitmap, width, height, true);
	}

	public void RotateImage() {
		if (mBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// The matrix turns the image a quarter turn clockwise, so width and height swap.
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		}
	}

	public void clearImageBitmap() {
		mBitmap = null;
	}

	public String getImageAsBase64String() {
		if (mBitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85 JPEG; NO_WRAP keeps the Base64 text on one line, with no newlines in the post
		// value.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// Sends the image as the user's profile photo
	public void uploadImage() {
		String image = getImageAsBase64String();
		if (image == null) {
			OyeUtils.showInfo("Select a photo first");
			return;
		}
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", OyeCmdHandler.CMD_TYPE_PROFILE_PHOTO));
		params.add(new BasicNameValuePair("image", image));
		// The handler is set up for the photo and shows its progress before the post is sent.
		mCmdHandler.setForPhotoUpload();
		mCmdHandler.showProgress("Uploading photo...");
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_MY_PROFILE, null, params, this);
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		// Only success is announced; any other result adds no message here.
		if (result.equals("1")) {
			OyeUtils.showInfo("Photo uploaded");
		}
	}

	@Override
	public void cmdResponseError(Integer responseCode) {
	}

	/**
	 * Drops the image and the handler so a finished screen holds neither.
	 */
	public void onDestroy() {
		mBitmap = null;
		mCmdHandler = null;
	}
}
