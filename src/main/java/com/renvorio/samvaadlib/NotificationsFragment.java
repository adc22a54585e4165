/*
 * Reuses the conversation list's paging and loading for notifications, changing only the command,
 * the list key in the answer, the row view and the counter that the first page resets.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.widget.ListView;

/**
 * Lists what happened to the user: comments and likes on their updates, approvals, messages.
 */
public class NotificationsFragment extends MessagesFragment {

	@Override
	int getCommandId() {
		return OyeCmdHandler.CMD_SG_NOTIFICATIONS;
	}

	@Override
	String getDataListName() {
		return "notifications";
	}

	@Override
	View getRowView(int position, View convertView) {
		return mCommonViews.getNotificationRowView(mDataList.get(position), position, convertView,
				OyeCommonViews.OCV_GROUP_NORMAL);
	}

	@Override
	void resetCount(String time) {
		NotificationsSyncMgr.getInstance().resetNotificationsCount(time);
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
	}
}
