/*
 * Adapts the shared mDataList for the status updates list. Position 0 is drawn as the group
 * header, position 1 as the filter view, and every later position as a status row built by
 * mCommonViews. Scrolling near the end triggers the base class to load more.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

public class StatusUpdatesListAdaptor extends OyeFragmentListAdaptor {
	StatusUpdatesFragment mFragment = null;

	public StatusUpdatesListAdaptor(StatusUpdatesFragment frag,
			int listRowViewId, ArrayList<JSONObject> dataList,
			OyeCommonViews commonViews) {
		super(frag, dataList, commonViews);
		mFragment = frag;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Items and ids are not exposed; the fragment reads mDataList directly by position.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0L;
	}

	@Override
	public int getViewTypeCount() {
		return 3; // SG header, filter and status update rows
	}

	@Override
	public int getItemViewType(int position) {
		// The view type follows the position: 0 for the header, 1 for the filter, 2 for each
		// update row.
		if (position == 0) {
			return 0;
		} // First position.. SG Header
		if (position == 1) {
			return 1;
		} // Second position.. Filter
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only positions past mLastViewed, and exactly 5 from the end, trigger a load. For
		// example, with 25 rows, reaching position 20 calls onApproachingEnd once.
		if (position > mLastViewed) {
			if (position + 5 == getCount()) { // Trigger before end of the list
												// is reached
				super.onApproachingEnd(position);
			}
		}
		if (position == 0) { // SG Header View
			convertView = mCommonViews.getSuperGroupHeaderView(convertView,
					OyeCommonViews.OCV_STATUS_NORMAL);
			convertView.setTag(new ViewTagInfo(0, null, null));
		} else if (position == 1) { // Filter View
			convertView = mCommonViews.getFilterView(convertView);
			convertView.setTag(new ViewTagInfo(1, null, null));
		} else {
			JSONObject theUpdate = mDataList.get(position);
			convertView = mCommonViews.getStatusUpdateRowView(theUpdate,
					position, convertView, "normal");
		}
		return convertView;
	}

	@Override
	public void onDestroy() {
		mFragment = null;
		super.onDestroy();
	}

}
