/*
 * Sets up process-wide services once at start. It creates the shared app data, registers itself as
 * the login listener, builds the Volley request queue and an in-memory image cache sized to one
 * eighth of the per-app memory class, and hands both to the shared data. It registers a receiver
 * that shows a toast for incoming push broadcasts while an activity is running. It also seeds the
 * zones file from a bundled asset when no version is stored, and installs the custom drawer and
 * the shortcut target. Static fields hold state for the whole process: whether the welcome screen
 * may still show, the running activity context, and a photo id and bitmap kept through static
 * setters and getters.
 */
package com.renvorio.oye;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.renvorio.samvaadlib.AppBrandData;
import com.renvorio.samvaadlib.AppData;
import com.renvorio.samvaadlib.GcmNotifyObject;
import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.MessagesActivity;
import com.renvorio.samvaadlib.OyeConstants;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.ShortCutActivity;
import com.renvorio.samvaadlib.SuperGroupsActivity;
import com.renvorio.volley.images.ImageCacheManager;
import com.renvorio.volley.images.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application implements AppData.BrandListener {

    public App() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set on every process start, so the welcome screen can appear once per process until
        // WelcomeActivity turns the flag off.
        mShowWelcome = true;
        
        // First thing to call when starting App
        new AppData(this);

        // Receive login callbacks
        AppData.setBrandListener(this);      
                
        // OYE - Set App Name and Version Name
        AppBrandData.setAppBrandData("", "");
        
        // OYE uses following image loader
        
        RequestManager.init(this);
        RequestQueue mQueue = RequestManager.getRequestQueue();
        
        // OYE needs the same queue for other lib activities
        AppData.setAppCmdRequestQueue(mQueue);
        
        // Initialize ImageCacheManager
        ActivityManager am = 
      		  (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // getMemoryClass returns megabytes, so this converts to bytes; for example a 64 MB class
        // gives 67108864 bytes, and one eighth of that is an 8388608-byte cache.
        int memoryClass = am.getMemoryClass() * 1024 * 1024;
        int volleyImageCacheSize = memoryClass/8;
      	
        ImageCacheManager
      		.getInstance().init(this,this.getPackageCodePath(),
      				volleyImageCacheSize,
      				DISK_IMAGECACHE_COMPRESS_FORMAT,
      				DISK_IMAGECACHE_QUALITY,
      				ImageCacheManager.CacheType.MEMORY);
      	
        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        // Set our ImageLoader
        AppData.setImageLoader(loader);
                
        // OYE Broadcasts
        
        IntentFilter filter = new IntentFilter(OyeConstants.OyeReceiveAction);
        filter.addCategory("com.renvorio.oye");
        // The priority fixes where this receiver runs when the action arrives as an ordered
        // broadcast, which is how the push receiver resends it.
        filter.setPriority(OyeConstants.BRECEIVER_APP_VIEW_PRIORITY);
        this.registerReceiver(mBReceiver, filter);        
        
        // OYE Zones
        
        initAppVersionConfig();
        
        // OYE Custom Drawer
        
        BrandNavigationDrawer brandDrawer = new BrandNavigationDrawer();
        AppBrandData.setCustomDrawer(brandDrawer);
        
        // OYE Config Override menu for all versions
        OyeUtils.getOverflowMenu(this);
        
        // Makes WelcomeActivity the main activity class for shortcut launches, so they pass
        // through its routing.
        ShortCutActivity.setMainActivityClass(WelcomeActivity.class);
    }
        
    public static void setShowWelcome(boolean show) {
    	mShowWelcome = show;
    }
  
    public static boolean showWelcome() {
    	return mShowWelcome;
    }
  
    public static Context getRunningActivityContext() {
		return mRunningActivityContext;
	}
    
    /**
     * Stores the context in a static field. When the context belongs to SuperGroupsActivity or
     * BrandUpdatesActivity, it also saves that class's simple name under USER_DATA_THE_ACTIVITY.
     * Other activities leave the saved name unchanged, and null only clears the context.
     */
    public static void setRunningActivityContext(Context context) {
		mRunningActivityContext = context;

		if (context != null) {
			String activityName = context.getClass().getSimpleName();
			if (activityName != null) {
				Log.v("App", "Activity name is: " + activityName);
				
				// Matching is by simple name, so a class with either name in any package counts.
				if (activityName.equals("SuperGroupsActivity") ||
						activityName.equals("BrandUpdatesActivity")) {
				
					OyeSharedData.save(OyeSharedData.USER_DATA_THE_ACTIVITY, activityName);
				}
			}
		}
	}
	
	@Override
	public boolean onLoginSuccess(Context context) {
		// The listener form passes 1 as fromHome, which the static form does not read; both open
		// SuperGroupsActivity and report success.
		return onLoginSuccess(context,1);
	}	
	
	public static boolean onLoginSuccess(Context context, int fromHome) {
		Intent intent = new Intent(context, SuperGroupsActivity.class);
		context.startActivity(intent);
		return true;
	}
	
	@SuppressLint("InlinedApi")
	public static void restartApp(Context context) {
		Log.v("App", "Restart App");
		
		if (!OyeSharedData.read(OyeSharedData.USER_AUTH_STATE).equals(OyeConstants.AUTH_STATE_SIGNED_OUT)) {
			OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGN_OUT);
			// The above helps to ensure that we call this only once.
			Log.v("App", "Kill Messages");
			
			// Stop Messages Activity
			Intent im = new Intent(context,MessagesActivity.class);
			im.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			im.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK lets a non-activity context start it, and SINGLE_TOP hands the intent with
			// its "suicide" extra to an instance already on top instead of stacking a new one.
			im.putExtra("suicide", true);
			context.startActivity(im);
			
		}
		
		Log.v("App", "Start login");
		// Launch Login Activity		
        Intent intent = new Intent(context, LoginActivity.class);
		// Closing all the Activities from stack
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and up, CLEAR_TASK together with NEW_TASK empties the task, so login
            // becomes its only activity; older devices just start login on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
	}
	
	private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context ctxt, Intent theIntent) {
			  // Checks the running context kept by AppData, not this class's own static field;
			  // with none set, the broadcast shows nothing.
			  if (AppData.getRunningActivityContext() != null) {
				  Bundle extras = theIntent.getExtras();
				  // Call the Toast here (notification)
				  GcmNotifyObject pnObject = new GcmNotifyObject(extras);
				  pnObject.showToast();
			  }
		  }
	  };
	  
	public static void setIdForOyePhoto(String id) {
		mOyePhotoId = id;
    }
    
    public static String getIdForOyePhoto() {
    	return mOyePhotoId;
    }
    
    public static void setBitmapForOyePhoto(Bitmap bm) {
    	mOyePhotoBitmap = bm;
    }
    
    public static Bitmap getBitmapForOyePhoto() {
    	return mOyePhotoBitmap;
    }
    
   
    /**
     * Seeds the zones file from the bundled zones.json only when the stored zones data has no
     * non-empty "version"; otherwise the stored copy stays. The asset is read in 1 KB chunks into
     * memory, parsed as JSON and written through OyeUtils. A parse failure is logged and nothing
     * is written.
     */
    private void initAppVersionConfig() {
      Log.v("App", "initAppVersionConfig");
      JSONObject mZoneObj = OyeUtils.readFromFile(OyeConstants.FILE_ZONES_DATA);
      // optString returns an empty string when the key is absent, and the check below treats that
      // the same as no version.
      String mVersion = mZoneObj.optString("version");
      
      if (mVersion == null || mVersion.length() < 1) {
      	
      	InputStream theZonesStream = null;
  		
  		try {
  		  theZonesStream = getAssets().open("zones.json");

  		  ByteArrayOutputStream mBOStream = new ByteArrayOutputStream(); 
              byte[] buffer = new byte[1024]; 
              int len; 

  		  try {
  			  
  			// read returns -1 at end of stream, and only len bytes of each chunk are copied, so a
  			// short final read adds no stale bytes.
  			while ((len = theZonesStream.read(buffer)) != -1) {
	              mBOStream.write(buffer, 0, len);
	          }

  			mBOStream.close(); 
  	        theZonesStream.close(); 

  		  } catch (IOException e) {
  			Log.e("App0",""+ e.getMessage(), e);
  		  }

  		  
		      try {
		    	 // toString decodes with the platform default charset, which is UTF-8 on Android.
		    	 String theZones = mBOStream.toString();
		        JSONObject theZonesJSON = new JSONObject(theZones);
		        OyeUtils.writeToFile(OyeConstants.FILE_ZONES_DATA, theZonesJSON);
		      } catch (JSONException e) {
		        Log.e("App1",""+ e.getMessage(), e);
		      }
  		} catch (IOException e) {
  			Log.e("App2",""+ e.getMessage(), e);
  		}
      }
      
    }
	  
	private static boolean mShowWelcome;
    private static Context mRunningActivityContext;
	private static String mOyePhotoId;    
	private static Bitmap mOyePhotoBitmap;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; //PNG is lossless so quality is ignored but must be provided
	

}
