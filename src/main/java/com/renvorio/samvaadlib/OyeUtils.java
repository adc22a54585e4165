/*
 * Static helpers with no state of their own. Most reach the app through AppData.getAppContext(),
 * so they work from screens, services and callbacks alike. They cover JSON files in private
 * storage, toasts, network checks, view cleanup on destroy, the keyboard, the clipboard, date
 * text, device and account details, and saving photos to external storage.
 */
package com.renvorio.samvaadlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens: files in the app's private storage, toasts, network state,
 * keyboard, clipboard, dates and device information.
 */
public class OyeUtils {

	// Shows the overflow menu even on devices with a hardware menu key
	public static void getOverflowMenu(Context context) {
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			// Reads the private platform field by reflection; if it is missing or refused, the
			// exception is logged and menus stay as the device shows them.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			Log.w("OU", "getOverflowMenu: " + e.getMessage());
		}
	}

	/**
	 * An absent, empty or unreadable file gives an empty object, never null.
	 */
	public static JSONObject readFromFile(String fileName) {
		File file = new File(AppData.getAppContext().getFilesDir(), fileName);
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file's length, and the loop keeps reading until it is
			// full or the stream ends, since one read may return less.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			in.close();
			// An empty file gives the text "", which fails to parse and so yields an empty object.
			return new JSONObject(new String(data, 0, read, "UTF-8"));
		} catch (IOException e) {
			return new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * A null object blanks the file.
	 */
	public static void writeToFile(String fileName, JSONObject obj) {
		try {
			// MODE_PRIVATE replaces any earlier content, so a null object leaves an empty file.
			FileOutputStream out = AppData.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			if (obj != null) {
				out.write(obj.toString().getBytes("UTF-8"));
			}
			out.close();
		} catch (IOException e) {
			Log.e("OU", "writeToFile: " + fileName, e);
		}
	}

	public static int getAppCodeVersion() {
		Context context = AppData.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version.
			return 0;
		}
	}

	public static String getNetworkClass(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns "none" when there is no network or it is not connected, otherwise the platform's
		// type name, such as "WIFI".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getTypeName();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppData.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showInfo(String message) {
		// Uses the application context, so a toast can be shown without a running screen.
		Toast.makeText(AppData.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showInfoLong(String message) {
		Toast.makeText(AppData.getAppContext(), message, Toast.LENGTH_LONG).show();
	}

	// Shown only while a screen of the app is in front
	public static void showConditional(String message) {
		if (AppData.getRunningActivityContext() != null) {
			showInfo(message);
		}
	}

	/**
	 * Releases the drawables and listeners of the view with the given id and of its children.
	 */
	public static void unbindReferences(Activity activity, int viewID) {
		// Throwable is caught so view cleanup can never crash an onDestroy.
		try {
			View view = activity.findViewById(viewID);
			if (view != null) {
				unbindViewReferences(view);
				if (view instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup) view);
				}
			}
		} catch (Throwable e) {
			Log.w("OU", "unbindReferences: " + e.getMessage());
		}
	}

	private static void unbindViewGroupReferences(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
		// AdapterView refuses removeAllViews with an exception, so its children are unbound but
		// left in place.
		if (!(viewGroup instanceof AdapterView)) {
			viewGroup.removeAllViews();
		}
	}

	private static void unbindViewReferences(View view) {
		// Clearing listeners and the drawable callback breaks the links from views to the
		// activity, its drawables and listeners.
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		Drawable d = view.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}

	public static void setImageBlinkAnimation(View view, int durationMs) {
		// Fades the view from 20% to full opacity once, over the given milliseconds.
		AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(durationMs);
		view.startAnimation(animation);
	}

	public static void copyTextToClipBoard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null text copies as an empty string.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
	}

	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token, so the keyboard is left as is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) AppData.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// Gives "" when the number is unknown or the phone permission is missing.
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * "d/m/yyyy" (the date picker) becomes "yyyy-m-d"; any other text is sent as it is.
	 */
	public static String getDateAsYMD(String date) {
		if (date == null) {
			return "";
		}
		// The text is trimmed and split on "/"; only exactly three parts are reordered, with no
		// zero padding, so "d/m/y" becomes "y-m-d".
		String[] parts = date.trim().split("/");
		if (parts.length == 3) {
			return parts[2] + "-" + parts[1] + "-" + parts[0];
		}
		return date.trim();
	}

	public static JSONArray removeItemFromJSONArray(JSONArray array, int index) {
		// Builds a new array and leaves the input untouched; an index out of range copies every
		// item.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	public static void savePhotoToAlbum(Context context, Bitmap bitmap, String id) {
		File dir = new File(Environment.getExternalStorageDirectory(), OyeConstants.SAMVAAD_IMG_DIR);
		// Without an id, the current time in milliseconds names the file.
		String name = (id == null || id.length() < 1) ? String.valueOf(System.currentTimeMillis()) : id;
		File file = new File(dir, name + ".png");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			showInfo("Photo saved");
		} catch (IOException e) {
			Log.e("OU", "savePhotoToAlbum", e);
			showInfo("Photo could not be saved");
		}
	}

	public static ArrayList<BasicNameValuePair> getDeviceInfo(ArrayList<BasicNameValuePair> params) {
		if (params == null) {
			// The values are appended to the caller's list, which is also returned, so the
			// caller's list changes.
			params = new ArrayList<BasicNameValuePair>();
		}
		params.add(new BasicNameValuePair("deviceModel", Build.MODEL));
		params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("deviceId", getDeviceId()));
		return params;
	}

	// The first account name that is an e-mail address, or ""
	public static String getUsernameFromAccounts() {
		try {
			// The list of accounts can be refused for lack of permission; that case gives "".
			Account[] accounts = AccountManager.get(AppData.getAppContext()).getAccounts();
			for (Account account : accounts) {
				if (isValidEmail(account.name)) {
					return account.name;
				}
			}
		} catch (SecurityException e) {
			Log.w("OU", "getUsernameFromAccounts: " + e.getMessage());
		}
		return "";
	}

	public static String getDeviceId() {
		String id = Settings.Secure.getString(AppData.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing id gives "" rather than null.
		return id == null ? "" : id;
	}
}
