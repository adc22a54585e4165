/*
 * Keeps the selected group's id and code, a custom navigation drawer and an optional shared-via
 * text in static fields shared across the process, and mirrors the group id into shared
 * preferences. Group details come from a cached data file searched by id, and a group's status
 * decides which activity showBrandHome opens. A non-null empty id marks the parent brand; in that
 * case the id saved in preferences, not the field, picks the group. The group code selects
 * per-brand footers and share text, unless a shared-via text overrides the footer.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvorio.navdrawer.NavDrawerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBrandData {

    /**
     * Null until setAppBrandData(gid, gcode) runs; an empty string marks the parent brand, as
     * tested by isBrandParent.
     */
    private static String mGroupId = null;
    private static String mGroupCode = null;
    private static OyeCustomDrawer mCustomDrawer = null;
    /**
     * Either null or longer than one character, as setSharedViaText enforces; when set it replaces
     * the code-based footer in getViaText.
     */
    private static String mSharedViaText = null;

    //set CustomDrawer
    public static void setCustomDrawer(OyeCustomDrawer customDrawer){
        mCustomDrawer = customDrawer;
    }
    //returns CustomDrawer
    public static OyeCustomDrawer getCustomDrawer(){
        return mCustomDrawer;
    }
    //saves the Group ID and Code
    public static void setAppBrandData(String gid, String gcode){
        // gid goes to both preference keys, while gcode is kept only in this static field, so
        // after a process restart the code stays null until this method runs again.
        mGroupId = gid;
        mGroupCode = gcode;
        //saves to shared preference
        OyeSharedData.save(OyeSharedData.USER_DATA_SGID, gid);
        OyeSharedData.save(OyeSharedData.USER_DATA_SGID_DETAIL, gid);
    }

    /**
     * Writes the in-memory id back to both preference keys without touching the fields; mGroupId
     * is passed as it is, null included.
     */
    public static void setAppBrandData(){
        //saves to shared preference
        OyeSharedData.save(OyeSharedData.USER_DATA_SGID, mGroupId);
        OyeSharedData.save(OyeSharedData.USER_DATA_SGID_DETAIL, mGroupId);
    }
    //checks if current group is parent
    public static boolean isBrandParent(){
        // True only for a non-null empty id. Null gives false and "12" gives false, so before the
        // first set call no group counts as the parent.
        return (mGroupId != null && mGroupId.length() < 1);
    }
    //returns current group code
    public static String getGroupCode(){
        return mGroupCode;
    }
    //returns current group Id
    public static String getGroupId(){
        return mGroupId;
    }
    //returns the correct activity depending on the user status
    public static boolean showBrandHome(android.content.Context context, String keyVal){
        //save the current group id to shared prefs; the brand parent keeps the community open
        if (!isBrandParent()) {
            // Skipped for the parent brand so the preference keeps the community id last opened,
            // which getGroupJSON reads in that case. Otherwise the preference is reset to this
            // brand's id before the status lookup.
            AppBrandData.setAppBrandData();
        }
        //status of user
        String memberStatus = AppBrandData.getMemberStatus();
        // memberStatus is never null here, because getMemberStatus yields an empty string for an
        // unknown group.
        Log.v("RESPONSE: memberStatus", memberStatus);
        //redirect to specific activity
        if(!memberStatus.equals("Active") && !memberStatus.equals("Pending")){
            //go to SG activity and SHOW DATA
            Intent iSGA = new Intent(context, SuperGroupActivity.class);
            // Any status other than Active or Pending, including the empty one, opens this
            // activity whatever keyVal is; only Active or Pending members reach the keyVal
            // branches. REORDER_TO_FRONT brings an existing instance forward instead of stacking
            // another.
            iSGA.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(iSGA);
        }else if(keyVal.equals("members")){
            //go to members
            Intent iBA = new Intent(context, BrandMembersActivity.class);
            iBA.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(iBA);
        }else if(keyVal.equals("videos")){
            //go to videos
            Intent iBVUA = new Intent(context, BrandVideoUpdatesActivity.class);
            iBVUA.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(iBVUA);
        }else{
            //go to BrandUpdates activity
            Intent iBUA = new Intent(context, BrandUpdatesActivity.class);
            // Every keyVal other than members or videos lands on the updates screen.
            iBUA.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(iBUA);
        }

        // Always returns true, after starting exactly one activity.
        return true;
    }
    //set correct Notification Preferences..
    public static void setDefaultNotificationPreferences(){
        // For each cached group whose id differs from the current one, stores false under a
        // preference key equal to that group's id; the current group's key is left as it is. With
        // the parent brand's empty id, every group with a non-empty id is set to false.
        String groupId = getGroupId();
        if(groupId != null){
            // A null read skips all work. A JSONException partway through is swallowed, and the
            // writes already committed stay in place.
            JSONObject response = OyeUtils.readFromFile(OyeConstants.FILE_SG_DATA);
            if(response!=null){
                try {
                    JSONArray groupsJSON = response.getJSONArray("groups");
                    for(int i=0; i< groupsJSON.length(); i++){
                        JSONObject groupJSON = groupsJSON.getJSONObject(i);
                        String gid = groupJSON.optString("id");
                        if(!gid.equals(groupId)){
                            //set default notification as false
                            SharedPreferences oyeSharedPrefs = PreferenceManager
                                    .getDefaultSharedPreferences(AppData.getAppContext());
                            SharedPreferences.Editor oyePrefsEditor = oyeSharedPrefs.edit();
                            oyePrefsEditor.putBoolean(gid, false);
                            // commit writes synchronously, once per non-matching group.
                            oyePrefsEditor.commit();
                        }
                    }
                }catch (JSONException ex){}
            }
        }
    }
    //get the correct group json data
    public static JSONObject getGroupJSON(){
        JSONObject groupJSON = new JSONObject();
        JSONObject responseJSON = OyeUtils.readFromFile(OyeConstants.FILE_SG_DATA);
        // The brand parent's group is the community the user has open
        String groupId = isBrandParent() ? OyeSharedData.read(OyeSharedData.USER_DATA_SGID, "") : mGroupId;
        // groupJSON is reset to an empty object after each non-matching entry, so the loop returns
        // the first group whose id matches, or an empty object if none does. For entries with ids
        // "5" and "7" and a target of "7", the second entry is returned.
        try {
            JSONArray groupsJSON = responseJSON.getJSONArray("groups");
            for(int i=0; i< groupsJSON.length(); i++){
                groupJSON = groupsJSON.getJSONObject(i);
                String gid = groupJSON.optString("id");
                if(gid.equals(groupId)){
                    break;
                }
                groupJSON = new JSONObject();
            }
        }catch(JSONException e){
            // Every call that can throw runs before a match is assigned, so a JSON error also ends
            // with an empty object being returned.
            Log.e("ABD", "" + e.getMessage(), e);
        }
        return groupJSON;
    }
    //get the correct status for this group
    public static String getMemberStatus(){
        JSONObject groupJSON = getGroupJSON();
        // optString gives "" rather than null when the group was not found or has no status field.
        String memberStatus = groupJSON.optString("status");
        return memberStatus;
    }

    /*
    STATIC METHOS -- APP SPECIFIC (Samvaad)
     */
    static String getViaMail(){
        // Chooses the mail footer by exact, case-sensitive match on the group code, with the
        // generic footer for any other code; mGroupCode must already be set.
        String viaText = mGroupCode.equals("aap")? "\n---\nvia AAP Samvaad" :
                         mGroupCode.equals("bns")? "\n---\nvia Navyug Samvaad" :
                         mGroupCode.equals("bkc")? "\n---\nvia Kavya Samvaad" :
                         mGroupCode.equals("mms")? "\n---\nvia MMS Samvaad" :
                         mGroupCode.equals("rss")? "\n---\nvia RSS Samvaad" :
                         mGroupCode.equals("bst")? "\n---\nvia BST Samvaad" :
                         mGroupCode.equals("inc")? "\n---\nvia INC Samvaad" :
                                                   "\n---\nvia Samvaad";
        return viaText;
    }

    static String getViaText(){
       // A stored shared-via text takes priority, under a different separator; the length check
       // repeats the rule setSharedViaText already applies.
       if(mSharedViaText != null && mSharedViaText.length() > 1){
           return "\n-\n"+mSharedViaText;
       }
       // Same code-to-brand mapping as getViaMail, written as a one-line hashtag footer.
       String viaText = mGroupCode.equals("aap")? "\n--- via #AAPSamvaad" :
                        mGroupCode.equals("bns")? "\n--- via #NavyugSamvaad" :
                        mGroupCode.equals("bkc")? "\n--- via #KavyaSamvaad" :
                        mGroupCode.equals("mms")? "\n--- via #MMSSamvaad" :
                        mGroupCode.equals("rss")? "\n--- via #RSSSamvaad" :
                        mGroupCode.equals("bst")? "\n--- via #BSTSamvaad" :
                        mGroupCode.equals("inc")? "\n--- via #INCSamvaad" :
                                                  "\n--- via #Samvaad";
        return viaText;
    }

    static String getShareAppText(){
        // Starts with a fixed opening line, appends a name, a store link and two descriptive lines
        // chosen by group code, then the feature list.
        String shareAppText = "Truely amazing, a must have Mobile App.. ";
        if(mGroupCode.equals("aap")){
            shareAppText += "\n\nAAP Samvaad - The National Network of Aam Aadmi Party";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadaap";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with AAP members from across the country.";
            shareAppText += "\n- 100% reach on the network of real AAP members";
        }else if(mGroupCode.equals("bns")){
            shareAppText += "\n\nNavyug Samvaad - The National Network of Akhil Bhartiya Navyug Sanstha (ABNS)";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbns";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with people of ABNS from across the country.";
            shareAppText += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("bkc")){
            shareAppText += "\n\nKavya Samvaad - The National Network of Bhartiya Kavya Chaupal";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbkc";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with Poets and creative Writers from across the country.";
            shareAppText += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("mms")){
            shareAppText += "\n\nMMS Samvaad - The National Network of Swadeshi Jagran Manch";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadmms";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with people of Swadeshi Ideology from across the country.";
            shareAppText += "\n- 100% reach on the Swadeshi National Network";
        }else if(mGroupCode.equals("rss")){
            shareAppText += "\n\nRSS Samvaad - The National Network of Rashtriya Swayamsewak Sangh";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadrss";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with Sangh Swayamsewaks from across the country.";
            shareAppText += "\n- 100% reach on the network of Sangh Swayamsewaks";
        }else if(mGroupCode.equals("bst")){
            shareAppText += "\n\nBST Samvaad - The National Network of Bharat Swabhiman";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadbst";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with members of Bharat Swabhiman from across the country.";
            shareAppText += "\n- 100% reach on the network of Bharat Swabhiman";
        }else if(mGroupCode.equals("inc")){
            shareAppText += "\n\nINC Samvaad - The National Network of Indian National Congress";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.samvaadinc";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with Congress members from across the country.";
            shareAppText += "\n- 100% reach on the network of real Congress members";
        }else{
            shareAppText += "\n\nSamvaad - The National Network";
            shareAppText += "\nhttps://play.google.com/store/apps/details?id=com.renvorio.oye";
            shareAppText += "\n\nIt's unique and specially designed to connect, manage and communicate with members from across the country.";
            shareAppText += "\n- 100% reach on the network of real people";
        }
        // The feature lines from here on are the same for every group code.
        shareAppText += "\n- Read updates of your choice, from any States";
        shareAppText += "\n- Communicate with National, State and Regional Leaders";
        shareAppText += "\n- No need to make Friends, Fans, Followers or Likes";
        shareAppText += "\n- Share on Facebook, WhatsApp, G+, Mail, etc.";
        shareAppText += "\n- And a lot more..\n";
        return shareAppText;
    }
    //sets SharedVia text
    static void setSharedViaText(String sharedViaText){
        // The literal string "null" is treated as missing, and one-character values are dropped
        // too, so passing "x" or "null" clears the field.
        if(sharedViaText != null && !sharedViaText.equals("null") && sharedViaText.length() > 1){
            mSharedViaText = sharedViaText;
        }else{
            mSharedViaText = null;
        }
    }
    //-------------------------------------------------------------------------------------------//
    /*
    PUBLIC INTERFACE DEFINITIONS
     */
    //custom navigation drawer: returns the drawer items and starts the chosen entry
    public interface OyeCustomDrawer {
        /**
         * Returns the items to show in the drawer of navActivity.
         */
        public ArrayList<NavDrawerItem> navigationDrawerItems(Activity navActivity);
        /**
         * Starts the screen for the chosen drawer entry; what the boolean result means is left to
         * the implementation.
         */
        public boolean startActivity(int navigateToFragment, Context activity);
    }
}
