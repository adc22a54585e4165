/*
 * Lists a team's members under a header row that takes position 0. The header uses slot 0 of the
 * data, so members are read from index 1 onward. Header and member rows are separate view types,
 * and the header cannot be clicked. Each member row carries a ViewTagInfo with the member's id,
 * email, phone, owner and status for later handlers.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Position 0 is the group header with its pending count; every later position shows the member at
 * the same index of mDataList.
 */
public class TeamMembersListAdaptor extends OyeFragmentListAdaptor {

	public TeamMembersListAdaptor(OyeFragmentList aFragment,
			int resourceId, ArrayList<JSONObject> dataList, OyeCommonViews commonViews) {
		super(aFragment, dataList, commonViews);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2; // SuperGroupHeaderView, MemberView
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and 1 a member, so a recycled convertView only comes back to a row
		// of its own kind.
		return position == 0 ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		// Fires when a row five from the end is shown past mLastViewed: with 20 entries, that is
		// position 15.
		if (position > mLastViewed && (position + 5) == getCount()) {
			super.onApproachingEnd(position);
		}
		if (position == 0) {
			rowView = mCommonViews.getSuperGroupHeaderView(convertView, OyeCommonViews.OCV_GROUP_TEAM_REQUESTS);
			rowView.setTag(new ViewTagInfo(0, null, null, null));
		} else {
			JSONObject theMember = mDataList.get(position);
			rowView = mCommonViews.getSuperMemberRowView(theMember, convertView);
			ViewTagInfo vti = new ViewTagInfo(position, theMember.optString("id"),
					theMember.optString("email"), theMember.optString("phone"));
			vti.mProfileId = theMember.optString("owner");
			vti.mMemberStatus = theMember.optString("status");
			rowView.setTag(vti);
			// Odd positions get the grey background, so position 1 is grey and position 2 is
			// plain.
			rowView.setBackgroundResource(position % 2 == 0 ? R.drawable.listitem_background
					: R.drawable.listitem_background_grey);
		}
		return rowView;
	}
}
