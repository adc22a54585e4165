/*
 * Holds shared constants for the library: broadcast action names, an intent extra key, sign-in
 * state strings, user-facing error texts, data file names, receiver priorities and UI labels. Its
 * one real method, getCmdReqTag, turns a command id from OyeCmdHandler into the request tag sent
 * to the server.
 */
package com.renvorio.samvaadlib;

// Constants used by other classes
public class OyeConstants {

	public static final String OyeReceiveAction = "com.renvorio.samvaadlib.message.CATCH";
	/**
	 * The first action is in the library's own namespace; the second is the action string Google
	 * Cloud Messaging uses for incoming push messages.
	 */
	public static final String GcmReceiveAction = "com.google.android.c2dm.intent.RECEIVE";

	public static final int PICK_IMAGE_FROM_GALLARY = 100;
	/**
	 * Intent extra key; OyeFragmentBaseActivity.onNewIntent reads it as a boolean and defaults to
	 * false when it is absent.
	 */
	public static final String UP_NAVIGATION_CREATE_PARENT = "createParentForUpNavigation";

	public static final String AUTH_STATE_SIGNED_OUT = "signed-out";
	public static final String AUTH_STATE_SIGN_OUT = "sign-out";
	public static final String AUTH_STATE_SIGNED_IN = "signed-in";

	public static final String NAV_DRAWER_AUTO_OPEN = "drawer-auto-open";
	public static final String UPDATES_SERACH_VIEW_COUNT ="update-search-view-count";
	public static final String UPDATES_HIDE_SERACH_VIEW ="update-hide-search-view";

	/**
	 * Failure texts shown to the user; CMD_RES_NOK_MESG and CMD_JOIN_NOK_MESG hold the same words.
	 */
	public static final String CMD_RES_NOK_MESG = "Request could not be processed";
	public static final String CMD_POSTSTATUS_NOK_MESG = "Update could not be posted";
	public static final String CMD_POSTCOMMENT_NOK_MESG = "Comment could not be posted";
	public static final String CMD_PARSE_NOK_MESG = "Bad Response! Please retry..";
	public static final String CMD_JOIN_NOK_MESG = "Request could not be processed";

	/**
	 * Bare file names with no directory part, so the caller chooses where they are stored.
	 */
	public static final String FILE_SG_DATA = "sg_data.txt";
	public static final String FILE_VERSION_DATA = "version_data.txt";
	public static final String FILE_MY_GUP = "sg_my_gup_data.txt";
	public static final String FILE_ZONES_DATA = "zones_data.txt";
	public static final String FILE_SG_GUIDELINES = "sg_guidelines.txt";

	public static final String FILE_SG_PROFILE_DATA = "sg_profile_data.txt";

	/**
	 * Package-private, unlike the other constants, so only classes in this package can use it.
	 */
	static final String SAMVAAD_IMG_DIR = "/Samvaad/Media/OyeImages";

	// Priorities of broadcast receivers; a higher value gives a higher priority.
	public static final int BRECEIVER_APP_VIEW_PRIORITY = 2;
	/**
	 * When both receivers are registered, the conversation view (4) gets an ordered broadcast
	 * before the app view (2).
	 */
	public static final int BRECEIVER_CONVERSATION_VIEW_PRIORITY = 4;
	 
	/**
	 * Compile-time constant, so code guarded by it is fixed when the app is built.
	 */
	public static final boolean showSettingsMenu = false;

	public static final String TEXT_ALL_STATES = "All States";
	public static final String TEXT_ALL_MEMBERS = "All Members";
	public static final String TEXT_SELECT_SMALL = "Select MLA Region";
	public static final String TEXT_SELECT_MEDIUM = "Select MP Region";

	public static final String TEXT_SELECT_STATE = "Select State";
	public static final String TEXT_SELECT_DISTRICT = "Select District";

	/**
	 * Returns one fixed string; the result does not depend on any state.
	 */
	public static String getHelpURL() {
		return "http://community.example/group/help/om/help";
	}

	// Request tag sent to the server for a command id
	public static String getCmdReqTag(int commandId) {

		// Fallback tag: any id without a case below, such as a new command added to OyeCmdHandler,
		// is sent as "oye".
		String cmd = "oye";
		// The case labels must be compile-time constants with distinct values, or the switch does
		// not compile.
		switch (commandId) {
		case OyeCmdHandler.CMD_SG_LOGIN:
			cmd = "login";
			break;
		case OyeCmdHandler.CMD_SG_LOGOUT:
			cmd = "logout";
			break;
		case OyeCmdHandler.CMD_SG_UPDATES:
			cmd = "updates";
			break;
		// Example: getCmdReqTag(OyeCmdHandler.CMD_SG_NEW_UPDATES) matches here and returns
		// "new-updates".
		case OyeCmdHandler.CMD_SG_NEW_UPDATES:
			cmd = "new-updates";
			break;
		case OyeCmdHandler.CMD_SG_LIKE:
			cmd = "like";
			break;
		case OyeCmdHandler.CMD_SG_POSTCOMMENT:
			cmd = "postcomment";
			break;
		case OyeCmdHandler.CMD_SG_POSTSTATUS:
			cmd = "poststatus";
			break;
		case OyeCmdHandler.CMD_SG_MEMBERS:
			cmd = "members";
			break;
		case OyeCmdHandler.CMD_MY_PROFILE:
			cmd = "my-profile";
			break;
		case OyeCmdHandler.CMD_SG_MEMBER:
			cmd = "member";
			break;
		case OyeCmdHandler.CMD_SG_MEMBER_STATUS:
			cmd = "member-status";
			break;
			
		case OyeCmdHandler.CMD_SG_MESSAGES:
			cmd = "messages";
			break;
		case OyeCmdHandler.CMD_SG_NEWMESSAGE:
			cmd = "newmessages";
			break;
		case OyeCmdHandler.CMD_SG_ZONES_DATA:
			cmd = "zones-data";
			break;
		case OyeCmdHandler.CMD_SG_SIGNUP:
			cmd = "signup";
			break;
		case OyeCmdHandler.CMD_SG_STATUS:
			cmd = "status";
			break;
		case OyeCmdHandler.CMD_SG_DELETE:
			cmd = "delete";
			break;
		case OyeCmdHandler.CMD_SG_GROUPS:
			cmd = "groups";
			break;
		case OyeCmdHandler.CMD_SG_GROUP:
			cmd = "group";
			break;
		case OyeCmdHandler.CMD_SG_JOIN:
			cmd = "join";
			break;
		case OyeCmdHandler.CMD_SG_REJOIN:
			cmd = "rejoin";
			break;
		}
		return cmd;
	}

}
