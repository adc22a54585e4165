/*
 * Builds the rows of a member list for StatusDetailsActivity from JSON objects, using one row
 * layout for every entry. Each row shows the member's name, photo and a pending marker, and which
 * fields it uses depends on the entry's "type". When the row five before the end is drawn, the
 * adapter asks the activity for more data and records that position, so the same row does not ask
 * again.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adaptor for covering the list/grid of Members.
 */

public class StatusDetailsLikesListAdaptor extends BaseAdapter implements ListAdapter {

        /**
         * Position of the last row that triggered a load; only rows beyond it can trigger another.
         */
        protected int mLastViewed;
        protected StatusDetailsActivity mActivity;
        protected ArrayList<JSONObject> mDataList;
        protected OyeCmdHandler mCmdHandler;

        public StatusDetailsLikesListAdaptor(StatusDetailsActivity activity,
                        ArrayList<JSONObject> list, OyeCmdHandler cmdHandler){
                super();
                mCmdHandler = cmdHandler;
                mActivity = activity;
                mDataList = list;
        }

        /**
         * With 30 rows, drawing row 25 calls onLoadMoreData and stores 25; after the list grows to
         * 50, row 45 triggers the next load.
         */
        protected void onApproachingEnd(int position) {
                mLastViewed = position;
                mActivity.onLoadMoreData();
        }

       //-------------------------------------------
       // List Adapter API.
       //-------------------------------------------

        @Override
        public int getCount() {
                return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
                // getItem and getItemId return no data; rows are read from mDataList by position.
                return null;
        }

        @Override
        public long getItemId(int position) {
                return 0;
        }

        @Override
        public int getViewTypeCount() {
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
              View v;

              // Triggers only on the row exactly five before the end, and only once per list
              // length, because mLastViewed then equals that row.
              if ((position > mLastViewed) && (position + 5 == getCount()) ) {
                      this.onApproachingEnd(position);
              }

              LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              // A new row is inflated on every call, and convertView is not reused.
              v = vi.inflate(R.layout.status_like_row, null);

              JSONObject theMember = mDataList.get(position);

              v = getStatusLikeRowView(theMember, v);

              // Even rows get the plain background and odd rows the grey one.
              if( position%2 == 0) {
                      v.setBackgroundResource(R.drawable.listitem_background);
              }
              else {
                      v.setBackgroundResource(R.drawable.listitem_background_grey);
              }

              return v;
        }
        public View getStatusLikeRowView(JSONObject theMember, View convertView) {
                TextView nameView;
                TextView statusView;
                TextView headlineView;
                String photoURL;

                nameView = (TextView) convertView.findViewById(R.id.id_name);
                if(nameView == null) {
                        Log.d("SDLLA", "nameView is null");
                }
                statusView = (TextView) convertView.findViewById(R.id.id_status);
                headlineView = (TextView) convertView.findViewById(R.id.id_headline);

                // Entries of type "profile" use "avatar_photo" and leave the headline unset; other
                // entries show headline and location on two lines and use "picURL".
                if( theMember.optString("type").equals("profile") ) {
                        String memberName = theMember.optString("name");
                        nameView.setText(memberName);
                        photoURL = theMember.optString("avatar_photo");
                }
                else {
                        String memberName = theMember.optString("name");
                        nameView.setText(memberName);
                        headlineView.setText(theMember.optString("headline") + "\n" + theMember.optString("location"));
                        photoURL = theMember.optString("picURL");
                }

                // Only the exact status "Pending" shows the marker; any other value hides it.
                if( theMember.optString("status").equals("Pending") ) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText("- Pending");
                }
                else {
                        statusView.setVisibility(View.GONE);
                }

                NetworkImageView userImageView = (NetworkImageView) convertView.findViewById(R.id.member_img);
                userImageView.setDefaultImageResId(R.drawable.loading_square);
                userImageView.setErrorImageResId(R.drawable.no_photo);
                // The image is requested only for URLs longer than 10 characters; shorter or empty
                // values leave the default and error images set above.
                if( photoURL.length() > 10 ) {
                        mCmdHandler.loadImage(photoURL, userImageView);
                }

                return convertView;

        }
}
