/*
 * Holds app-wide state, mostly in static fields, so any screen can read it; the constructor must
 * run first because it stores the application context and the instance returned by getInstance. A
 * login response flows through onLoginResponse, which saves the token and user fields to
 * OyeSharedData, applies the server's state and role lists, and writes group and guide data to
 * files. onLoginSuccess then marks the user signed in and hands control to the brand listener, and
 * autoSignInOnAppLaunch repeats this on later launches. Profiles are cached in memory, mirrored to
 * files and reloaded lazily, and onLogout clears all of it.
 */
package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {
	/**
	 * Set only by the constructor, so getInstance returns null until an AppData has been built.
	 */
	private static AppData instance;	
	private static Context mAppContext;
	private String mPassword;
	/**
	 * This and mActiveCommunity are kept in step by setActiveCommunity; writing either one
	 * directly would let them disagree.
	 */
	static JSONObject mActiveCommunityJSON;
	static SuperGroupInfo mActiveCommunity;
	private static JSONObject mShareDataInfo;
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	private static Context mRunningActivityContext;
	private static GcmInit mGCM;
	private static BrandListener mBrandListener;
	private static String mOyePhotoId;
	private static Bitmap mOyePhotoBitmap;
    /**
     * Set from the login response before the version data is parsed, so it is stored even when
     * later parsing fails.
     */
    private String mZonesDataVersion;
    
    // Counts the changes made; each list reloads once it has not seen the latest
    public static int mDataChanged = 0;
	
    /*
     * Default lists of state names and member rights; they are replaced by the
     * version data received from the server (see setVersionData).
     */
    private static List<String> mStatesIndia = Arrays.asList(
    		new String[] { OyeConstants.TEXT_ALL_STATES, 
    				"Andaman and Nicobar Islands",
            		"Andhara Pradesh", 
            		"Arunachal Pradesh", 
            		"Assam", 
            		"Bihar", 
            		"Chandigarh", 
            		"Chhattisgarh",
            		"Dadra and Nagar Haveli", 
            		"Daman and Diu", 
            		"Goa", 
            		"Gujrat", 
            		"Haryana",
            		"Himanchal Pradesh", 
            		"Jammu and Kashmir", 
            		"Jharkhand", 
            		"Karnataka", 
            		"Kerala",
            		"Lakshadweep", 
            		"Madhya Pradesh", 
            		"Maharashtra", 
            		"Manipur", 
            		"Meghalaya", 
            		"Mizoram",
            		"Nagaland", 
            		"NCT of Delhi", 
            		"Odisha", 
            		"Puducherry", 
            		"Punjab",
            		"Rajasthan", 
            		"Sikkim", 
            		"Tamil Nadu", 
            		"Tripura", 
            		"Uttar Pradesh",
            		"Uttarakhand",
            		"West Bengal" 
    });

    /**
     * Maps a role's display name to its short code. setVersionData clears and refills it when the
     * server sends roles. Hashtable rejects null keys, so lookups need a non-null name.
     */
    public static Hashtable<String, String> memberTypeCode = new Hashtable<String, String>();
    public static Hashtable<String, String> stateNameCode = new Hashtable<String, String>();
    
    static {
        memberTypeCode.put("Core Team Member", "ctm");
        memberTypeCode.put("National Team Member", "ntm");
        memberTypeCode.put("State Team Member", "stm");
        memberTypeCode.put("Regional Team Member", "rtm");
        memberTypeCode.put("VIP Member", "vtm");
        memberTypeCode.put("Adviser / Well-wisher", "adv");
        // The all-members entry maps to "all", the same code getCodeForMemberRank falls back to
        // for unknown names.
        memberTypeCode.put(OyeConstants.TEXT_ALL_MEMBERS, "all");
    }

    /**
     * Arrays.asList gives a fixed-size list, so setVersionData swaps in an ArrayList before adding
     * anything. The first entry is what getDefaultMemberTypeSelection returns.
     */
    private static List<String> mMemberTypes = Arrays.asList(new String[] {
            "All Member", 
            "Core Team Member",
    		"National Team Member", 
    		"State Team Member", 
    		"Regional Team Member",
    		"VIP Member", 
    		"Adviser / Well-wisher" 
    });

	/**
	 * One shared registration record: null until getUserRegistrationInstance runs, and reset by
	 * clearUserRegistrationInfo and onLogout.
	 */
	static UserRegistrationInfo mUserRegistrationInfo = null;
    
    /**
     * Every field starts as an empty string, so getPostParams leaves out whatever the caller never
     * set.
     */
    public static class UserRegistrationInfo {
    	public String request = "";
    	public String provider = "";
    	public String providerProfile = "";
    	public String providerId = "";
    	public String firstName = "";
    	public String lastName = "";
    	public String email = "";
    	public String gender = "";
    	public String birthday = "";
    	public String username = "";
    	public String location = "";
    	public String password = "";
    	
    	/**
    	 * Built only by AppData.getUserRegistrationInstance, which also stores it in the shared
    	 * field.
    	 */
    	private UserRegistrationInfo() {
    		//nothing to do
    	}
    	
    	/**
    	 * Adds one form pair per field that is non-null and non-empty, in a fixed order. For
    	 * example, with only provider and email set, the result is [provider, email], unless
    	 * birthday is also set.
    	 */
    	public ArrayList<BasicNameValuePair> getPostParams() {
    		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
    		
    		if (request != null && request.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("request", request));
    		}
    		if (provider != null && provider.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("provider", provider));
    		}
    		if (providerId != null && providerId.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("providerId", providerId));
    		}
    		if (providerProfile != null && providerProfile.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("providerProfile", providerProfile));
    		}
    		if (email != null && email.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("email", email));
    		}
    		if (password != null && password.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("password", password));
    		}
    		if (firstName != null && firstName.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
    		}
    		if (lastName != null && lastName.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
    		}
    		if (gender != null && gender.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("gender", gender));
    		}

    		if (username != null && username.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("username", username));
    		}
    		if (location != null && location.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("location", location));
    		}
    		if (providerProfile != null && providerProfile.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("providerProfile", providerProfile));
    		}
    		// The birthday goes out twice: converted by OyeUtils.getDateAsYMD under "birthday",
    		// and as entered under "birthday_provider". getUserRegistrationInstance presets
    		// birthday, so this pair is sent unless the caller empties it.
    		if (birthday != null && birthday.length() > 0) {
    			nameValuePairs.add(new BasicNameValuePair("birthday", OyeUtils.getDateAsYMD(birthday)));
    			nameValuePairs.add(new BasicNameValuePair("birthday_provider", birthday));
    		}
    		
    		return nameValuePairs;
    	}
    }
	
	/*
	 * Post information
	 */
	public static class PostInfo {
		public String verb = null;
		public String context = null;
		public String contextId = null;
		
		/**
		 * contextId is read from stored data when the object is built, so a later change to the
		 * stored SGID does not reach existing instances.
		 */
		private PostInfo() {
			verb = "status";
			context = "group";
			contextId = OyeSharedData.read(OyeSharedData.USER_DATA_SGID);
		}
		
		/**
		 * Returns a fresh object on each call, so callers can change fields without affecting one
		 * another.
		 */
		public static PostInfo getPostInfo() {
			return new PostInfo();
		}
	}
	public PostInfo mPostInfo;
	
	public static class SuperGroupInfo {
		public String name = null;
		public String headline = null;
		public String memberCount = null;
		public String pendingCount = null;
		public String photoURL = null;
		
		/**
		 * Missing keys fall back to "?" for name and headline, "0" for memberCount and "" for
		 * photoURL. optString turns numbers into text, so a members value of 12 becomes "12".
		 */
		SuperGroupInfo(JSONObject superGroup) {
			if (superGroup.has("name")) {
				this.name = superGroup.optString("name");
			} else {
				this.name = "?";
			}
			
			if (superGroup.has("category")) {
				this.headline = superGroup.optString("category");
			} else {
				this.headline = "?";
			}
			
			if (superGroup.has("members")) {
				this.memberCount = superGroup.optString("members");
			} else {
				this.memberCount = "0";
			}
			
			if (superGroup.has("pending")) {
				pendingCount = superGroup.optString("pending");
			}
			// pendingCount stays null unless the key exists with a value that is neither empty nor
			// "0". For example "0" gives null and "3" stays "3". ifMemberHasPendingRequests treats
			// null as no pending requests.
			if (pendingCount != null) {
				if (pendingCount.length() < 1 || pendingCount.equals("0")) {
					pendingCount = null;
				}
			}
			
			if (superGroup.has("picURL")) {
				photoURL = superGroup.optString("picURL");
			} else {
				photoURL = "";
			}
		}
	}
	
	/**
	 * onLoginSuccess calls this listener with no null check, and the constructor resets it to
	 * null. So set it after constructing AppData and before any login completes.
	 */
	public static void setBrandListener(BrandListener brandListener) {
		mBrandListener = brandListener;
	}

	public static Context getAppContext() {
		return mAppContext;
	}
	
	public static void setAppCmdRequestQueue(RequestQueue rQ) {
		mRequestQueue = rQ;
	}
	
	public static RequestQueue getAppCmdRequestQueue() {
		return mRequestQueue;
	}
	public static void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}
	
	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
	public void setZonesDataVersion(String vSt) {
		mZonesDataVersion = vSt; 
	}
	public String getZonesDataVersion() {
		return mZonesDataVersion;
	}
	
	/**
	 * Building a second AppData replaces the stored context and instance, and drops the brand
	 * listener and push handle.
	 */
	public AppData(Context context) {
		mGCM = null;
		mAppContext = context;
        instance = this;
        mBrandListener = null;
        NotificationsSyncMgr.setShowAlert(true);
	}
    
    /*
     * Set the version data within the App from the JSONObject
     * received from server.
     */
    private void setVersionData(JSONObject vData) {
		// A null argument leaves the current state and role lists unchanged.
		if (vData != null) {
			try {
				// getJSONArray throws when the key is missing, and the catch skips everything
				// after it. A missing "states" therefore also skips roles, while states are
				// already replaced if only "roles" is missing.
				JSONArray stateList = vData.getJSONArray("states");
				// An empty array keeps the current list. A non-empty one replaces it with the
				// all-states entry first, e.g. ["Goa","Kerala"] becomes [TEXT_ALL_STATES, "Goa",
				// "Kerala"].
				if (stateList.length() > 0) {
					mStatesIndia = new ArrayList<String>();
					mStatesIndia.add(OyeConstants.TEXT_ALL_STATES);
				}
				int count;
				for (count = 0; count < stateList.length(); count++) {
					String anEntry = stateList.getString(count);
					mStatesIndia.add(anEntry);
				}
				JSONArray roleList = vData.getJSONArray("roles");
				
				// Replacing roles also clears the code table. The all-members text is added to the
				// list but not to the table, so its lookup falls back to "all".
				if (roleList.length() > 0) {
					mMemberTypes = new ArrayList<String>();
					mMemberTypes.add(OyeConstants.TEXT_ALL_MEMBERS);
					memberTypeCode.clear();
				}
				
				for (count = 0; count < roleList.length(); count++) {
					JSONObject anEntry = roleList.getJSONObject(count);
					String roleName = anEntry.getString("name");
					String roleCode = anEntry.getString("code");
					mMemberTypes.add(roleName);
					// If the same name appears twice, the list holds it twice but the table keeps
					// only the last code.
					memberTypeCode.put(roleName, roleCode);
				}
			} catch (JSONException e) {
				Log.w("AppData:setVersionData: ", "" + e.getMessage());
			}
		}
	}
    
    static SuperGroupInfo getActiveCommunity() {
		return mActiveCommunity;
	}
    
    static JSONObject getActiveCommunityJSON() {
		return mActiveCommunityJSON;
	}
	
	/**
	 * Passing null stores an empty JSONObject rather than null, so getActiveCommunityJSON returns
	 * null only before the first call.
	 */
	public static void setActiveCommunity(JSONObject activeCommunity) {
		if (activeCommunity == null) {
			mActiveCommunity = null;
			mActiveCommunityJSON = new JSONObject();
		} else {
			mActiveCommunityJSON = activeCommunity;
			mActiveCommunity = new SuperGroupInfo(activeCommunity);
		}
	}
	
	public static AppData getInstance() {
		return instance;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public static JSONObject getShareDataInfo() {
		return mShareDataInfo;
	}
	
	public static void setShareDataInfo(JSONObject shareDataInfo) {
		mShareDataInfo = shareDataInfo;
	}

	public static boolean isDataChanged(int changesSeen) {
		return mDataChanged != changesSeen;
	}

	public static int getDataChanges() {
		return mDataChanged;
	}

	/**
	 * Passing false does nothing; the counter never goes down.
	 */
	public static void setDataChanged(boolean dataChanged) {
		if (dataChanged) AppData.mDataChanged++;
	}
	
	public static List<String> getNewStateList() {
    	// mStatesIndia is static, so we return a copy
		return new ArrayList<String>(mStatesIndia);
    }
	
	/**
	 * Both the default list and any list from setVersionData begin with the all-states entry, so
	 * this returns that entry.
	 */
	public static String getDefaultStateSelection() {
    	return mStatesIndia.get(0);
    }
	
	public static List<String> getNewMemberTypeList() {
    	// mMemberTypes is static, so we return a copy
    	return new ArrayList<String>(mMemberTypes);
    }

	// Rights of the logged in member..
    public static List<String> getMemberRightsChoicesFor(String forRight) {
    	// Walks the ranks from lowest to highest, adding each rank that lies below forRight and
    	// stopping at the match. For example, "State Team Member" gives [Adviser, VIP, Regional],
    	// and "Core Team Member" gives all four lower ranks. Any other value, including "Adviser /
    	// Well-wisher", reaches the reset below and returns an empty list. forRight must not be
    	// null.
    	List<String> newList = new ArrayList<String>();
    	newList.add("Adviser / Well-wisher");
    	if (!forRight.equals("VIP Member")) {
            newList.add("VIP Member");
    		if (!forRight.equals("Regional Team Member")) {
                newList.add("Regional Team Member");
    			if (!forRight.equals("State Team Member")) {
                    newList.add("State Team Member");
    				if (!forRight.equals("National Team Member")) {
                        newList.add("National Team Member");
    					if (!forRight.equals("Core Team Member")) {
    						newList = new ArrayList<String>();
    					}
    				}
    			}
    		}
    	}
    	return newList;
    }
	
	public static String getDefaultMemberTypeSelection() {
		return mMemberTypes.get(0);
	}
	
	public static String getFragmentRankCode(String forFragment) {
		// Reads the rank saved for the fragment under forFragment + "_rank", e.g. "members_rank"
		// for "members", defaulting to "all".
		String theState = OyeSharedData.read(forFragment + "_rank", "all");
		return getCodeForMemberRank(theState);
	}
	public static String getCodeForMemberRank(String ofRank) {
		// Any name missing from the table, including one stored before setVersionData cleared it,
		// gives "all".
		String rankCode = memberTypeCode.get(ofRank);
		if (rankCode == null) {
			rankCode = "all";
		}
		return rankCode;
	}
	public static String getFragmentStateCode(String forFragment) {
		String theState = OyeSharedData.read(forFragment + "_state", "all");
		return getCodeForState(theState);
	}
	public static String getCodeForState(String ofState) {
        // Every state except the all-states text is URL-encoded as UTF-8, e.g. "Tamil Nadu"
        // becomes "Tamil+Nadu". If encoding fails, the method falls through to "all".
        if (!ofState.equals(OyeConstants.TEXT_ALL_STATES)) {
            try {
                return URLEncoder.encode(ofState, "utf8");
            } catch (UnsupportedEncodingException uee) {
            	Log.w("AD:getMembersStateCode: Can't encode ", ofState);
            }

        }
        return "all";
	}
	
	public static boolean isSignedIn() {
		// Signed in requires both the signed-in auth state and a non-empty stored token.
		String authState = OyeSharedData.read(OyeSharedData.USER_AUTH_STATE);
		if(authState == null || !authState.equals(OyeConstants.AUTH_STATE_SIGNED_IN)) {
			return false;
		}
		if(OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN, "").length() < 1) {
			return false;
		}
		return true;
	}
	
	public static String getUserId() {
		return OyeSharedData.read(OyeSharedData.USER_DATA_UID);
	}
	
	public static void saveSuperGroupsInfo(JSONObject superGroupData) {
		try {
			// The time in minutes
			superGroupData.put("minutesLastUpdated", System.currentTimeMillis() / 60000);
			OyeUtils.writeToFile(OyeConstants.FILE_SG_DATA, superGroupData);
		} catch (JSONException e) {
			Log.e("ADC:sSetCommunities: ", "" + e.getMessage());
		}
	}
	
	public void onLoginResponse(JSONObject response) {
		JSONObject groupsData, guideData, vData;

		// optString gives "" for missing keys, so absent fields are saved as empty strings. The
		// stored SGID is cleared so no group stays selected from an earlier session.
		String token = response.optString("token");
		String userid = response.optString("userId");
		String name = response.optString("name");
		String gender = response.optString("gender");
		
		OyeSharedData.save(OyeSharedData.USER_DATA_TOKEN, token);
		OyeSharedData.save(OyeSharedData.USER_DATA_UID, userid);
		OyeSharedData.save(OyeSharedData.USER_DATA_NAME, name);
		OyeSharedData.save(OyeSharedData.USER_DATA_GENDER, gender);
		OyeSharedData.save(OyeSharedData.USER_DATA_SGID, null);
	
		// A missing "versionData" also skips saving groups, because both are in one try. The guide
		// has its own try, so it is written whenever present.
		try {
			// Update zones data version first...
			String zonesVersion = response.optString("zonesVersion");
			setZonesDataVersion(zonesVersion);
			vData = response.getJSONObject("versionData");
			setVersionData(vData);
			// Continue with other data sync/processing.
			groupsData = response.getJSONObject("groups");
			saveSuperGroupsInfo(groupsData);
		} catch (JSONException e) {
			Log.w("AppData: onLoginResponse: ", "Groups: " + e.getMessage());
		}
		try {
			guideData = response.getJSONObject("guide");
			OyeUtils.writeToFile(OyeConstants.FILE_SG_GUIDELINES, guideData);
		} catch (JSONException e) {
			Log.w("AppData: onLoginResponse: ", "Guide: " + e.getMessage());
		}
	}
	
	public static UserRegistrationInfo getUserRegistrationInfo() {
		return mUserRegistrationInfo;
	}
	
	/*
	 * Set value for the Provider in the Registration info data structure.
	 * The Provider value comes from the caller.
	 */
	public static UserRegistrationInfo getUserRegistrationInstance(String _provider) {
		// Each call discards any earlier registration fields and presets a birthday, which
		// getPostParams then sends unless the caller changes it.
		mUserRegistrationInfo = new UserRegistrationInfo();
		mUserRegistrationInfo.provider = _provider;
		mUserRegistrationInfo.birthday =  "1990-6-16";
		return mUserRegistrationInfo;
	}
	
	public static void clearUserRegistrationInfo() {
		mUserRegistrationInfo = null;
	}

	static void setMyProfileFromResponse(JSONObject response) {
		JSONObject savedMyProfile = null;

		try {
			savedMyProfile = response.getJSONObject("profile");

			// An empty profile object is ignored and the previous profile kept; a missing
			// "profile" key is only logged.
			if (savedMyProfile.length() > 0) {
				setMyProfile(savedMyProfile);
			}
		} catch (JSONException e) {
			Log.w("AD:setMyProfile: ", "" + e.getMessage());
		}
	}

	private static JSONObject mMyProfile = null;
	public static void setMyProfile(JSONObject profile) {
		// Updates both the memory cache and the file; onLogout passes null here.
		mMyProfile = profile;
		OyeUtils.writeToFile(OyeConstants.FILE_SG_PROFILE_DATA, profile);
	}

	static JSONObject getMyProfile() {
		// Reads the file only while the cache is null, so after logout sets null, the next call
		// reads the file again.
		if (mMyProfile == null) {
			mMyProfile = OyeUtils.readFromFile(OyeConstants.FILE_SG_PROFILE_DATA);
		}
		return mMyProfile;
	}

	static boolean isFemaleMember() {
		// Defaults to "male" when nothing is stored; only the exact text "female" or "Female"
		// counts as female.
		String gender = OyeSharedData.read(OyeSharedData.USER_DATA_GENDER, "male");
		if (gender.equals("female") || gender.equals("Female")) {
			return true;
		}
		return false;
	}

	private static JSONObject mMyGroupProfile = null;
	public static void setMyGroupProfile(JSONObject superGroupProfile) {
		mMyGroupProfile = superGroupProfile;
		OyeUtils.writeToFile(OyeConstants.FILE_MY_GUP, superGroupProfile);
	}

	static boolean isMyGroupProfileAvailable() {
		// Loads the file into the cache as a side effect, and returns false only when the cache is
		// null and reading the file also gives null.
		if (mMyGroupProfile == null) {
			mMyGroupProfile = OyeUtils.readFromFile(OyeConstants.FILE_MY_GUP);
			if(mMyGroupProfile == null) {
				return false;
			}
		}
		return true;
	}

	static JSONObject getMyGroupProfile() {
		if (mMyGroupProfile == null) {
			mMyGroupProfile = OyeUtils.readFromFile(OyeConstants.FILE_MY_GUP);
		}
		return mMyGroupProfile;
	}
	
	private static JSONObject mMemberGroupProfile = null;
	
	static JSONObject getMemberGroupProfile() {
		// Never returns null: it creates an empty object once and keeps it until
		// setMemberGroupProfile replaces it.
		if (mMemberGroupProfile == null) {
			mMemberGroupProfile = new JSONObject();
		}
		return mMemberGroupProfile;
	}
	public static void setMemberGroupProfile(JSONObject memberGroupProfile) {
		mMemberGroupProfile = memberGroupProfile;
	}
	
	private static JSONObject mPostStatus = null;
	public static void setPostStatus(JSONObject postStatus) {
		mPostStatus = postStatus;
	}
	public static JSONObject getPostStatus() {
		return mPostStatus;
	}
	
	public interface BrandListener {
		boolean onLoginSuccess(Context context);
	}
	
	/* showPendingRequestMenu
	 * Check if there is a "pending request" menu option ..
	 * ..for logged in member.
	 */
	public static boolean showPendingRequestMenu() {
		return true;
	}
	
	/* ifMemberHasTeam
	 * Check if member's rights show that a team has been formed or not.
	 */
	static boolean ifMemberHasTeam() {
		boolean hasTeam = false;
		String rights;
		String rCode;
	
		// Reads the cached field directly rather than through getMyGroupProfile, so it returns
		// false until the profile is set or loaded. Codes ctm, ntm, stm and rtm count as a team;
		// vtm, adv and the "all" fallback do not.
		if (mMyGroupProfile != null) {
			rights = mMyGroupProfile.optString("rights");
			if (rights != null && rights.length() > 0) {
				rCode = getCodeForMemberRank(rights);
				if (rCode != null) {
					if (    rCode.equals("ctm") 
							|| rCode.equals("ntm") 
							|| rCode.equals("stm") 
							|| rCode.equals("rtm") 
							) {
						hasTeam = true;
					}
				}
			}
		}
		return hasTeam;
	}
	
	/* ifMemberHasPendingRequests
	 * Check if member has been sent any requests, which have not been 
	 *..responded to. 
	 */
	static boolean ifMemberHasPendingRequests() {
		if (mActiveCommunity != null) {
			if (mActiveCommunity.pendingCount != null) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean onLoginSuccess(Context context) {
		// The signed-in state is saved before the listener runs, so the listener already sees
		// isSignedIn state. The listener's result is ignored and true is returned.
		OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGNED_IN);
		OyeSharedData.saveInt(OyeSharedData.APP_WELCOMED, 1);
		mBrandListener.onLoginSuccess(context);
		return true;
	}
	
	public static Context getRunningActivityContext() {
		return mRunningActivityContext;
	}
	
	public static void setRunningActivityContext(Context context) {
		mRunningActivityContext = context;
		// Every context is kept as the running one, but only these two activity names are saved;
		// autoSignInOnAppLaunch later reopens the saved one.
		if(context != null) {
			String activity = context.getClass().getSimpleName();
			if(activity != null) {
				Log.v("App", "Activity name is: " + activity); //SuperGroupsActivity or BrandUpdatesActivity
				if(activity.equals("SuperGroupsActivity") || activity.equals("BrandUpdatesActivity")) {
					OyeSharedData.save(OyeSharedData.USER_DATA_THE_ACTIVITY, activity);
				}
			}
		}
	}
	
	public static boolean autoSignInOnAppLaunch(Context context) {
		boolean processed = true;
		Log.v("App", "Auto sign in - read state");
		String authState = OyeSharedData.read(OyeSharedData.USER_AUTH_STATE);
		if(authState != null && authState.equals(OyeConstants.AUTH_STATE_SIGNED_IN)) {
			Log.v("App", "Auto sign in - get token");
			String authToken = OyeSharedData.read(OyeSharedData.USER_DATA_TOKEN);
			// The token must be longer than one character here; a missing auth state or token
			// makes the method return false and start nothing.
			if(authToken != null && authToken.length() > 1) {
				Log.v("App", "Auto sign in - read last act");
				String act = OyeSharedData.read(OyeSharedData.USER_DATA_THE_ACTIVITY);
				if(act != null && act.length() > 1) {
					Log.v("App", "Auto sign in - start last act");
					// Reopens the last saved activity with the up-navigation extra. With no saved
					// activity, control goes through onLoginSuccess and the brand listener.
					Intent intent = new Intent(context, getActivityClass(act));
					intent.putExtra(OyeConstants.UP_NAVIGATION_CREATE_PARENT, true);
					context.startActivity(intent);
				} else {
					AppData.onLoginSuccess(context);
				}
			} else {
				processed = false;
			}
		} else {
			processed = false;
		}
		return processed;
	}

	private static Class<?> getActivityClass(String act) {
		// Any saved name other than BrandUpdatesActivity opens SuperGroupsActivity.
		if(act.equals("BrandUpdatesActivity")) {
			return BrandUpdatesActivity.class;
		}
		return SuperGroupsActivity.class;
	}

	public static void registerForPushNotification(Context context) {
		// The push handle is created once and reused, but register runs on every call.
		if(mGCM == null) {
			mGCM = new GcmInit(context);
		}
		mGCM.register();
	}
	
	public static void onLogout() {
		// Order: notify the push handle, clear cached profiles and their files, clear the active
		// community and registration info, clear stored user data, and finally save the signed-out
		// state.
		if(mGCM != null) {
			mGCM.onLogout();
		}
		setMyProfile(null);
		setMyGroupProfile(null);
		setMemberGroupProfile(null);
		setActiveCommunity(null);
		clearUserRegistrationInfo();
		OyeSharedData.clearUserInfo();
		OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGNED_OUT);
	}
	
	public static void setIdForOyePhoto(String oyePhotoId) {
		mOyePhotoId = oyePhotoId;
	}
	
	public static String getIdForOyePhoto() {
		return mOyePhotoId;
	}
	
	public static void setBitmapForOyePhoto(Bitmap bitmap) {
		mOyePhotoBitmap = bitmap;
	}
	
	public static Bitmap getBitmapForOyePhoto() {
		return mOyePhotoBitmap;
	}
	
	@SuppressLint("InlinedApi")
	public static void restartApp(Context context) {
		Log.v("App", "Restart App");
		String authState = OyeSharedData.read(OyeSharedData.USER_AUTH_STATE);
		// Any state other than signed-out is replaced with AUTH_STATE_SIGN_OUT, a separate
		// constant from AUTH_STATE_SIGNED_OUT.
		if(!authState.equals(OyeConstants.AUTH_STATE_SIGNED_OUT)) {
			OyeSharedData.save(OyeSharedData.USER_AUTH_STATE, OyeConstants.AUTH_STATE_SIGN_OUT);
		}
		Log.v("App", "Start login");
		// Bumping the counter makes every list that saved an older count reload after login.
		AppData.setDataChanged(true);
		Intent intent = new Intent(context, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK exists from Honeycomb on and takes effect only together with
		// FLAG_ACTIVITY_NEW_TASK, which is added on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	static void onSuperGroupInfoUpdated(JSONObject jData) {
		// A missing "id" gives "", which matches saved groups that also lack an id.
		String updatedGroupId = jData.optString("id");
		try {
			JSONObject jsonObj = OyeUtils.readFromFile(OyeConstants.FILE_SG_DATA);
			JSONArray groupsList = jsonObj.getJSONArray("groups");
			for (int count = 0; count < groupsList.length(); count++) {
				String _groupId = groupsList.getJSONObject(count).optString("id");
				// Each matching entry is replaced by the new data and the whole file is rewritten,
				// once per match.
				if (_groupId.equals(updatedGroupId)) {
					groupsList.put(count, jData);
					jsonObj.putOpt("groups", groupsList);
					OyeUtils.writeToFile(OyeConstants.FILE_SG_DATA, jsonObj);
				}
			}
		} catch (JSONException e) {
			Log.v("AD-GU", "Exception", e);
		}
	}
	
	/*
	 * alertNewAppAvailability
	 * Check if there is a reason to alert for a new version of app being available on play store
	 */
	public static void alertNewAppAvailability(Context theContext, JSONObject respObj) {
		Log.v("AD", "alertNewAppAvailability - in");
		final Context theSGAContext = theContext;
		
		// A missing "aacv" defaults to "1", which returns at once without any alert.
		String aacvString = respObj.optString("aacv", "1");
		if (aacvString.equals("1")) {
			return;
		}
		int newAACV = 1;
		try {
			newAACV = Integer.parseInt(aacvString);
		} catch (NumberFormatException nfe) {
			Log.e("AD", "alertNewAppAvailability:Exception", nfe);
			return;
		}
		int localAACV = OyeUtils.getAppCodeVersion();
		// A local code version of 0 ends the check without an alert.
		if (localAACV == 0) {
			return;
		}
		if (localAACV < newAACV) {
			// Check if we have to show a dialog (and not just a toast)
			int currentMinute = (int) (System.currentTimeMillis() / 60000L);
			final int minTimeGap = 36 * 60; // 1.5 day in minutes
			int appVerAlertTime = OyeSharedData.readInt(OyeSharedData.APP_VERSION_ALERT_TIME, 0);
			// The alert time starts at 0, so the first outdated response shows the dialog. For
			// example, after an alert at minute 1000, the next one appears once the current minute
			// reaches 3160. The time is saved before showing, so the throttle holds even if the
			// user dismisses the dialog.
			if (appVerAlertTime + minTimeGap <= currentMinute) {
				OyeSharedData.saveInt(OyeSharedData.APP_VERSION_ALERT_TIME, currentMinute);
				// Show dialog - offer to activate PlayStore activity
				new AlertDialog.Builder(theContext).setTitle("Update App")
				.setMessage("A new version of this App is available on Play Store.")
				.setPositiveButton("Update Now",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SamvaadLibActivities.startPlayStoreActivity(theSGAContext);
					}
				})
				.setNegativeButton("Remind me later",
						new DialogInterface.OnClickListener() {
					// Empty on purpose: AlertDialog closes itself when a button is pressed, so
					// this button only dismisses.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(R.drawable.icon_dialog_alert).show();
			}
		}
	}
	
	static String getGuideId() {
		JSONObject savedGuidelines = OyeUtils.readFromFile(OyeConstants.FILE_SG_GUIDELINES);
		// optString gives "" when the key is missing, and that becomes "0" below.
		String guideId = savedGuidelines.optString("guideId");
		
		if (guideId.length() < 1) {
			guideId = "0";
		}
		return guideId;
	}

}
