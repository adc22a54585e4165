package com.renvorio.samvaadlib;

import org.json.JSONObject;

/**
 * Keeps the counters of new videos, messages and notifications that the drawer shows, and the
 * server times up to which each was seen. Counters are stored as Strings.
 */
public class NotificationsSyncMgr implements OyeCmdResponseHandler {

	private static boolean mShowAlert;
	private static NotificationsSyncMgr mInstance;
	private OyeCmdHandler mCmdHandler;
	// The sync times the last count request was sent with
	private String mVideoSync, mMessageSync, mNotificationSync;

	public static void setShowAlert(boolean showAlert) {
		mShowAlert = showAlert;
	}

	public static NotificationsSyncMgr getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationsSyncMgr();
		}
		return mInstance;
	}

	private NotificationsSyncMgr() {
		mCmdHandler = new OyeCmdHandler(AppData.getAppContext());
		mCmdHandler.setIgnoreError(true);
	}

	// Asks the server how many items are newer than the stored sync times
	public void run() {
		if (!AppData.isSignedIn()) {
			return;
		}
		mVideoSync = OyeSharedData.read(OyeSharedData.UD_VIDEO_SYNC_TIME, "0");
		mMessageSync = OyeSharedData.read(OyeSharedData.UD_MESSAGE_SYNC_TIME, "0");
		mNotificationSync = OyeSharedData.read(OyeSharedData.UD_NOTIFICATION_SYNC_TIME, "0");
		String link = "/vsync/" + mVideoSync + "/msync/" + mMessageSync + "/nsync/" + mNotificationSync;
		mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_NOTIFICATIONS_COUNT, link, this);
	}

	public void resetVideosCount(String time) {
		reset(OyeSharedData.UD_NEW_VIDEO_COUNT, OyeSharedData.UD_VIDEO_SYNC_TIME, time);
	}

	public void resetWallCount(String time) {
		reset(OyeSharedData.UD_NEW_WALL_COUNT, OyeSharedData.UD_WALL_SYNC_TIME, time);
	}

	public void resetMessagesCount(String time) {
		reset(OyeSharedData.UD_NEW_MESSAGE_COUNT, OyeSharedData.UD_MESSAGE_SYNC_TIME, time);
	}

	public void resetNotificationsCount(String time) {
		reset(OyeSharedData.UD_NEW_NOTIFICATION_COUNT, OyeSharedData.UD_NOTIFICATION_SYNC_TIME, time);
	}

	private void reset(String countKey, String timeKey, String time) {
		if (time != null && time.length() > 0) {
			OyeSharedData.save(timeKey, time);
		}
		OyeSharedData.save(countKey, "0");
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		if (!result.equals("1")) {
			return;
		}
		String messages = response.optString("messages", "0");
		String notifications = response.optString("notifications", "0");
		store(OyeSharedData.UD_NEW_VIDEO_COUNT, OyeSharedData.UD_VIDEO_SYNC_TIME, mVideoSync, response.optString("videos", "0"));
		store(OyeSharedData.UD_NEW_MESSAGE_COUNT, OyeSharedData.UD_MESSAGE_SYNC_TIME, mMessageSync, messages);
		store(OyeSharedData.UD_NEW_NOTIFICATION_COUNT, OyeSharedData.UD_NOTIFICATION_SYNC_TIME, mNotificationSync, notifications);

		// Once per run of the app, tell the user what is waiting
		if (mShowAlert && !(messages.equals("0") && notifications.equals("0"))) {
			mShowAlert = false;
			OyeUtils.showInfo("New: " + messages + " messages, " + notifications + " notifications");
		}
	}

	// A count is kept only if its list was not opened since the request was sent
	private void store(String countKey, String timeKey, String sentTime, String count) {
		if (OyeSharedData.read(timeKey, "0").equals(sentTime)) {
			OyeSharedData.save(countKey, count);
		}
	}

	@Override
	public void cmdResponseError(Integer responseCode) {
	}
}
