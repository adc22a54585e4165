/*
 * Shows a list of community JSON objects, one row each; the shared OyeCommonViews helper builds
 * and recycles each row view.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row per community, row i showing mDataList.get(i).
 */
public class SuperGroupsListAdaptor extends OyeFragmentListAdaptor {

	/**
	 * resourceId is not passed on; the base class only gets the fragment, the list and the view
	 * helper.
	 */
	public SuperGroupsListAdaptor(OyeFragmentList aFragment,
			int resourceId, ArrayList<JSONObject> dataList, OyeCommonViews commonViews) {
		super(aFragment, dataList, commonViews);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mCommonViews.getSuperGroupRowView(mDataList.get(position), convertView);
	}
}
