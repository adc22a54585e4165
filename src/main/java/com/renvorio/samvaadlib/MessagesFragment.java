/*
 * Loads the user's conversations from the server page by page and shows them as a list. The first
 * page shows a full-screen spinner and later pages a footer spinner; showing a row five from the
 * end asks for the next page. Answers append rows not already present, and the first page resets
 * the drawer counter with the server's time. Subclasses reuse the whole flow by overriding the
 * layout, link, command, list key, row view and counter reset.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's conversations, the latest message of each; a row opens the conversation.
 */
public class MessagesFragment extends OyeFragmentList {

	private LinearLayout mInitialLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		mInitialLoading = (LinearLayout) view.findViewById(R.id.id_progressbar_view);
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before the adapter is set, and starts invisible until a later page
		// is asked for.
		mListView.addFooterView(mListFooterLoadingView);
		mListFooterLoadingView.setVisibility(View.INVISIBLE);
		mListAdapter = new OyeFragmentListAdaptor(this, mDataList, mCommonViews) {
			@Override
			public int getCount() {
				return mDataList.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Pages ahead while the user scrolls: with 20 rows, drawing row 15 beyond
				// mLastViewed asks for more.
				if (position > mLastViewed && (position + 5) == getCount()) {
					super.onApproachingEnd(position);
				}
				return getRowView(position, convertView);
			}
		};
		mListView.setAdapter(mListAdapter);
		return view;
	}

	int getLayoutId() {
		return R.layout.activity_super_member;
	}

	String getLink() {
		// Null means no extra path: the request asks for all conversations.
		return null;
	}

	int getCommandId() {
		return OyeCmdHandler.CMD_SG_MESSAGES;
	}

	@Override
	String getDataListName() {
		return "messages";
	}

	View getRowView(int position, View convertView) {
		return mCommonViews.getMessageRowView(mDataList.get(position), convertView, OyeCommonViews.OCV_MESG_MESSAGE);
	}

	void resetCount(String time) {
		NotificationsSyncMgr.getInstance().resetMessagesCount(time);
	}

	@Override
	protected void loadData() {
		// The full-screen spinner shows only when the request actually went out and nothing is
		// listed yet.
		if (mCmdHandler.getJSONObject(getCommandId(), getLink(), this) && mDataList.isEmpty()) {
			mInitialLoading.setVisibility(View.VISIBLE);
		}
		super.loadData();
	}

	@Override
	public void cmdResponse(JSONObject response, String result) {
		// Both spinners are hidden on every answer, including ones handled by the parent.
		mInitialLoading.setVisibility(View.GONE);
		mListFooterLoadingView.setVisibility(View.INVISIBLE);
		// An answer carrying an action other than "none" is left to the parent class.
		if (!response.optString("action", "none").equals("none")) {
			super.cmdResponse(response, result);
		} else if (result.equals("1")) {
			try {
				JSONArray entries = response.getJSONArray(getDataListName());
				for (int i = 0; i < entries.length(); i++) {
					// Newer messages move the pages on: one already shown comes again
					if (!isShown(entries.getJSONObject(i).optString("id"))) {
						mDataList.add(entries.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				// A malformed page keeps the rows added so far but does not advance the page, so
				// the same page is asked for again.
				Log.e("MsF", "cmdResponse: " + e.getMessage());
				return;
			}
			// Only the first page carries the time up to which everything has been seen.
			if (mCmdHandler.getPagination() == 0) {
				resetCount(response.optString("time"));
			}
			mListAdapter.notifyDataSetChanged();
			// Advances the page only after a page was read without error.
			mCmdHandler.setNextPage();
		}
	}

	// Notifications have no id: each is new
	private boolean isShown(String id) {
		// A linear scan over all rows for each incoming entry.
		for (JSONObject row : mDataList) {
			if (id.length() > 0 && row.optString("id").equals(id)) return true;
		}
		return false;
	}

	@Override
	public void cmdResponseError(Integer responseCode) {
		mInitialLoading.setVisibility(View.GONE);
		super.cmdResponseError(responseCode);
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		super.onListItemClick(listview, view, position, id);
		// Guards the footer view, whose position equals the row count.
		if (position >= mDataList.size()) return;
		JSONObject theMessage = mDataList.get(position);
		// The other member is the sender when the row shows the sender
		onSendMessage(theMessage.optString("showFrom").equals("1")
				? theMessage.optString("fromId") : theMessage.optString("toId"));
	}

	@Override
	public void onDestroy() {
		// Releases the views, then the adapter, before the parent's cleanup.
		OyeUtils.unbindReferences(mActivity, getLayoutId());
		if (mListAdapter != null) {
			mListAdapter.onDestroy();
			mListAdapter = null;
		}
		super.onDestroy();
	}
}
