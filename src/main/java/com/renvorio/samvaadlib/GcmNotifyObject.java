/*
 * Turns the data bundle of an incoming push notification into a typed notification object and
 * decides whether it is meant for the signed-in user of this device. The constructor does all the
 * work: it reads the "type" key, skips the user checks for Samvaad notifications, and otherwise
 * requires a signed-in user whose stored id appears in the "owner" JSON array, unless the owner is
 * "multicast". After those checks it builds the payload object that matches the type. The
 * accessors and showToast then read that result without changing it.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//======================================================================================
public class GcmNotifyObject {
    /**
     * The bundle passed in, kept as given and returned by getExtras whatever the outcome of the
     * checks.
     */
    private Bundle mExtras = null;
    /**
     * These constants are the only values ever assigned to mNotificationType, which is why the is*
     * methods below can compare with == rather than equals.
     */
    public static final String GCM_TYPE_UNKNOWN = "Unknown";
    public static final String GCM_TYPE_SAMVAAD = "Samvaad";
    public static final String GCM_TYPE_COMMENT = "MemberComment";
    public static final String GCM_TYPE_MESSAGE = "Message";
    public static final String GCM_TYPE_UPDATE  = "MemberUpdate";
    public static final String GCM_TYPE_APPROVAL= "MemberApproval";
    public static final String GCM_TYPE_LIKE = "MemberLike";
    /**
     * Stays GCM_TYPE_UNKNOWN unless the constructor reaches a branch for a recognised type.
     */
    private String mNotificationType;
    /**
     * True only when the constructor passes every check that applies to the type; each early
     * return leaves it false.
     */
    private boolean mMyNotification;

    /**
     * At most one payload field is set, the one matching mNotificationType; the other four stay
     * null.
     */
    private NotifySamvaad   mSamvaad;
    /**
     * Filled for both MemberComment and MemberLike notifications.
     */
    private NotifyComment   mComment;
    private NotifyMessage   mMessage = null;
    private NotifyUpdate    mUpdate = null;
    private NotifyApproval  mApproval = null;
    //--------------------------------------------------------------------------------
    public GcmNotifyObject(Bundle extras) {
        //---------------------------------
        mExtras = extras;
        // Defaults are set before any check so that every early return below leaves a not-mine,
        // Unknown notification.
        mMyNotification = false;
        mNotificationType = GCM_TYPE_UNKNOWN;

        // extras must not be null, since getString is called on it before anything else.
        String type = extras.getString("type");
        if (type == null) {
            Log.w("GNO", "Notification Type is not specified");
            return;
        }

        //-- Everyone should see samvaad notifications
        if (type.equals(GCM_TYPE_SAMVAAD)) {
            // Samvaad notifications skip the sign-in and owner checks, so they are accepted even
            // with no signed-in user.
            mMyNotification = true;
            mNotificationType = GCM_TYPE_SAMVAAD;

            mSamvaad = new NotifySamvaad(extras);
            return;
        }

        //-------------------------------------------------------------------------
        //-- For Messages, Comments and Updates: If it is for this user actually...
        //-------------------------------------------------------------------------
        if (!AppData.isSignedIn()) {
            // Every other type needs a signed-in user, because the owner check compares against
            // the stored user id.
            Log.w("GNO", "User is not signed in");
            return;
        }

        //-----------------------------------------------
        //-- Check if there is a match of owner and user
        //-----------------------------------------------
        String owner = extras.getString("owner");
        Log.v("GNO", "Owner String: " + owner);
        // A missing "owner" key drops the notification, even when the type is valid.
        if (owner == null) {
            Log.e("GNO", "Can't get Notification Owner");
            return;
        }

        //---------------------------------------------------
        //-- Multicast notifications are shown to everyone
        //---------------------------------------------------
        if (!owner.equals("multicast")) { //-- See who the owner is...
            // The owner is either the literal "multicast", which passes for any signed-in user, or
            // a JSON array of user ids. The loop stops at the first id equal to the stored user
            // id.
            String SIGN_USER_ID = OyeSharedData.read(OyeSharedData.USER_DATA_UID);
            boolean match = false;
            String ownerId;

            try {
                // Example: owner '["12","34"]' with stored id "34" finds a match at i=1 and goes
                // on; with stored id "56" the loop ends with match false and the notification is
                // dropped.
                JSONArray ownerArray = new JSONArray(owner);
                for (int i = 0; i < ownerArray.length(); i++) {
                    ownerId = ownerArray.getString(i);
                    Log.v("GNO", "i="+i+" OwnerId: " + ownerId);
                    if (SIGN_USER_ID.equals(ownerId)) {
                        match = true;
                        Log.v("GNO", "Match Found!!! i="+i+" OwnerId: " + ownerId);
                        break;
                    }
                }
                if (!match) {
                    Log.w("GNO", "Owner is not signed in");
                    Log.w("GNO", "To:"+owner+" SignInUser:"+SIGN_USER_ID);
                    return;
                }
            } catch (JSONException e) {
                // An owner value that is not a JSON array, such as a bare id string, fails to
                // parse here and drops the notification.
                Log.e("GNO", "Can't get Owners: " + e.getMessage());
                return;
            }
        }
        //-------------------------------------------------------
        //-- Start taking meaningful actions on the notification
        //--    setting up the notification type
        //-------------------------------------------------------
        mMyNotification = true;

        // A recognised owner with a type outside these five still ends up with mMyNotification
        // true, but the type stays Unknown and every payload field stays null.
        if (type.equals(GCM_TYPE_COMMENT)) {
            mNotificationType = GCM_TYPE_COMMENT;
            mComment = new NotifyComment(extras);

        } else if (type.equals(GCM_TYPE_LIKE)) {
            // Likes reuse the comment payload. Because mNotificationType is GCM_TYPE_LIKE,
            // isComment returns false; callers can tell the two apart only through getType.
            mNotificationType = GCM_TYPE_LIKE;
            mComment = new NotifyComment(extras);

        } else if (type.equals(GCM_TYPE_MESSAGE)){
            mNotificationType = GCM_TYPE_MESSAGE;
            mMessage = new NotifyMessage(extras);

        } else if (type.equals(GCM_TYPE_UPDATE)) {
            mNotificationType = GCM_TYPE_UPDATE;
            mUpdate = new NotifyUpdate(extras);

        } else if (type.equals(GCM_TYPE_APPROVAL)) {
            mNotificationType = GCM_TYPE_APPROVAL;
            mApproval = new NotifyApproval(extras);
        }
    }

    //--------------------------------------------------------------------------------
    public boolean isMyNotification() {
        // Callers should check this before reading a payload, since a rejected notification has no
        // payload object.
        return mMyNotification;
    }

    //--------------------------------------------------------------------------------
    public Bundle getExtras() {
        return mExtras;
    }

    //--------------------------------------------------------------------------------
    public String getType() {
        // Returns "" instead of null, although the constructor always assigns one of the
        // constants.
        return (mNotificationType == null) ? "" : mNotificationType;
    }

    //--------------------------------------------------------------------------------
    public boolean isSamvaad() {
        // A reference comparison, which is correct only because mNotificationType always holds one
        // of the constant objects.
        return mNotificationType == GCM_TYPE_SAMVAAD;
    }

    //--------------------------------------------------------------------------------
    public boolean isComment() {
        return mNotificationType == GCM_TYPE_COMMENT;
    }

    //--------------------------------------------------------------------------------
    public boolean isMessage() {
        return mNotificationType == GCM_TYPE_MESSAGE;
    }

    //--------------------------------------------------------------------------------
    public boolean isUpdate() {
        return mNotificationType == GCM_TYPE_UPDATE;
    }

    //--------------------------------------------------------------------------------
    public boolean isApproval() {
        return mNotificationType == GCM_TYPE_APPROVAL;
    }

    //--------------------------------------------------------------------------------
    public NotifySamvaad getSamvaad() {
        // Null unless the type is Samvaad.
        return mSamvaad;
    }

    //--------------------------------------------------------------------------------
    public NotifyComment getComment() {
        // Non-null for both MemberComment and MemberLike types.
        return mComment;
    }

    //--------------------------------------------------------------------------------
    public NotifyMessage getMessage() {
        return mMessage;
    }

    //--------------------------------------------------------------------------------
    public NotifyUpdate getUpdate() {
        return mUpdate;
    }

    //--------------------------------------------------------------------------------
    public NotifyApproval getApproval() {
        return mApproval;
    }

    //--------------------------------------------------------------------------------
    public void showToast() {
        // Only message, update and approval notifications produce a toast. Samvaad, comment, like
        // and Unknown types are logged and ignored. Each branch reads the payload that the
        // constructor set for that same type, so the field it uses is not null.
        String mesg;
        //--------------------------------------------------------------------------------
        if (mNotificationType == GCM_TYPE_MESSAGE) {
            // Example: fromName "A" and message "hello" produce "A: hello".
            mesg = mMessage.fromName + ": " + mMessage.message;
        //--------------------------------------------------------------------------------
        } else if (mNotificationType == GCM_TYPE_UPDATE) {
            // Example: message "done" from "B" produces "done -B".
            mesg = mUpdate.message + " -" + mUpdate.fromName;
        //--------------------------------------------------------------------------------
        } else if (mNotificationType == GCM_TYPE_APPROVAL) {
            // Example: sgName "G", message "ok" and fromName "C" produce "G: ok -C".
            mesg = mApproval.sgName + ": " + mApproval.message + " -" + mApproval.fromName;
        } else {
            Log.w("GNO", "ShowToast: Notification type - " + mNotificationType);
            return;
        }

        //--------------------------------------------------------------------------------
        Toast.makeText(AppData.getAppContext(), mesg, Toast.LENGTH_LONG).show();
    }

    //================================================================================
    //-- Definition of Various Types of Notifications
    //================================================================================
    public static class NotifySamvaad {
        /**
         * Each field is copied from the bundle key of the same name. A missing key becomes "", so
         * after construction no field is null.
         */
        public String id        = null;
        public String sgId      = null;
        public String sgName    = null;
        public String sgPicURL  = null;
        public String fromId    = null;
        public String fromName  = null;
        public String fromTitle = null;
        public String date      = null;
        public String message   = null;
        /**
         * The constructor always overwrites this initial "1" with the bundle's "alert" value, or
         * with "" when the key is missing.
         */
        public String alert     = "1";

        //--------------------------------------------------------------------------------
        NotifySamvaad(Bundle extras) {

            id = extras.getString("id");
            if (id == null) id = "";

            sgId = extras.getString("sgId");
            if (sgId == null) sgId = "";

            sgName = extras.getString("sgName");
            if (sgName == null) sgName = "";

            sgPicURL = extras.getString("sgPicURL");
            if (sgPicURL == null) sgPicURL = "";

            fromId = extras.getString("fromId");
            if (fromId == null) fromId = "";

            fromName = extras.getString("fromName");
            if (fromName == null) fromName = "";

            fromTitle = extras.getString("fromTitle");
            if (fromTitle == null) fromTitle = "";

            date = extras.getString("date");
            if (date == null) date = "";

            message = extras.getString("message");
            if (message == null) message = "";

            alert = extras.getString("alert");
            if (alert == null) alert = "";
        }
    }

    //================================================================================
    //-- Definition of Various Types of Notifications
    //================================================================================
    public static class NotifyComment {
        /**
         * Payload for both comment and like notifications. Missing keys become "", as in
         * NotifySamvaad.
         */
        public String id        = null;
        public String sgId      = null;
        public String statusPicURL= null;
        public String fromId    = null;
        public String fromName  = null;
        public String fromTitle = null;
        public String fromPicURL= null;
        public String date      = null;
        public String message   = null;
        public String alert     = "1";

        //--------------------------------------------------------------------------------
        NotifyComment(Bundle extras) {

            id = extras.getString("id");
            if (id == null) id = "";

            sgId = extras.getString("sgId");
            if (sgId == null) sgId = "";

            // statusPicURL is filled from the "sgPicURL" key, not from a key with its own name.
            statusPicURL = extras.getString("sgPicURL");
            if (statusPicURL == null) statusPicURL = "";

            fromId = extras.getString("fromId");
            if (fromId == null) fromId = "";

            fromName = extras.getString("fromName");
            if (fromName == null) fromName = "";

            fromTitle = extras.getString("fromTitle");
            if (fromTitle == null) fromTitle = "";

            fromPicURL = extras.getString("fromPicURL");
            if (fromPicURL == null) fromPicURL = "";

            date = extras.getString("date");
            if (date == null) date = "";

            message = extras.getString("message");
            if (message == null) message = "";

            alert = extras.getString("alert");
            if (alert == null) alert = "";
        }
    }

    //================================================================================
    //-- Definition of Various Types of Notifications
    //================================================================================
    public static class NotifyMessage {
        /**
         * Direct message payload, holding sender and recipient details. Missing bundle keys become
         * "".
         */
        public String id        = null;
        public String showFrom  = null;

        public String fromId    = null;
        public String fromName  = null;
        public String fromPicURL= null;

        public String toId      = null;
        public String toName    = null;
        public String toPicURL  = null;

        public String date      = null;
        public String message   = null;
        /**
         * Not read from the bundle. The constructor resets it to false, and getJSONMessage leaves
         * it out.
         */
        public boolean isViaNotification = false;

        //--------------------------------------------------------------------------------
        NotifyMessage(Bundle extras) {
            isViaNotification = false;
            id = extras.getString("id");
            if (id == null) id = "";

            showFrom = extras.getString("showFrom");
            if (showFrom == null) showFrom = "";

            fromId = extras.getString("fromId");
            if (fromId == null) fromId = "";

            fromName = extras.getString("fromName");
            if (fromName == null) fromName = "";

            fromPicURL = extras.getString("fromPicURL");
            if (fromPicURL == null) fromPicURL = "";

            toId = extras.getString("toId");
            if (toId == null) toId = "";
            toName = extras.getString("toName");
            if (toName == null) toName = "";
            toPicURL = extras.getString("toPicURL");
            if (toPicURL == null) toPicURL = "";

            date = extras.getString("date");
            if (date == null) date = "";

            message = extras.getString("message");
            if (message == null) message = "";
        }

        //--------------------------------------------------------------------------------
        JSONObject getJSONMessage() {
            //--------------------------------------------------------------------------------
            JSONObject theMessage = new JSONObject();

            // Puts the ten string fields under keys that match their bundle keys, so the JSON
            // mirrors the original payload. On a JSONException it logs the error and returns null,
            // so callers must handle null.
            try {
                theMessage.put("id", id);
                theMessage.put("showFrom", showFrom);

                theMessage.put("fromId",fromId);
                theMessage.put("fromName", fromName);
                theMessage.put("fromPicURL", fromPicURL);

                theMessage.put("toId", toId);
                theMessage.put("toName", toName);
                theMessage.put("toPicURL", toPicURL);

                theMessage.put("date",date);
                theMessage.put("message",message);
            } catch (JSONException e) {
                Log.e("GNO", "JSONError: Convert message to JSON");
                theMessage = null;
            }
            //--------------------------------------------------------------------------------
            return theMessage;
            //--------------------------------------------------------------------------------
        }
    }

    //================================================================================
    //-- Definition of Various Types of Notifications
    //================================================================================
    public static class NotifyUpdate {
        /**
         * Update payload. Missing bundle keys become "".
         */
        public String id        = null;
        public String sgId      = null;
        public String sgName    = null;
        public String sgPicURL  = null;
        public String fromId    = null;
        public String fromName  = null;
        public String fromTitle = null;
        public String fromPicURL= null;
        public String date      = null;
        public String message   = null;

        //--------------------------------------------------------------------------------
        NotifyUpdate(Bundle extras) {

            id = extras.getString("id");
            if (id == null) id = "";

            sgId = extras.getString("sgId");
            if (sgId == null) sgId = "";

            sgName = extras.getString("sgName");
            if (sgName == null) sgName = "";

            sgPicURL = extras.getString("sgPicURL");
            if (sgPicURL == null) sgPicURL = "";

            fromId = extras.getString("fromId");
            if (fromId == null) fromId = "";

            fromName = extras.getString("fromName");
            if (fromName == null) fromName = "";

            fromTitle = extras.getString("fromTitle");
            if (fromTitle == null) fromTitle = "";

            fromPicURL = extras.getString("fromPicURL");
            if (fromPicURL == null) fromPicURL = "";

            date = extras.getString("date");
            if (date == null) date = "";

            message = extras.getString("message");
            if (message == null) message = "";
        }
    }

    //================================================================================
    //-- Definition of Various Types of Notifications
    //================================================================================
    public static class NotifyApproval {
        /**
         * Approval payload. It reads the same keys as NotifyUpdate, and missing ones become "".
         */
        public String id        = null;
        public String sgId      = null;
        public String sgName    = null;
        public String sgPicURL  = null;

        public String fromId    = null;
        public String fromName  = null;
        public String fromTitle = null;
        public String fromPicURL= null;

        public String date      = null;
        public String message   = null;

        //--------------------------------------------------------------------------------
        NotifyApproval(Bundle extras) {

            id = extras.getString("id");
            if (id == null) id = "";

            sgId = extras.getString("sgId");
            if (sgId == null) sgId = "";

            sgName = extras.getString("sgName");
            if (sgName == null) sgName = "";

            sgPicURL = extras.getString("sgPicURL");
            if (sgPicURL == null) sgPicURL = "";

            fromId = extras.getString("fromId");
            if (fromId == null) fromId = "";

            fromName = extras.getString("fromName");
            if (fromName == null) fromName = "";

            fromTitle = extras.getString("fromTitle");
            if (fromTitle == null) fromTitle = "";

            fromPicURL = extras.getString("fromPicURL");
            if (fromPicURL == null) fromPicURL = "";

            date = extras.getString("date");
            if (date == null) date = "";

            message = extras.getString("message");
            if (message == null) message = "";
        }
    }
}

//======================================================================================
