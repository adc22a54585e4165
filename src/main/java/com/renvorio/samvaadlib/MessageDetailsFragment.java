/*
 * Extends the message list to show one conversation, with a text box for replies. The member comes
 * from the host activity's intent, so a new intent can switch conversations: the draft of the
 * current one is stored first. Sending puts a row at the top at once, and the answer to that send
 * then updates the same row. Pushes from this member are added live, and drafts are saved on stop
 * and restored on start.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The conversation with one member (extra "friendId", the member's user id), newest first: reads
 * it page by page and sends new messages, which show sending, then sent or failed.
 */
public class MessageDetailsFragment extends MessagesFragment {

	/**
	 * Empty means no conversation chosen yet; a later switch treats that as the first
	 * conversation.
	 */
	private String mFriendId = "";
	private EditText mMessageText;
	/**
	 * Only the latest send's handler is kept here and released in onDestroy.
	 */
	private OyeCmdHandler mSendCmdHandler;
	/**
	 * Time of the last accepted send tap, on the elapsedRealtime clock, which clock changes do not
	 * move.
	 */
	private long mLastClickTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mMessageText = (EditText) view.findViewById(R.id.message_editText);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onNewIntentOrCreate();
	}

	@Override
	protected void onNewIntentOrCreate() {
		String friendId = mActivity.getIntent().getStringExtra("friendId");
		// A missing extra, or the same member again, keeps the current conversation and its typed
		// text.
		if (friendId == null || friendId.equals(mFriendId)) {
			return;
		}
		// Runs while mFriendId still names the old member, so the draft is filed under the right
		// conversation.
		saveDraft();
		boolean firstFriend = mFriendId.length() == 0;
		mFriendId = friendId;
		mMessageText.setText(UserDynamicData.pullInputText(UserDynamicData.InputTextType_MESSAGE, mFriendId));
		// The first conversation loads from onStart
		if (!firstFriend) {
			onReload(true);
		}
	}

	/**
	 * Only non-blank text is stored; the draft is trimmed first.
	 */
	private void saveDraft() {
		String text = mMessageText.getText().toString().trim();
		if (mFriendId.length() > 0 && text.length() > 0) {
			UserDynamicData.pushInputText(UserDynamicData.InputTextType_MESSAGE, mFriendId, text);
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.fragment_message_details;
	}

	@Override
	String getLink() {
		// Adds the member to the request path: member id 42 gives "/friend/42".
		return "/friend/" + mFriendId;
	}

	@Override
	View getRowView(int position, View convertView) {
		return mCommonViews.getConversationRowView(mDataList.get(position), convertView);
	}

	@Override
	void resetCount(String time) {
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
	}

	public boolean processOptionsItemHomeSelected() {
		OyeUtils.hideKeyBoard(mActivity);
		return false;
	}

	public void actionPostMessage(View view) {
		// A second tap within 3 seconds is dropped
		long currentTime = SystemClock.elapsedRealtime();
		// The window starts before the empty-text check, so even a rejected tap blocks sends for 3
		// seconds.
		if (currentTime - mLastClickTime < 3000) {
			return;
		}
		mLastClickTime = currentTime;

		String text = mMessageText.getText().toString().trim();
		if (text.length() < 1) {
			showToast("Type a message first");
			return;
		}
		final JSONObject row = new JSONObject();
		try {
			// showFrom "0" marks the row as sent by me; the list's click logic then reads its
			// toId.
			row.put("showFrom", "0");
			row.put("toId", mFriendId);
			row.put("message", text);
			row.put("status", "sending");
		} catch (JSONException e) {
			return;
		}
		// Index 0 because the list is newest first.
		mDataList.add(0, row);
		mListAdapter.notifyDataSetChanged();
		mMessageText.setText("");

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("timeTag", String.valueOf(System.currentTimeMillis())));
		params.add(new BasicNameValuePair("toId", mFriendId));
		params.add(new BasicNameValuePair("message", text));
		// Each send has its own handler, which hands the answer to its own row
		mSendCmdHandler = new OyeCmdHandler(mActivity);
		mSendCmdHandler.setDefaultMessage("Message could not be sent");
		OyeCmdResponseHandler handler = new OyeCmdResponseHandler() {
			@Override
			public void cmdResponse(JSONObject response, String result) {
				// The handler closes over the row, so each answer fills in the very row that its
				// own send put in the list.
				JSONObject sent = response.optJSONObject("message");
				try {
					if (result.equals("1") && sent != null) {
						for (String key : new String[] { "id", "fromId", "fromName", "fromPicURL", "toName", "toPicURL", "date" }) {
							row.put(key, sent.optString(key));
						}
						row.put("status", "sent");
						AppData.setDataChanged(true);
					} else {
						row.put("status", "failed");
					}
				} catch (JSONException e) {
					return;
				}
				// The adapter is nulled in onDestroy, so an answer arriving after the screen is
				// gone changes only the row.
				if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
			}

			@Override
			public void cmdResponseError(Integer responseCode) {
				// Any failed request is treated as a refused answer, so the row turns "failed".
				cmdResponse(new JSONObject(), "0");
			}
		};
		// Nothing is sent without a network
		if (!mSendCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_NEWMESSAGE, null, params, handler)) {
			// Fails the row at once through the same path as a server error.
			handler.cmdResponseError(0);
		}
	}

	// A pushed message from this member joins the conversation and goes no further
	public boolean processBroadcastReceive(Context context, Intent intent) {
		// True tells the caller the push was shown here; messages from anyone else return false.
		GcmNotifyObject pnObject = new GcmNotifyObject(intent.getExtras());
		if (pnObject.isMessage() && pnObject.getMessage().fromId.equals(mFriendId)) {
			mDataList.add(0, pnObject.getMessage().getJSONMessage());
			mListAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	public void onStop() {
		saveDraft();
		// Clearing the box lets onStart pull the stored draft back, because it only fills an empty
		// box.
		mMessageText.setText("");
		super.onStop();
	}

	@Override
	public void onStart() {
		// Runs before super.onStart so the draft is in the box before the list loads.
		if (mMessageText.length() == 0 && mFriendId.length() > 0) {
			mMessageText.setText(UserDynamicData.pullInputText(UserDynamicData.InputTextType_MESSAGE, mFriendId));
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		if (mSendCmdHandler != null) {
			mSendCmdHandler.onDestroy();
			mSendCmdHandler = null;
		}
		super.onDestroy();
	}
}
