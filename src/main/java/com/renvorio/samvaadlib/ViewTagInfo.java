/*
 * Holds per-row data attached as a View tag, so click and bind code can recover a row's position,
 * id, contact fields or member JSON from the view. Each constructor fills a different subset, and
 * fields it does not set stay null or false. Post rows can also keep their child views in a
 * StatusUpdateRowViewHolder that is created on first request.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class ViewTagInfo{
	
	public String mItemId;
	public String mEmail;
	public String mPhone;
	public String mProfileId;
	public String mMemberStatus;
	public Button mMainLikeBtn;
	public int mPosition;
	public JSONObject mMember;
	public boolean mForceRefresh;
	public StatusUpdateRowViewHolder mPostHolder;
	public String mType;
	public ImageView imageView;
	
	ViewTagInfo(){
	}
	/**
	 * Created on first call; later calls return the same holder unless setPostHolder replaces it.
	 */
	StatusUpdateRowViewHolder getPostHolder(){
		if(mPostHolder == null)
			mPostHolder = new StatusUpdateRowViewHolder();
		return mPostHolder;
	}
	void setPostHolder(StatusUpdateRowViewHolder holder) {
		mPostHolder = holder;
	}
	
	/**
	 * For rows backed by a whole JSON object; email and phone stay null.
	 */
	ViewTagInfo(int position, String myId,JSONObject user){
		mPosition = position;
		mItemId = myId;
		mMember = user;
		mForceRefresh = false;
	}
	
	/**
	 * Used by SuperMembersListAdaptor. Header rows pass null for all three strings, and mMember
	 * stays null here.
	 */
	ViewTagInfo(int position, String myId, String email, String phone){
		mPosition = position;
		mItemId = myId;
		mEmail = email;
		mPhone = phone;
		mForceRefresh = false;
	}
	
	/**
	 * As an inner class, each holder keeps a reference to its ViewTagInfo. Callers assign the view
	 * fields, and both methods need bannerPhoto and postInfoLL set first.
	 */
	class StatusUpdateRowViewHolder {
        
		public TextView linkTitle;
        public TextView linkDescription;
        public NetworkImageView userImage;
        public NetworkImageView bannerPhoto;
        public NetworkImageView postPhoto;
        public NetworkImageView linkPhoto;
        public Button btnLike;
        public Button btnLike1;
        public Button btnLike2;
        public Button btnComment;
        public Button btnComment1;
        public Button btnComment2;
        public Button btnPromote;
        public Button btnPromote1;
        public Button btnPromote2;
        public TextView comments;
        public TextView date;
        public TextView likes;
        public TextView postedBy;
        public TextView post;
        public TextView rank;
        public TextView region;
        public TextView shares;
        public LinearLayout postInfoLL;
        public LinearLayout linkLL;
        public LinearLayout rankView;
        public ImageView playIcon;
        public TextView showLikes;
        public TextView linkSource;
		/**
		 * Banner mode shows the banner photo and hides the post info panel.
		 */
		public void setBannerPhotoView(View rowView) {
			bannerPhoto.setVisibility(View.VISIBLE);
			postInfoLL.setVisibility(View.GONE);
		}
		public void setStatusInfoView(View rowView) {
			// Clearing the image before hiding it keeps a recycled row from showing an earlier
			// banner when it switches back.
			bannerPhoto.setImageResource(0);
			bannerPhoto.setVisibility(View.GONE);
			postInfoLL.setVisibility(View.VISIBLE);
		}
	 }
}
