/*
 * Supplies rows for a list whose first two positions are a group header and a filter bar, and
 * whose later positions are member rows built from JSON objects in the shared data list. Each row
 * gets a ViewTagInfo tag, so click code can read the position, id, email, phone, owner and status
 * from the view. When the row five from the end is shown past the last viewed index, the
 * superclass is asked to fetch more.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuperMembersListAdaptor extends OyeFragmentListAdaptor {

	/**
	 * resourceId is accepted but neither stored nor passed to the superclass.
	 */
	public SuperMembersListAdaptor(OyeFragmentList aFragment,
			int resourceId, ArrayList<JSONObject> dataList, OyeCommonViews commonViews) {
		super(aFragment, dataList, commonViews);
	}
	
	@Override
    public int getCount() {
		return mDataList.size();
    }
	@Override
	public int getViewTypeCount() {
		return 3; // SuperGroupHeaderView, FilterView, MemberView
	}
	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to type 0, position 1 to type 1, and any later position, for example 5,
		// to type 2; every value must stay below getViewTypeCount so recycled views match their
		// row type.
		return position == 0 ? 0 : (position == 1 ? 1 : 2);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = null;
	    // With 25 items, only position 20 fires this, and only if 20 is beyond mLastViewed; the
	    // equality test means scrolling past that exact position without drawing it skips the
	    // trigger.
	    if(position > mLastViewed && (position+5)  == getCount()){
	    	super.onApproachingEnd(position);
	    }
		if(position == 0) {
			rowView = mCommonViews.getSuperGroupHeaderView(convertView, OyeCommonViews.OCV_GROUP_NORMAL);
			ViewTagInfo vti = new ViewTagInfo(0,null,null,null);
			rowView.setTag(vti);
		} else if(position == 1){
			rowView = mCommonViews.getFilterView(convertView);
			ViewTagInfo vti = new ViewTagInfo(1,null,null,null);
			rowView.setTag(vti);
		} else {
			// Positions 0 and 1 still occupy slots in mDataList, so a member's list position
			// equals its index there.
			JSONObject theMember = mDataList.get(position);
			rowView = mCommonViews.getSuperMemberRowView(theMember, convertView);
			String id = theMember.optString("id");
            String email = theMember.optString("email");
            String phone = theMember.optString("phone");
			ViewTagInfo vti = new ViewTagInfo(position, id, email, phone);
			vti.mProfileId = theMember.optString("owner");
			vti.mMemberStatus = theMember.optString("status");
			rowView.setTag(vti);
			// Even positions get the plain background and odd ones get grey, giving alternating
			// stripes.
			if(position%2==0) {
				rowView.setBackgroundResource(R.drawable.listitem_background);
			} else {
				rowView.setBackgroundResource(R.drawable.listitem_background_grey);
			}
		}
		return rowView;
	}

}
