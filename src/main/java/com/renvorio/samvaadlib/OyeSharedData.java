/*
 * Stores string, int and long values under named keys in one SharedPreferences file. The constants
 * name the keys for sign-in state, push registration, profile fields, the selected group, member
 * and status, and the per-feed counts and sync times. Callers must read a key with the same type
 * they saved it with. clearUserInfo blanks the session keys and leaves profile, push and feed keys
 * as they were. Each save opens the file again and calls commit(), which writes synchronously on
 * the calling thread, so a UI-thread caller waits for the disk write.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every helper here reads and writes the one preferences file USER_DATA_FILENAME in private mode,
 * fetched through AppData's application context, so that context must be set before any call.
 */
public class OyeSharedData {
  public static final String USER_DATA_FILENAME = "userdatafile";
  public static final String PREFERENCES_DATA_FILENAME = "preferencesdatafile";
  
  public static final String ACTIVITY_DATA_FILENAME = "activitydatafile";
  
  
  public static final String USER_AUTH_STATE = "auth-state";

  public static final String GCM_SAVE_STATUS = "gcm-save-status";
  public static final String GCM_REG_ID = "gcm-registration-id";
  public static final String GCM_REGISTER = "gcm-register";
  public static final String GCM_USER_EMAIL = "gcm-user-email";
  public static final String GCM_APP_VERSION = "gcm-app-version";
  public static final String APP_WELCOMED = "app-welcomed";
  public static final String APP_VERSION_ALERT_TIME = "app-alert-time";
  public static final String APP_ICON_INSTALLED = "app-icon-installed";
  
  public static final String GCM_SAVE_STATUS_SAVED = "saved";
  public static final String GCM_SAVE_STATUS_RETRING = "retring";
  public static final String GCM_SAVE_STATUS_RETRY = "retry";
  
  public static final String USER_DATA_TOKEN = "token";
  public static final String USER_DATA_UID = "user-id";
  public static final String USER_DATA_CODE = "code";
  public static final String USER_DATA_NAME = "name";
  public static final String USER_DATA_EMAIL = "email";
  
  public static final String USER_DATA_REGISTRATION_EMAIL = "registration-email";

  public static final String USER_DATA_GENDER = "gender";
  public static final String USER_DATA_PHONE = "phone";
  public static final String USER_DATA_REGISTRATION_TIME = "registration-time";

  public static final String USER_DATA_GUIDE_ID = "guide-id";
  
  public static final String USER_DATA_SGID = "active-sgid";
  public static final String USER_DATA_SHARE_SGID = "share-sgid";
  public static final String USER_DATA_SGID_DETAIL = "detail-sgid";
  public static final String USER_DATA_PENDING_GUP_ID = "pending-member-id";
  public static final String USER_DATA_GUP_ID = "selected-member-id";
  
  public static final String USER_DATA_STATUS_ID = "selected-status-id";
  public static final String USER_DATA_MESSAGE_ID = "message-id";
  
  public static final String USER_DATA_STATUS_ID_FOR_COMMENT = "status-id-for-comment";
  public static final String USER_DATA_STATUS_TIME = "status-time";
  public static final String USER_DATA_THE_ACTIVITY = "the-activity";
  
  public static final String USER_SGM_STATE = "sgm-state";
  public static final String USER_SGM_EMAIL = "sgm-email";
  public static final String USER_SGM_LARGE = "sgm-large";
  public static final String USER_SGM_MEDIUM = "sgm-medium";
  public static final String USER_SGM_SMALL = "sgm-small";
  public static final String USER_SGM_MOBILE = "sgm-mobile";
  

  public static final String UD_NEW_WALL_COUNT = "wall-count";
  public static final String UD_NEW_VIDEO_COUNT = "video-count";
  public static final String UD_NEW_MESSAGE_COUNT = "message-count";
  public static final String UD_NEW_NOTIFICATION_COUNT = "notification-count";
  public static final String UD_WALL_SYNC_TIME = "wall-sync-time";
  public static final String UD_VIDEO_SYNC_TIME = "video-sync-time";
  public static final String UD_MESSAGE_SYNC_TIME = "message-sync-time";
  public static final String UD_NOTIFICATION_SYNC_TIME = "notification-sync-time";
  
  /**
   * Each listed key is overwritten with "" rather than removed. Afterwards read(key, "x") returns
   * "" and not "x", because a key holding "" is still present. Keys not listed here, such as the
   * name, email, GCM keys and feed counters, keep their values. Each save commits separately, so
   * this method makes nine disk writes in a row.
   */
  public static void clearUserInfo() {
    save(USER_DATA_TOKEN, "");
    save(USER_DATA_UID, "");
    save(USER_DATA_CODE, "");
    save(USER_DATA_SGID, "");
    save(USER_DATA_STATUS_ID, "");
    save(USER_DATA_GUP_ID, "");
    
    save(USER_DATA_STATUS_ID_FOR_COMMENT, "");
    save(USER_DATA_STATUS_TIME, "");
    save(USER_DATA_THE_ACTIVITY, "");
  }
  
  /**
   * The boolean that commit() returns is not checked here. The value is on disk once this method
   * returns.
   */
  public static void save(String key, String value){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = data.edit();
    editor.putString(key, value);
    editor.commit();
  }
  /**
   * defValue comes back only when the key is absent. A key holding "" returns "". If the key was
   * stored with saveInt or saveLong, getString throws ClassCastException instead of returning the
   * default.
   */
  public static String read(String key, String defValue){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    return data.getString(key, defValue);
  }
  /**
   * Same as read(key, ""), so an absent key and a key blanked by clearUserInfo both give "".
   */
  public static String read(String key){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    return data.getString(key, "");
  }
  /**
   * Read the key back with readInt. Reading it with read or readLong throws ClassCastException.
   */
  public static void saveInt(String key, int value){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = data.edit();
    editor.putInt(key, value);
    editor.commit();
  }
  /**
   * defValue is returned only when the key is absent. A key that holds a string or a long throws
   * ClassCastException.
   */
  public static int readInt(String key, int defValue){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    return data.getInt(key, defValue);
  }
  /**
   * Read the key back with readLong. An int stored under the same key by saveInt is a different
   * type and is not widened.
   */
  public static void saveLong(String key, long value){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = data.edit();
    editor.putLong(key, value);
    editor.commit();
  }
  /**
   * defValue is returned only when the key is absent. A key stored through saveInt throws
   * ClassCastException here.
   */
  public static long readLong(String key, long defValue){
    SharedPreferences data = AppData.getAppContext().getSharedPreferences(USER_DATA_FILENAME, Context.MODE_PRIVATE);
    return data.getLong(key, defValue);
  }

}
