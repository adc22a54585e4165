/*
 * Handles each pushed message in the background. It parses the extras, picks a target screen, a
 * title, a text and a counter for each message type, and drops messages from groups the user has
 * muted. It then posts one notification per type, bumps the drawer counter and the launcher badge,
 * and finally releases the wake lock taken by the broadcast receiver.
 */
package com.renvorio.samvaadlib;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.renvorio.badger.OyeBadgeUtil;

/**
 * Turns a push message into a system notification whose tap opens the matching screen, keeps the
 * drawer counters and raises the launcher badge.
 */
public class GcmIntentServiceLib extends IntentService {

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public GcmIntentServiceLib() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// Pushes with no extras, or with an empty bundle, post nothing but still reach the wake
		// lock release below.
		if (extras != null && !extras.isEmpty()) {
			GcmNotifyObject pnObject = new GcmNotifyObject(extras);
			if (pnObject.isMyNotification()) {
				sendNotification(pnObject, extras);
			}
		}
		// Runs on every path so the wake lock held by WakefulBroadcastReceiver is released;
		// skipping it would keep the device awake.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(GcmNotifyObject pnObject, Bundle extras) {
		Class<?> target;
		// Stays empty for messages, so the per-group mute check below never drops a private
		// message.
		String sgId = "";
		String title;
		String text;
		// Updates, approvals and messages always alert with sound and vibration; comments, group
		// posts and likes take the alert flag from the payload.
		String alert = "1";
		// Every type except messages adds to the notifications counter; messages switch to the
		// message counter.
		String counter = OyeSharedData.UD_NEW_NOTIFICATION_COUNT;
		Intent intent = new Intent();

		if (pnObject.isMessage()) {
			GcmNotifyObject.NotifyMessage m = pnObject.getMessage();
			target = MessageDetailsActivity.class;
			intent.putExtra("friendId", m.fromId);
			title = m.fromName;
			text = m.message;
			counter = OyeSharedData.UD_NEW_MESSAGE_COUNT;
		} else if (pnObject.isUpdate()) {
			GcmNotifyObject.NotifyUpdate u = pnObject.getUpdate();
			target = StatusDetailsActivity.class;
			sgId = u.sgId;
			title = u.sgName;
			text = u.message + " -" + u.fromName;
		} else if (pnObject.isComment()) {
			GcmNotifyObject.NotifyComment c = pnObject.getComment();
			target = StatusDetailsActivity.class;
			sgId = c.sgId;
			title = c.fromName;
			text = c.message;
			alert = c.alert;
		} else if (pnObject.isApproval()) {
			GcmNotifyObject.NotifyApproval a = pnObject.getApproval();
			target = BrandUpdatesActivity.class;
			sgId = a.sgId;
			title = a.sgName;
			text = a.message + " -" + a.fromName;
		} else if (pnObject.isSamvaad()) {
			GcmNotifyObject.NotifySamvaad s = pnObject.getSamvaad();
			target = SuperGroupsActivity.class;
			sgId = s.sgId;
			title = s.sgName;
			text = s.message;
			alert = s.alert;
		} else if (pnObject.getType().equals(GcmNotifyObject.GCM_TYPE_LIKE)) {
			GcmNotifyObject.NotifyComment l = pnObject.getComment();
			target = NotificationsActivity.class;
			sgId = l.sgId;
			title = l.fromName;
			text = l.message;
			alert = l.alert;
		} else {
			Log.w("GISL", "Unknown notification type: " + pnObject.getType());
			return;
		}

		// The user can switch off the notifications of each group in the settings
		if (sgId != null && sgId.length() > 0
				&& !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(sgId, true)) {
			// The preference is keyed by the group id and defaults to true, so a group alerts
			// until the user switches it off.
			return;
		}

		intent.setClass(this, target);
		// All push extras travel on to the target screen together with the "notification" flag.
		intent.putExtras(extras);
		intent.putExtra("notification", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The request code is the type's hash, so taps on one type share a PendingIntent, and
		// FLAG_UPDATE_CURRENT puts the latest extras in it.
		PendingIntent contentIntent = PendingIntent.getActivity(this, pnObject.getType().hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_menu_notification)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		if ("1".equals(alert)) {
			builder.setDefaults(android.app.Notification.DEFAULT_ALL);
		}

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the type's hash as the id means a new push of the same type replaces the shown
		// notification rather than stacking; two comments leave one notification.
		nm.notify(pnObject.getType().hashCode(), builder.build());

		// The counter is stored as text: "4" is read, parsed, becomes 5 and is saved as "5".
		int count = Integer.parseInt(OyeSharedData.read(counter, "0")) + 1;
		OyeSharedData.save(counter, String.valueOf(count));
		OyeBadgeUtil.incrementSamvaadBadgeValueBy(1);
	}
}
