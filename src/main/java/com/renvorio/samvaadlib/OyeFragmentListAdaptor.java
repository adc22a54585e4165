/*
 * Base list adapter over a list of JSON rows owned by an OyeFragmentList. getItem and getItemId
 * return null and 0, so subclasses read mDataList directly. onApproachingEnd asks the fragment for
 * more data.
 */
package com.renvorio.samvaadlib;

import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

abstract public class OyeFragmentListAdaptor extends BaseAdapter {

	protected OyeFragmentList mFragment;
	protected OyeCommonViews mCommonViews;
	protected ArrayList<JSONObject> mDataList;
	protected int mLastViewed;

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	protected OyeFragmentListAdaptor(OyeFragmentList fragment, ArrayList<JSONObject> dataList, OyeCommonViews commonViews) {
		mFragment = fragment;
		mDataList = dataList;
		mCommonViews = commonViews;
	}
	
	protected void onReload() {
		mLastViewed = 0;
	}
	
	protected void onApproachingEnd(int lastViewedPosition) {

		mLastViewed = lastViewedPosition;
		mFragment.onLoadMoreData();
		
	}
	
	
	public void onDestroy() {
		mFragment = null;
		
		if(mDataList != null) {
			// The list is the same object the constructor received, so this also empties it for
			// the caller.
			mDataList.clear();
		}
		mDataList = null;
		mCommonViews = null;
	}
}
