/*
 * Runs the messaging, notification and push-registration screens end to end against the server
 * reached through call(). Each test first builds its state with direct server calls made with a
 * user's token, such as sending a message, commenting or liking. It then logs in, opens activities
 * and checks list rows, toasts, posted notifications and keys held in OyeSharedData. Pushes are
 * simulated by broadcasting a receive intent, idling the main looper and then running by hand the
 * service the receivers started. Sends and list loads finish asynchronously, so most checks poll
 * with waitFor. Shared keys such as message-count, notification-count and gcm-save-status carry
 * state between the app's screens and services, and several tests read them.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.renvorio.oye.GcmIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Helpers such as call, tokenOf, login, listOf, rowText, waitFor and the server field are used
 * here without being declared or imported, so they come from AppTest.
 */
public class MessagesTest extends AppTest {

	// Asha's device sends Ravi a message
	private void ashaWrites(String text) throws Exception {
		// The sender's token goes into the path and the rest are name/value pairs; the text
		// doubles as timeTag, so sends with different texts carry different tags.
		call("/om/s_newMessage/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234"), "toId", "2", "message", text, "timeTag", text);
	}

	@Test
	public void theMessagesListOpensAConversation() throws Exception {
		ashaWrites("Are you coming on Sunday?");
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		((android.support.v4.view.ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(2);
		// The messages tab is pager page 2. One row is asked for because the single message just
		// written is the only conversation.
		ListView list = listOf(listFragment(groups, "messages").getView(), 1);
		assertEquals("Asha Rao", rowText(list, 0, R.id.id_from));
		assertEquals("Are you coming on Sunday?", rowText(list, 0, R.id.id_message));

		// The menu entry leads to the full MessagesActivity, where tapping row 0 opens the
		// conversation.
		shadowOf(groups).clickMenuItem(R.id.menu_messages);
		MessagesActivity messages = next(MessagesActivity.class);
		list = listOf(messages.getWindow().getDecorView(), 1);
		tap(list, 0);
		MessageDetailsActivity conversation = next(MessageDetailsActivity.class);
		// The row hands the sender's id over as friendId, the same extra conversationWithAsha sets
		// by hand.
		assertEquals("1", conversation.getIntent().getStringExtra("friendId"));
		assertEquals("Are you coming on Sunday?", rowText(listOf(conversation.getWindow().getDecorView(), 1), 0, R.id.id_conversation));
		// A reply is the conversation's latest message back on the list
		type(conversation, R.id.message_editText, "Yes, at nine.");
		click(conversation, "Send");
		// The newest message is at mDataList index 0, so the reply's status is read there until
		// its send completes.
		waitFor(() -> listFragment(conversation, "").mDataList.get(0).optString("status").equals("sent"));
		conversation.finish();
		// The conversation is finished before the list screen is cycled, so the list is expected
		// to show the reply once it comes back to the front.
		leaveAndReturn(messages);
		// The lambda needs an effectively final copy, because list was reassigned above.
		final ListView latest = list;
		// Still one row, the thread with the sender, but its latest text is now the reply.
		waitFor(() -> rowsOf(latest) == 1 && rowText(latest, 0, R.id.id_message).equals("Yes, at nine."));
	}

	@Test
	public void aConversationPagesSendsAndKeepsTheDraft() throws Exception {
		// Eight messages are one more than the seven rows asked for below, so an older page exists
		// on the server.
		for (int i = 1; i <= 8; i++) ashaWrites("Message " + i);
		final MessageDetailsActivity conversation = conversationWithAsha();
		final ListView list = listOf(conversation.getWindow().getDecorView(), 7);
		assertEquals("Message 8", rowText(list, 0, R.id.id_conversation));

		type(conversation, R.id.message_editText, "Yes, see you there.");
		click(conversation, "Send");
		waitFor(() -> listFragment(conversation, "").mDataList.get(0).getString("status").equals("sent"));
		// A successful send clears the input box.
		assertEquals("", text(conversation, R.id.message_editText));
		// The other side's own first page of seven is read straight from the server, to confirm
		// that the reply arrived there first.
		JSONArray ashas = call("/om/s_messages/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234") + "/page/0/limit/7/offset/0").getJSONArray("messages");
		assertEquals("Yes, see you there.", ashas.getJSONObject(0).getString("message"));
		// The older page, shifted by the reply, shows each message once
		list.getAdapter().getView(rowsOf(list) - 5, null, list);
		// The reply makes 8 rows, so row 8 - 5 = 3 is drawn to trigger the next page. The older
		// page brings Message 1, which gives 9 rows: 8 received plus 1 sent, with no duplicates.
		waitFor(() -> rowText(list, rowsOf(list) - 1, R.id.id_conversation).equals("Message 1"));
		assertEquals(9, rowsOf(list));

		// With the server stopped, the next send is expected to end with status failed at index 0.
		server.stop();
		type(conversation, R.id.message_editText, "Lost on the way");
		click(conversation, "Send");
		waitFor(() -> listFragment(conversation, "").mDataList.get(0).getString("status").equals("failed"));

		type(conversation, R.id.message_editText, "Half a message");
		// The text is typed but not sent before the activity is destroyed; a new activity for the
		// same friendId must restore it from the saved draft.
		controllerOf(conversation).pause().stop().destroy();
		MessageDetailsActivity again = open(MessageDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageDetailsActivity.class).putExtra("friendId", "1"));
		assertEquals("Half a message", text(again, R.id.message_editText));
	}

	// Ravi's conversation with Asha
	private static MessageDetailsActivity conversationWithAsha() throws Exception {
		// The login result is not needed; the conversation is opened directly by intent, just as
		// the list does on a tap.
		login("ravi@samvaad.example", "ravi1234");
		return open(MessageDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageDetailsActivity.class).putExtra("friendId", "1"));
	}

	@Test
	public void twoMessagesSentBeforeTheFirstAnswerBothEndSent() throws Exception {
		MessageDetailsActivity conversation = conversationWithAsha();
		final OyeFragmentList messages = listFragment(conversation, "");
		View send = findByText(conversation.getWindow().getDecorView(), "Send");
		// The Send view is looked up once and clicked twice in a row, so the second send starts
		// before the first has been answered.
		type(conversation, R.id.message_editText, "First");
		later();
		send.performClick();
		type(conversation, R.id.message_editText, "Second");
		later();
		send.performClick();
		// The two new messages sit at indices 0 and 1; each must reach sent on its own, so neither
		// send's outcome overwrites the other's.
		waitFor(() -> messages.mDataList.get(0).getString("status").equals("sent") && messages.mDataList.get(1).getString("status").equals("sent"));
	}

	@Test
	public void aMessageSentWithoutNetworkEndsFailed() throws Exception {
		MessageDetailsActivity conversation = conversationWithAsha();
		OyeFragmentList messages = listFragment(conversation, "");
		// Clearing the active network makes the connectivity check fail before any request. The
		// toast and the failed status are therefore checked at once, with no waitFor.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(conversation, R.id.message_editText, "Third");
		click(conversation, "Send");
		assertEquals("Network not available", toast());
		assertEquals("failed", messages.mDataList.get(0).getString("status"));
	}

	@Test
	public void notificationsTellWhatHappenedToTheUser() throws Exception {
		String asha = tokenOf("asha@samvaad.example", "asha1234");
		JSONObject wall = call("/om/s_wall/m/sgu/token/" + asha + "/id/1/page/0/limit/7/offset/0");
		// The id of the first update on the wall page is the target of the comment and the like
		// that follow.
		String binsId = wall.getJSONObject("updates").getJSONArray("data").getJSONObject(0).getString("id");
		call("/om/s_comment/m/sgu/token/" + asha, "id", binsId, "comment", "Well done!", "timeTag", "1");
		call("/om/s_like/m/sgu/token/" + asha + "/action/like/node/statusStream/id/" + binsId + "/pos/2");
		ashaWrites("Thanks!");

		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// Three rows appear in the reverse of the order the calls were made: the message first,
		// then the like, then the comment.
		ListView list = listOf(listFragment(groups, "notifications").getView(), 3);
		assertEquals("Asha Rao sent you a message: Thanks!", rowText(list, 0, R.id.id_notification));
		assertEquals("Asha Rao likes your update: Bins installed in Adyar.", rowText(list, 1, R.id.id_notification));
		assertEquals("Asha Rao commented on your update: Well done!", rowText(list, 2, R.id.id_notification));
		// Showing the notifications tab resets the stored count to 0.
		assertEquals("0", OyeSharedData.read("notification-count", ""));

		NotificationsActivity notifications = open(NotificationsActivity.class, null);
		// The standalone NotificationsActivity lists the same three rows.
		assertEquals(3, rowsOf(listOf(notifications.getWindow().getDecorView(), 3)));
	}

	@Test
	public void pushRegistrationIsSentAtMostHourlyAndClearedAtLogout() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// Login starts registration, and the save status turns to saved once the id has reached
		// the server.
		waitFor(() -> OyeSharedData.read("gcm-save-status", "").equals("saved"));
		String regId = OyeSharedData.read("gcm-registration-id", "");
		assertTrue(regId.length() > 1);

		// A send cut off when the app was killed is made again when it next starts
		OyeSharedData.save("gcm-save-status", "retring");
		// GcmInit.register is called directly to play the app's next start.
		new GcmInit(RuntimeEnvironment.getApplication()).register();
		waitFor(() -> OyeSharedData.read("gcm-save-status", "").equals("saved"));

		// A failed save is not tried again within the hour
		OyeSharedData.save("gcm-save-status", "retry");
		// The status is retry and the last save is under an hour old. Opening the main screen and
		// idling for a second must leave the status unchanged, meaning no new save was made.
		SuperGroupsActivity groups = open(SuperGroupsActivity.class, null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("retry", OyeSharedData.read("gcm-save-status", ""));

		// Logging out sends it with the logout and forgets it; the next login registers again
		shadowOf(groups).clickMenuItem(R.id.menu_logout);
		// The logout confirmation dialog is accepted with its positive button.
		answer(android.content.DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
		waitFor(() -> "You have been logged out".equals(toast()));
		// The stored registration id is cleared to an empty string.
		assertEquals("", OyeSharedData.read("gcm-registration-id", ""));
		login("ravi@samvaad.example", "ravi1234");
		// A fresh login registers again and reaches saved.
		waitFor(() -> OyeSharedData.read("gcm-save-status", "").equals("saved"));
	}

	// A push as GCM delivers it
	private static Intent push(String type, String... extras) {
		// The action and the package category make the app's receivers match the intent. Extras
		// are read as key/value pairs, and the loop needs i + 1 in range, so an odd last key is
		// dropped: with 5 extras, pairs 0–1 and 2–3 are set and index 4 is skipped.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.renvorio.oye");
		intent.putExtra("type", type);
		for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	// The app's receivers take the push; the service it starts posts the notification
	private static List<Notification> deliver(Intent push) {
		// Robolectric does not run started services by itself. So the broadcast is followed by
		// idling the main looper so the receivers run, and then the service they started is built
		// and run by hand.
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			// Only the next started service is run; if the receivers started none, this step posts
			// nothing.
			Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification posted so far is returned, so a later delivery in the same test
		// counts the earlier ones too.
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void aPushedUpdateIsNotifiedAndOpensTheUpdate() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// owner is a JSON array of the recipients, here including the logged-in user; a push whose
		// owner array does not list the user posts nothing, as the next test shows.
		List<Notification> posted = deliver(push("MemberUpdate", "owner", "[\"2\"]", "id", "108", "sgId", "1",
				"sgName", "Clean India", "fromName", "Asha Rao", "message", "New drive on Sunday"));
		assertEquals(1, posted.size());
		// The content text is the message, then " -" and the sender's name.
		assertEquals("New drive on Sunday -Asha Rao", shadowOf(posted.get(0)).getContentText().toString());
		// The notification's PendingIntent is unwrapped to the intent a tap would start.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(StatusDetailsActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("notification", false));
		// One unread item shows in both counters: notification-count is kept as a string,
		// badge-value as an int.
		assertEquals("1", OyeSharedData.read("notification-count", ""));
		assertEquals(1, OyeSharedData.readInt("badge-value", 0));
		// The push is handed on to this app's receivers only
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "com.renvorio.oye".equals(sent.getPackage())));

		StatusDetailsActivity details = open(StatusDetailsActivity.class, tap);
		// The details screen loads the update from the server by its id, so it shows the stored
		// post and not the push's message.
		assertEquals("Bins installed in Adyar.", rowText(listOf(details.getWindow().getDecorView(), 2), 0, R.id.post));
		// Resuming a screen clears the badge
		assertEquals(0, OyeSharedData.readInt("badge-value", -1));

		// Tapped after logging out, it asks to log in and closes
		AppData.onLogout();
		// After AppData.onLogout the same tap intent finishes the screen at once and starts
		// LoginActivity instead.
		StatusDetailsActivity refused = open(StatusDetailsActivity.class, tap);
		assertTrue(refused.isFinishing());
		next(LoginActivity.class);
		controllerOf(refused).pause().stop().destroy();
	}

	@Test
	public void pushesForOthersAndForSwitchedOffGroupsAreNotNotified() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// An owner array that does not list this user posts nothing.
		assertTrue(deliver(push("MemberUpdate", "owner", "[\"99\"]", "id", "108", "sgId", "1", "message", "Not for Ravi")).isEmpty());
		// The default preference named by the group's id, "1", is set false. After that, even a
		// multicast push for sgId 1 posts nothing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("1", false).commit();
		assertTrue(deliver(push("MemberUpdate", "owner", "multicast", "id", "108", "sgId", "1", "message", "Switched off")).isEmpty());
		// A MemberApproval for group 3 still posts. The two pushes before it posted nothing, so
		// the total is 1.
		assertEquals(1, deliver(push("MemberApproval", "owner", "multicast", "id", "16", "sgId", "3", "sgName", "Green Earth", "fromName", "Asha Rao", "message", "Approved")).size());
	}

	@Test
	public void withAScreenOpenAPushShowsItsToast() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		deliver(push("Message", "owner", "[\"2\"]", "id", "500", "showFrom", "1", "fromId", "1", "fromName", "Asha Rao", "toId", "2", "message", "Hello"));
		// With a screen in front, the push also shows a toast made of the sender's name, a colon
		// and the text.
		assertEquals("Asha Rao: Hello", toast());
	}

	@Test
	public void anOpenConversationTakesAPushedMessageFromThatMember() throws Exception {
		final MessageDetailsActivity conversation = conversationWithAsha();
		// The conversation's list is loaded before the push arrives.
		listOf(conversation.getWindow().getDecorView(), 0);
		List<Notification> posted = deliver(push("Message", "owner", "[\"2\"]", "id", "500", "showFrom", "1", "fromId", "1",
				"fromName", "Asha Rao", "toId", "2", "message", "Are you there?"));
		// A message from the member whose conversation is open goes into that list instead of a
		// notification.
		assertTrue(posted.isEmpty());
		assertEquals("Are you there?", listFragment(conversation, "").mDataList.get(0).getString("message"));

		// From another member it becomes a notification that opens that conversation
		posted = deliver(push("Message", "owner", "[\"2\"]", "id", "501", "showFrom", "1", "fromId", "3",
				"fromName", "Meena Iyer", "toId", "2", "message", "Hi Ravi"));
		// The tap opens the conversation named by the push's fromId, 3 here, and message-count
		// counts this one unread message.
		assertEquals(1, posted.size());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageDetailsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("3", tap.getStringExtra("friendId"));
		assertEquals("1", OyeSharedData.read("message-count", ""));
	}

	@Test
	public void theFirstUpdatesPageSyncsTheCountersAndOpeningAListResetsIt() throws Exception {
		ashaWrites("Ping");
		ashaWrites("Pong");
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// Setting message-sync-time to 0 makes the first updates page sync the counters.
		OyeSharedData.save("message-sync-time", "0");
		// Tapping the first community row opens its updates screen.
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 0);
		next(BrandUpdatesActivity.class);
		// The two messages written at the start make the synced count 2.
		waitFor(() -> OyeSharedData.read("message-count", "").equals("2"));
		open(MessagesActivity.class, null);
		waitFor(() -> OyeSharedData.read("message-count", "").equals("0"));
		// Opening the messages screen resets the count to 0 and moves the sync time away from 0.
		assertFalse(OyeSharedData.read("message-sync-time", "0").equals("0"));
	}
}
