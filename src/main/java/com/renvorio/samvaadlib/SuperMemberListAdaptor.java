/*
 * Draws the rows SuperMemberFragment puts in mDataList by fixed position, building each through
 * mCommonViews. Position 0 is the member header. Position 1 is the contact row, or the filter row
 * in wall-posts mode. Position 2 is an "Updates" label, or for wall posts an info or empty row.
 * Positions from 3 on are status updates. Only the status rows can be selected.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuperMemberListAdaptor extends OyeFragmentListAdaptor {

    /**
     * Used to inflate rows and passed on to the contact row view.
     */
    Context mContext;
    // wall posts mode
    boolean mWallPosts;

    /**
     * Set by the fragment before data arrives, so rows 1 and 2 switch to wall-post content.
     */
    public void showWallPosts(boolean showWallPosts) {
        mWallPosts = showWallPosts;
    }

    public SuperMemberListAdaptor(Context context, OyeFragmentList listActivity, int resource,
                              ArrayList<JSONObject> dataList, OyeCommonViews commonViews) {
        super(listActivity, dataList, commonViews);
        mContext = context;
    }

    /**
     * The count is the list size, placeholders included. The ListView's footer is not part of it.
     */
    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Rows are read from mDataList by position, as the fragment's click handler does, not through
     * getItem or getItemId.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    // 3 header rows and status rows. So, 4 view types
    @Override
    public int getViewTypeCount() {
        // Each fixed row gets its own type and all status rows share one, so a recycled view only
        // comes back to the same kind of row.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // defines 4 row types
        int viewType;

        // member header
        if (position == 0)
            viewType = 0;
            // contact option
        else if (position == 1)
            viewType = 1;
        else if (position == 2)
            viewType = 2;
            // normal status row
        else
            viewType = 3;

        return viewType;
    }

    /**
     * Calls onApproachingEnd when moving forward past mLastViewed to the row five before the end.
     * For example, with 23 rows this happens at position 18.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // enable scroll handling
        if ((position > mLastViewed) && (position + 5 == getCount()))
                super.onApproachingEnd(position);

        // show the member header
        if (position == 0) {
            // Index 0 always holds the member object, and the contact row reads it too.
            JSONObject item = mDataList.get(0);
            convertView = mCommonViews.getSuperMemberHeaderView(item, convertView);
            convertView.setTag(new ViewTagInfo(position, null, null));
        }
        // show the filter row for wall posts, otherwise the contact row
        else if (position == 1) {
            if (mWallPosts) {
                return mCommonViews.getFilterView(convertView);
            }
            else {
                JSONObject item = mDataList.get(0);
                convertView = mCommonViews.getSuperMemberContactRowView(item, mContext,
                        convertView);
                convertView.setTag(new ViewTagInfo(position, null, null));
            }
        }
        else if (position == 2) {
            if (mWallPosts) {
                // A size of 3 or less means only the header entries exist and there are no posts.
                // The info row is then inflated fresh each time instead of reusing convertView.
                if (mDataList.size() <= 3) {
                    LayoutInflater mInflater =
                            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(R.layout.row_info, null);
                    convertView.setTag(new ViewTagInfo(position, null, null));
                    TextView infoText = (TextView)convertView.findViewById(R.id.id_info);
                    infoText.setText("You have no Wall Posts!");
                    return convertView;
                }
                else {
                    return mCommonViews.getEmptyRowView(convertView);
                }
            }
            // convertView for type 2 can be reused, because only the text and background are set
            // here.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView footer = (TextView) convertView.findViewById(android.R.id.text1);
            footer.setText("Updates");

            convertView.setTag(new ViewTagInfo(position, null, null));
            convertView.setBackgroundResource(R.color.grey_e0);
        }
        // show regular status row
        else {
            JSONObject item = mDataList.get(position);
            convertView = mCommonViews.getStatusUpdateRowView(item, position, convertView, OyeCommonViews.OCV_STATUS_NORMAL);
        }

        return convertView;
    }

    // making only status rows selectable, not the header rows
    @Override
    public boolean isEnabled(int position) {
        // Positions 0 to 2 are header rows and cannot be clicked.
        if (position < 3)
            return false;
        else
            return true;
    }

}
