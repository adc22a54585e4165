/*
 * Draws the status details list from the list the fragment fills: position 0 is the post, position
 * 1 is a header row, and every later position is a comment. The post and comment rows are built by
 * OyeCommonViews, while the header is a plain text row whose text depends on whether any comments
 * follow.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StatusDetailsListAdaptor extends OyeFragmentListAdaptor {

    private Context mContext;
    public StatusDetailsListAdaptor(OyeFragmentList fragment, Context context, int resource, ArrayList<JSONObject> list,
                                      OyeCommonViews commonViews) {
        super(fragment, list, commonViews);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Three view types, matching getItemViewType, so recycled views are handed back only for rows
     * of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0) ? 0 : (position==1) ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Asks the base class for more comments when the row five before the end is drawn, such as
        // row 15 of 20.
        if ((position > mLastViewed) && (position + 5 == getCount())) {
            super.onApproachingEnd(position);
        }

        if (position == 0) {
            JSONObject theUpdate = mDataList.get(0);
            v = mCommonViews.getStatusUpdateRowView(theUpdate, position, v, OyeCommonViews.OCV_STATUS_DETAILS);
        }
        else if (position == 1) {
            // The header view is inflated only when none is recycled; a recycled view here is a
            // previous header.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView theText = (TextView) v.findViewById(android.R.id.text1);

            // Two or fewer entries means only the post and the placeholder, so there are no
            // comments.
            if( mDataList.size() <= 2 ) {
                theText.setText("No Comments");
            }
            else {
                theText.setText("Comments");
            }
            v.setTag(new ViewTagInfo(1, null, null));
            v.setBackgroundResource(R.color.grey_e0);
        }
        else {
            JSONObject theComment = mDataList.get(position);

            v = mCommonViews.getStatusCommentRowView(theComment, position, v);
            String statusId = theComment.optString("id");
            // Comment rows are tagged with their position, the comment's "id" and the comment
            // itself.
            v.setTag(new ViewTagInfo(position, statusId, theComment));
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean retValue = true;

        // The post and header rows cannot be clicked; comment rows follow the base class.
        if( position <= 1 ) {
            retValue = false;
        }
        else {
            retValue = super.isEnabled(position);
        }

        return retValue;
    }
}
