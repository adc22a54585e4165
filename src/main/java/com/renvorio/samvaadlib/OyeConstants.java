package com.renvorio.samvaadlib;

// Constants used by other classes
public class OyeConstants {

	/**
	 * Action string for the app's own message broadcast, kept apart from the GCM receive action
	 * below.
	 */
	public static final String OyeReceiveAction = "com.renvorio.samvaadlib.message.CATCH";
	public static final String GcmReceiveAction = "com.google.android.c2dm.intent.RECEIVE";

	public static final int PICK_IMAGE_FROM_GALLARY = 100;
	/**
	 * Key of the boolean extra that OyeFragmentBaseActivity.onNewIntent reads into
	 * mCreateParentForUpNavigation.
	 */
	public static final String UP_NAVIGATION_CREATE_PARENT = "createParentForUpNavigation";

	public static final String AUTH_STATE_SIGNED_OUT = "signed-out";
	public static final String AUTH_STATE_SIGN_OUT = "sign-out";
	public static final String AUTH_STATE_SIGNED_IN = "signed-in";

	public static final String NAV_DRAWER_AUTO_OPEN = "drawer-auto-open";
	public static final String UPDATES_SERACH_VIEW_COUNT ="update-search-view-count";
	public static final String UPDATES_HIDE_SERACH_VIEW ="update-hide-search-view";

	public static final String CMD_RES_NOK_MESG = "Request could not be processed";
	public static final String CMD_POSTSTATUS_NOK_MESG = "Update could not be posted";
	public static final String CMD_POSTCOMMENT_NOK_MESG = "Comment could not be posted";
	public static final String CMD_PARSE_NOK_MESG = "Bad Response! Please retry..";
	/**
	 * Same text as CMD_RES_NOK_MESG; changing one does not change the other.
	 */
	public static final String CMD_JOIN_NOK_MESG = "Request could not be processed";

	public static final String FILE_SG_DATA = "sg_data.txt";
	public static final String FILE_VERSION_DATA = "version_data.txt";
	public static final String FILE_MY_GUP = "sg_my_gup_data.txt";
	public static final String FILE_ZONES_DATA = "zones_data.txt";
	public static final String FILE_SG_GUIDELINES = "sg_guidelines.txt";

	public static final String FILE_SG_PROFILE_DATA = "sg_profile_data.txt";

	static final String SAMVAAD_IMG_DIR = "/Samvaad/Media/OyeImages";

	// Priorities of broadcast receivers; a higher value gives a higher priority.
	public static final int BRECEIVER_APP_VIEW_PRIORITY = 2;
	/**
	 * Higher than the app-view priority (2), so an ordered broadcast reaches the conversation
	 * view's receiver before the app view's.
	 */
	public static final int BRECEIVER_CONVERSATION_VIEW_PRIORITY = 4;
	 
	public static final boolean showSettingsMenu = false;

	public static final String TEXT_ALL_STATES = "All States";
	public static final String TEXT_ALL_MEMBERS = "All Members";
	public static final String TEXT_SELECT_SMALL = "Select MLA Region";
	public static final String TEXT_SELECT_MEDIUM = "Select MP Region";

	public static final String TEXT_SELECT_STATE = "Select State";
	public static final String TEXT_SELECT_DISTRICT = "Select District";

	public static String getHelpURL() {
		return "http://community.example/group/help/om/help";
	}

	// Request tag sent to the server for a command id
	public static String getCmdReqTag(int commandId) {

		// Fallback for any id with no case, for example 6, 21 or a negative value.
		String cmd = "oye";
		switch (commandId) {
		case 0:
			cmd = "login";
			break;
		case 19:
			cmd = "logout";
			break;
		case 1:
			cmd = "updates";
			break;
		case 9:
			cmd = "new-updates";
			break;
		case 3:
			cmd = "like";
			break;
		case 4:
			cmd = "postcomment";
			break;
		case 5:
			cmd = "poststatus";
			break;
		case 2:
			cmd = "members";
			break;
		case 18:
			cmd = "my-profile";
			break;
		case 8:
			cmd = "member";
			break;
		case 20:
			cmd = "member-status";
			break;
			
		case 14:
			cmd = "messages";
			break;
		case 15:
			cmd = "newmessages";
			break;
		case 16:
			cmd = "zones-data";
			break;
		case 17:
			cmd = "signup";
			break;
		case 7:
			cmd = "status";
			break;
		case 22:
			cmd = "delete";
			break;
		case 10:
			cmd = "groups";
			break;
		case 11:
			cmd = "group";
			break;
		case 12:
			cmd = "join";
			break;
		case 13:
			cmd = "rejoin";
			break;
		}
		return cmd;
	}

}
