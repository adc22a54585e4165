/*
 * Builds the list rows, headers and filter bar for several list fragments, filling each view from
 * a JSON object or from the active community in AppData. Row methods inflate a layout when no
 * recycled view is passed, set texts and visibilities, and hand every remote image to
 * mCmdHandler.loadImage. The state and rank filters form one loop: updateFilters reads saved
 * spinner indices from OyeSharedData under keys built from the fragment id, getFilterView shows
 * them in spinners with this object as listener, and onItemSelected saves new choices under the
 * same keys and asks the fragment to reload. onDestroy drops the shared references, so it must
 * come last.
 */
package com.renvorio.samvaadlib;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single selection listener for every spinner that getFilterView creates, so
 * onItemSelected has to work out which filter changed from the spinner's view id together with the
 * fragment id.
 */
public class OyeCommonViews implements AdapterView.OnItemSelectedListener {

	/**
	 * Used to inflate every layout, build the spinner adapters, start activities from click
	 * handlers and show toasts; set to null by onDestroy.
	 */
	private Context mContext;
	/**
	 * Does all remote image loading for these rows through loadImage(url, view).
	 */
	private OyeCmdHandler mCmdHandler;
	/**
	 * Supplies the fragment id that keys the saved filter indices and picks the filter layout, and
	 * receives onReload(true) when a filter changes; updateFilters throws if it is null.
	 */
	private OyeFragmentList mFragment;

    /**
     * Items for the state spinner and the rank spinner; their sizes bound the saved indices that
     * updateFilters accepts.
     */
    private List<String> mStates;
    private List<String> mMemberRanks;
    /**
     * Text of the last chosen state and rank, set only in onItemSelected and also saved to
     * OyeSharedData; null until a selection is handled.
     */
    private String mState;
    private String mRank;
    
    /**
     * Spinner positions currently in effect, used as the initial spinner selection and compared
     * with each new selection so that a re-reported position does not trigger a reload.
     */
    private int mStateIndex;
    private int mRankIndex;

    /**
     * Elapsed-realtime milliseconds of the last handled spinner selection; onItemSelected ignores
     * any selection that arrives within 800 ms of it.
     */
    private long mLastSpinnerClickTime = 0;
    
	/**
	 * viewType values for getStatusUpdateRowView, which compares them with ==, so callers must
	 * pass these constants and not equal strings built at run time.
	 */
	public static final String OCV_STATUS_NORMAL    = "normal";
	public static final String OCV_STATUS_DETAILS   = "detailed";
	/**
	 * viewType values for getSuperGroupHeaderView; the requests value makes the pending count
	 * appear even when the community reports none.
	 */
	public static final String OCV_GROUP_TEAM_REQUESTS   = "requests";
	public static final String OCV_GROUP_NORMAL          = "normal";
    /**
     * viewType values for getMessageRowView, again compared by reference with ==.
     */
    public static final String OCV_MESG_CONVERSATION     = "conversation";
    public static final String OCV_MESG_MESSAGE     = "message";   

    /**
     * Needs a non-null fragment, because updateFilters runs here and throws without one.
     */
    public OyeCommonViews(OyeCmdHandler cmdHandler, Context context, OyeFragmentList fragment) {
		mContext = context;
		mCmdHandler = cmdHandler;
		mFragment = fragment;
        
        // The lists are loaded before updateFilters because its range checks use their sizes.
        mStates = AppData.getNewStateList();
        mMemberRanks = AppData.getNewMemberTypeList();
        
        updateFilters();        
	}

    /*
     * Set appropriate state for each Fragment
     */
    void updateFilters() {
        
        // Without a fragment there is no id to build the preference keys from, so this fails at
        // once instead of reading unrelated keys.
        if (mFragment == null) {
            Log.e("OCV", "Fragment pointer is null");
            throw new NullPointerException();
        }
        // The keys are the fragment id followed by a suffix, the same keys onItemSelected writes;
        // for fragment id wallposts the rank index is read from wallposts_rank_index.
        String fragmentId = mFragment.getFragmentId();
		Log.d("OCV", "FragmentId: " + mFragment.getFragmentId());
        /*
         * Read the saved index and set it temporarily to 0 if it doesn't
         * fall in the range.
         */
        mStateIndex = OyeSharedData.readInt(fragmentId + "_state_index", 0);
        // An out-of-range saved index falls back to the first item, so a saved 12 with a ten-item
        // list becomes 0; the stored value itself is only replaced on the next selection.
        if (mStateIndex < 0 || mStateIndex >= mStates.size()) {
            mStateIndex = 0;
        }
        mRankIndex = OyeSharedData.readInt(fragmentId + "_rank_index", 0);
        if (mRankIndex < 0 || mRankIndex >= mMemberRanks.size()) {
            mRankIndex = 0;
        }
        Log.d("OCV", "OyeCommonViews - SI=" + mStateIndex);
    }
    
	/**
	 * Fills the community header from AppData.getActiveCommunity; when there is no active
	 * community the inflated or recycled view is returned with its texts untouched.
	 */
	public View getSuperGroupHeaderView(View convertView, String viewType)
	{
		String theGMP;
		String gmpPictureURL;
		
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listtop_type_a, null);
		}
		
	    AppData.SuperGroupInfo superGroup = AppData.getActiveCommunity();
	    
	    if (superGroup != null) {
	    	gmpPictureURL = superGroup.photoURL;
	    	theGMP = "Members: " + superGroup.memberCount;
	    	// The pending suffix is added whenever viewType equals the requests value or a pending
	    	// count exists; with memberCount 42, no pendingCount and viewType requests the line
	    	// reads Members: 42 (0 pending).
	    	if (viewType.equals(OCV_GROUP_TEAM_REQUESTS) || superGroup.pendingCount != null) {
	    		String theCount = "0";	    		
	    		if (superGroup.pendingCount != null) {
	    			theCount = superGroup.pendingCount;	    			
	    		}
	    		theGMP += " (" + theCount + " pending" + ")"; 
	    	}

	    	TextView nameText = (TextView) convertView.findViewById(R.id.lta_title);
	    	TextView headlineText = (TextView) convertView.findViewById(R.id.lta_text_a);
	    	TextView GMPText = (TextView) convertView.findViewById(R.id.lta_text_b);
	    	
	    	nameText.setText(superGroup.name);
	    	headlineText.setText(superGroup.headline);
	    	GMPText.setText(theGMP);
	    	    	    
	    	// Get the NetworkImageView that will display the image.
            NetworkImageView postPhotoView = (NetworkImageView) convertView.findViewById(R.id.lta_img);
            
			// Only a URL longer than ten characters is loaded; anything shorter, including an
			// empty string, hides the image view entirely.
			if (gmpPictureURL.length() > 10) {
		        postPhotoView.setVisibility(View.VISIBLE);		        
		        mCmdHandler.loadImage(gmpPictureURL, postPhotoView);
			} else {
				postPhotoView.setVisibility(View.GONE);				
			}
			convertView.setClickable(false);
	    }

		return convertView;
	}

	/**
	 * Fills the member header from the member JSON; optString yields an empty string for a missing
	 * key, so absent fields show as blank text rather than failing.
	 */
	public View getSuperMemberHeaderView(JSONObject theMember, View convertView) 
	{
		String userImageURL = "";
		
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listtop_type_a, null);
		}
		
		TextView nameText = (TextView) convertView.findViewById(R.id.lta_title);
		TextView headlineText = (TextView) convertView.findViewById(R.id.lta_text_a);
		TextView locationText = (TextView) convertView.findViewById(R.id.lta_text_b);
		ImageView blockedImage = (ImageView) convertView.findViewById(R.id.lta_img_blocked);
		
		// The blocked marker shows only for the exact status Blocked and is hidden otherwise,
		// which also resets it on a recycled view.
		if (theMember.optString("status").equals("Blocked")) {
			blockedImage.setVisibility(View.VISIBLE);
		} else {
			blockedImage.setVisibility(View.GONE);			
		}
		
		nameText.setText(theMember.optString("name"));
		headlineText.setText(theMember.optString("headline"));
		locationText.setText(theMember.optString("location"));
		
		// photoURL is preferred over picURL; when neither key exists loadImage is called with an
		// empty URL.
		if (theMember.has("photoURL")) {
			userImageURL = theMember.optString("photoURL");
		} else if (theMember.has("picURL")) {
			userImageURL = theMember.optString("picURL");
		}
				
		NetworkImageView userImageView = (NetworkImageView) convertView.findViewById(R.id.lta_img);		
		mCmdHandler.loadImage(userImageURL, userImageView);

		return convertView;
	}

	
	/*
	 * Super Groups listview row display
	 */
	
    private static class SuperGroupRowViewHolder {
        public TextView name;
        public TextView category;
        public TextView headline;
        public NetworkImageView image;
        public View statusIndicator;
    }
	
	/**
	 * Binds one community row; a new row gets a fresh holder, while a recycled row reuses the
	 * holder kept in its tag.
	 */
	public View getSuperGroupRowView(JSONObject theGroup, View convertView) 
	{
		String userImageURL;
		SuperGroupRowViewHolder holder;
		View row;
		
		if (convertView == null) {
			row = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.super_group_row, null);
			
			holder = new SuperGroupRowViewHolder();
			holder.name = (TextView) row.findViewById(R.id.group_name);
			holder.category = (TextView) row.findViewById(R.id.group_category);
			holder.headline = (TextView) row.findViewById(R.id.group_headline);
			holder.image = (NetworkImageView) row.findViewById(R.id.group_img);
			holder.statusIndicator = row.findViewById(R.id.group_status);

			row.setTag(holder);
		} else {
			row = convertView;
			holder = (SuperGroupRowViewHolder)row.getTag();
            // The indicator is cleared first because the status chain below sets a background only
            // for four known statuses, and any other status would otherwise keep the colour from
            // the row's previous use.
            holder.statusIndicator.setBackgroundResource(0);        
		}
		
		holder.name.setText(theGroup.optString("name"));
		holder.category.setText(theGroup.optString("category"));
		holder.headline.setText(theGroup.optString("headline"));
		// The error image is set on each bind so a failed load shows the no-photo drawable.
		holder.image.setErrorImageResId(R.drawable.no_photo);

		if (theGroup.has("picURL")) {
			userImageURL = theGroup.optString("picURL");			
			mCmdHandler.loadImage(userImageURL, holder.image);
		} else {
			// Without picURL the image URL is set to null, which clears the picture left over from
			// the row's previous use.
			holder.image.setImageUrl(null, null);
		}				
		
		// Active maps to green, Pending to yellow, Left to orange and Blocked to red; any other
		// status leaves the indicator cleared.
		String status = theGroup.optString("status"); 
		if (status.equals("Active")) {
			holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_green);            
		} else if (status.equals("Pending")) { 
			holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_yellow);            
		} else if (status.equals("Left")) { 
			holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_orange);            
		} else if (status.equals("Blocked")) { 
			holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_red);            
		}

		return row;
	}

	
	/*
	 * Super Members List row display
	 */
	public View getSuperMemberRowView(JSONObject theMember, View convertView) 
	{
		String userImageURL;
		
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.super_member_row, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.member_name);
		TextView pendingText = (TextView) convertView.findViewById(R.id.member_status);
		TextView headlineText = (TextView) convertView.findViewById(R.id.member_headline);
		TextView locationText = (TextView) convertView.findViewById(R.id.member_info);
		String theLocation;
		
		nameText.setText(theMember.optString("name"));
		// The headline view is hidden and the headline is shown instead above the location in the
		// info view, joined by a line break, so headline Engineer and location Pune appear as two
		// lines.
		headlineText.setVisibility(ViewGroup.GONE); 
		theLocation = theMember.optString("headline") + "\n" + theMember.optString("location");
		locationText.setText(theLocation);
		
		// Only the exact status Pending shows the label; every other status hides it, so a
		// recycled row loses it.
		if (theMember.optString("status").equals("Pending")) {
			pendingText.setVisibility(ViewGroup.VISIBLE);
			pendingText.setText("- Pending");
		} else {
			pendingText.setVisibility(ViewGroup.GONE);
		}

		NetworkImageView userImageView = (NetworkImageView) convertView.findViewById(R.id.member_img);
		// picURL is loaded as is; a missing key passes an empty string to loadImage.
		userImageURL = theMember.optString("picURL");
		mCmdHandler.loadImage(userImageURL, userImageView);

		return convertView;
	}

	
	/* 
	 * Show row for either Conversation or Message Conversations 
	 */
	public View getMessageRowView(JSONObject theMessage, View convertView, String viewType) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.message_row, null);
		}       
        TextView			  viewShow;
        TextView              viewHide;

        // Message mode shows the message view, and conversation mode the conversation view. The
        // other view is always hidden and this one shown, so a recycled row can switch modes.
        if (viewType == OCV_MESG_MESSAGE ) {
            viewShow = (TextView) convertView.findViewById(R.id.id_message);
            viewHide = (TextView) convertView.findViewById(R.id.id_conversation);
        } else {
            viewShow = (TextView) convertView.findViewById(R.id.id_conversation);
            viewHide = (TextView) convertView.findViewById(R.id.id_message);            
        }
        viewHide.setVisibility(ViewGroup.GONE);
        viewShow.setVisibility(ViewGroup.VISIBLE);
		TextView              fromView = (TextView) convertView.findViewById(R.id.id_from);
		TextView              dateView = (TextView) convertView.findViewById(R.id.id_date);
		ImageView             iconView = (ImageView) convertView.findViewById(R.id.id_icon);
		LinearLayout		  lv = (LinearLayout)convertView.findViewById(R.id.id_mesg_status);
		
		// Status sending, sent and failed each pick an indicator drawable and show the status bar;
		// an empty or any other status hides the bar.
		String status = theMessage.optString("status", "");
		
		if (status.length() > 0) {
			View v = convertView.findViewById(R.id.id_mesg_status_view);
						
			lv.setVisibility(ViewGroup.VISIBLE);
			if (status.equals("sending")) {
			    v.setBackgroundResource(R.drawable.oic_mesg_sending);
			} else if (status.equals("sent")) {
			    v.setBackgroundResource(R.drawable.oic_mesg_sent);
			} else if (status.equals("failed")) {
			    v.setBackgroundResource(R.drawable.oic_mesg_failed);
			} else {
			    lv.setVisibility(ViewGroup.GONE);			    
			}
		} else {
		    lv.setVisibility(ViewGroup.GONE);
		}
		
		// showFrom of "1" means the row shows the sender, with fromName as the name and the icon
		// hidden; any other value shows toName with the icon visible.
		String showFrom = theMessage.optString("showFrom");
		
		viewShow.setText(theMessage.optString("message"));
		// Links are detected only in conversation mode, again comparing viewType by reference.
		if (viewType == OCV_MESG_CONVERSATION ) {
			Linkify.addLinks(viewShow, Linkify.ALL);
		}
		if (showFrom.equals("1")) {
			fromView.setText(theMessage.optString("fromName"));
			iconView.setVisibility(ViewGroup.GONE);
		} else {
			iconView.setVisibility(ViewGroup.VISIBLE);
			fromView.setText(theMessage.optString("toName"));
		}
        dateView.setText(theMessage.optString("date"));

        NetworkImageView senderImageView = (NetworkImageView) convertView.findViewById(R.id.id_img);
        // Placeholder and error drawables are set on every bind because a recycled view may come
        // from any earlier row.
        senderImageView.setDefaultImageResId(R.drawable.loading_square);
        senderImageView.setErrorImageResId(R.drawable.no_photo);
		// The sender picture is used only when showFrom is "1" and fromPicURL exists; otherwise
		// toPicURL is tried, so a sender row without fromPicURL still shows the recipient's
		// picture, and with neither key no load is started.
		if (showFrom.equals("1") && theMessage.has("fromPicURL")) {
			String userImageURL = theMessage.optString("fromPicURL");						 
			mCmdHandler.loadImage(userImageURL, senderImageView);
		} else if (theMessage.has("toPicURL")) {
			String userImageURL = theMessage.optString("toPicURL");
			mCmdHandler.loadImage(userImageURL, senderImageView);
		}

		return convertView;
	}
	
    /*
     * Show row for one dialogue in a list of dialogues 
     */
    public View getConversationRowView(JSONObject theMessage, View convertView) {
        
        // Fills one conversation row; unlike getMessageRowView it always linkifies the text and
        // also sets the row background according to whose picture is shown.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.conversation_row, null);
        }

        LinearLayout lv = (LinearLayout)convertView.findViewById(R.id.id_mesg_status);
        // Same indicator rule as in message rows: sending, sent and failed pick a drawable, and
        // any other value, including none, hides the bar.
        String status = theMessage.optString("status", "");
        
        if (status.length() > 0) {
            View v = convertView.findViewById(R.id.id_mesg_status_view);
                        
            lv.setVisibility(ViewGroup.VISIBLE);
            if (status.equals("sending")) {
                v.setBackgroundResource(R.drawable.oic_mesg_sending);
            } else if (status.equals("sent")) {
                v.setBackgroundResource(R.drawable.oic_mesg_sent);
            } else if (status.equals("failed")) {
                v.setBackgroundResource(R.drawable.oic_mesg_failed);
            } else {
                lv.setVisibility(ViewGroup.GONE);               
            }
        } else {
            lv.setVisibility(ViewGroup.GONE);
        }

        TextView messageView = (TextView) convertView.findViewById(R.id.id_conversation);
        messageView.setText(theMessage.optString("message"));
        Linkify.addLinks(messageView, Linkify.ALL);

        TextView dateView = (TextView) convertView.findViewById(R.id.id_date);
        dateView.setText(theMessage.optString("date"));
        
        NetworkImageView senderImageView = (NetworkImageView) convertView.findViewById(R.id.id_img);
        senderImageView.setDefaultImageResId(R.drawable.loading_square);
        senderImageView.setErrorImageResId(R.drawable.no_photo);
        
        String userImageURL = "";
        // The sender side gives the plain background and fromPicURL; otherwise toPicURL gives the
        // grey background; with neither key the background is left as it was and loadImage gets an
        // empty URL.
        if (theMessage.optString("showFrom").equals("1") && theMessage.has("fromPicURL")) {
            userImageURL = theMessage.optString("fromPicURL"); 
            convertView.setBackgroundResource(R.drawable.listitem_background);
        } else if (theMessage.has("toPicURL")) {
            userImageURL = theMessage.optString("toPicURL");
            convertView.setBackgroundResource(R.drawable.listitem_background_grey);
        }
        mCmdHandler.loadImage(userImageURL, senderImageView);
        return convertView;
    }
    
    /*
     * Show row for Contact info of a Super Member
     */
    public View getSuperMemberContactRowView(JSONObject theMember, Context context, View convertView) {
        // Builds a contact row with the context passed in rather than mContext, and always
        // inflates a new view, ignoring convertView; a member without a phone key gets an empty
        // row.
        View theView;
        
        if (theMember.has("phone") == false) {
            theView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_row, null);
        } else {
            theView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.super_member_contact_row, null);

            Button mBtn     = (Button) theView.findViewById(R.id.contact_btn_mesg);
            Button cBtn     = (Button) theView.findViewById(R.id.contact_btn_call);
            Button sBtn     = (Button) theView.findViewById(R.id.contact_btn_sms);
                        
            String memberId = theMember.optString("id");
            String email    = theMember.optString("email");
            String phone    = theMember.optString("phone");
            // One tag object carries the member id, email, phone and the owner as profile id, and
            // it is shared by all three buttons so any of their click handlers read the same
            // contact.
            ViewTagInfo tag = new ViewTagInfo(-1, memberId, email, phone);
            tag.mProfileId = theMember.optString("owner");

            mBtn.setTag(tag);
            sBtn.setTag(tag);
            cBtn.setTag(tag);

            // A phone shorter than ten characters disables call and SMS, while the message button
            // stays enabled.
            if (phone == null || phone.length() < 10) {
                sBtn.setEnabled(false);
                cBtn.setEnabled(false);
            }
        }
        return theView;
    }
    
	/**
	 * Guarded because setTextIsSelectable exists only from Honeycomb on; the annotation tells lint
	 * the call is meant for that level.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void makeTextIsSelectable(TextView textView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			textView.setTextIsSelectable(true);
		}
	}
	
	/*
	 * Notifications listview row display
	 */
	public View getNotificationRowView(JSONObject theNotification, int position, 
	        View convertView, String viewType) {
	    // Notification rows are always inflated fresh; a notificationPic longer than ten
	    // characters selects the layout with a photo and starts loading it.
	    String nImageURL = theNotification.optString("notificationPic");
		
	    View row;
	    
	    if (nImageURL != null && nImageURL.length() > 10) {
			row = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.notification_img_row, null);
            NetworkImageView photoImgView = (NetworkImageView) row.findViewById(R.id.img_photo);
	        mCmdHandler.loadImage(nImageURL, photoImgView);
	        photoImgView.setVisibility(ViewGroup.VISIBLE);		                
	    } else {
	        row = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.notification_row, null);
        }
	    
		TextView notificationView = (TextView) row.findViewById(R.id.id_notification);
		TextView dateView = (TextView) row.findViewById(R.id.id_date);		
		NetworkImageView actorImgView = (NetworkImageView) row.findViewById(R.id.img_actor);
		String theDetails;
		String theDate;
		
		try {
			// details is required: getString throws when it is missing, and the row is returned
			// without text, date or actor image set; when present it is rendered as HTML.
			theDetails = theNotification.getString("details");
			theDate = theNotification.optString("date");
		} catch (JSONException e) {
			return row;
		}
		
		// TODO: Add ClickEvent for actor image
		notificationView.setText(Html.fromHtml(theDetails));
		dateView.setText(theDate);

		actorImgView.setDefaultImageResId(R.drawable.loading_square);
		actorImgView.setErrorImageResId(R.drawable.no_photo);
			
		/* Show actor image if available */
		String actorImageURL = theNotification.optString("actorPic");
		// A short or missing actor URL makes the image INVISIBLE rather than GONE, so the row
		// keeps its layout space.
		if (actorImageURL != null && actorImageURL.length() > 10) {
			mCmdHandler.loadImage(actorImageURL, actorImgView);
	        actorImgView.setVisibility(ViewGroup.VISIBLE);		        
		} else {
		    actorImgView.setVisibility(ViewGroup.INVISIBLE);			
		}
		
		return row;
	}

	
	/*
	 * Status listview row display
	 */
	public View getStatusUpdateRowView(JSONObject theUpdate, int position,
            View convertView, String viewType) {
		// The row's tag is a ViewTagInfo that owns the holder; on recycling the same tag is reused
		// and its item fields are overwritten near the end, and the same object is also set on
		// every action button.
		ViewTagInfo tag;
		ViewTagInfo.StatusUpdateRowViewHolder holder;
		View theView; 
		
		if (convertView == null) {
			theView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.status_update_row, null);
			tag = new ViewTagInfo();
			holder = tag.getPostHolder();

			holder.post = (TextView) theView.findViewById(R.id.post);  
			holder.postedBy = (TextView) theView.findViewById(R.id.postedby);
			holder.date = (TextView) theView.findViewById(R.id.date);
			holder.region = (TextView) theView.findViewById(R.id.id_region);
			holder.likes = (TextView) theView.findViewById(R.id.likes);
			holder.showLikes = (Button) theView.findViewById(R.id.id_btn_show_likes);
			holder.comments = (TextView) theView.findViewById(R.id.comments);
			holder.shares = (TextView) theView.findViewById(R.id.promotions);
			holder.userImage = (NetworkImageView) theView.findViewById(R.id.img);
		    // Placeholder and error images are set once at inflation because they are the same for
		    // every post this row later shows.
		    holder.userImage.setErrorImageResId(R.drawable.no_photo);
			holder.postPhoto = (NetworkImageView) theView.findViewById(R.id.postphoto);
			holder.postPhoto.setDefaultImageResId(R.drawable.loading_rect_200);
			holder.postPhoto.setErrorImageResId(R.drawable.no_photo);
            holder.bannerPhoto = (NetworkImageView) theView.findViewById(R.id.id_frame_photo);
            holder.bannerPhoto.setDefaultImageResId(R.drawable.loading_rect_200);
            holder.bannerPhoto.setErrorImageResId(R.drawable.no_photo);
            holder.postInfoLL = (LinearLayout) theView.findViewById(R.id.id_status_info);
            holder.linkLL = (LinearLayout) theView.findViewById(R.id.link_preview);
            holder.linkPhoto = (NetworkImageView) theView.findViewById(R.id.link_img);
            holder.playIcon = (ImageView) theView.findViewById(R.id.link_playVideo);
            holder.linkTitle = (TextView) theView.findViewById(R.id.id_linkTitle);
            holder.linkSource = (TextView) theView.findViewById(R.id.id_linkSource);
            holder.linkDescription = (TextView) theView.findViewById(R.id.id_linkDescription);
            holder.btnLike = (Button) theView.findViewById(R.id.btn_like);
            holder.btnLike1 = (Button) theView.findViewById(R.id.btn_like1);
            holder.btnLike2 = (Button) theView.findViewById(R.id.btn_like2);
            holder.btnComment = (Button) theView.findViewById(R.id.btn_comment);
            holder.btnComment1 = (Button) theView.findViewById(R.id.btn_comment1);
            holder.btnComment2 = (Button) theView.findViewById(R.id.btn_comment2);
            holder.btnPromote = (Button) theView.findViewById(R.id.btn_share);
            holder.btnPromote1 = (Button) theView.findViewById(R.id.btn_share1);
            holder.btnPromote2 = (Button) theView.findViewById(R.id.btn_share2);

            theView.setTag(tag);
        } else {
            theView = convertView;
            tag = (ViewTagInfo)theView.getTag();
            holder = tag.getPostHolder();
        }

		JSONObject theMessage;
		String theLikes;
        String theShares;
        String theComments;

        try {
            // Without a message object the method returns before binding anything, so counts and
            // photos are read only when it exists.
            theMessage = theUpdate.getJSONObject("message");
            theLikes = theUpdate.optString("likes");
            theShares = theUpdate.optString("shares");
            theComments = theUpdate.optString("comments");
        } catch (JSONException e1) {
            return theView;
        }
        
        String bannerPhotoURL = "";
        NetworkImageView bannerPhotoView = holder.bannerPhoto;
        
        if (theMessage.has("banner")) {
            bannerPhotoURL = theMessage.optString("banner");
        }

        // A banner longer than ten characters puts the row in banner mode, loaded from
        // mPhotoUrlPath plus the banner value; the status text, counts, actor image, post photo,
        // link preview and button tags are set only in the other branch.
        if (bannerPhotoURL.length() > 10) {
            
            mCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath + bannerPhotoURL, bannerPhotoView);
            
            final String photoId = bannerPhotoURL;
            final JSONObject theBannerMessage = theMessage;
            bannerPhotoView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            
                            // The blink gives touch feedback before either action starts.
                            OyeUtils.setImageBlinkAnimation(bannerPhotoView, 200);
                            
                            // With a bannerLink the link opens in a browsable activity, and a
                            // device with nothing to handle it gets a toast instead of a crash;
                            // without one the loaded banner opens in the photo viewer.
                            if (theBannerMessage.has("bannerLink")) {
                                String bannerLink = theBannerMessage.optString("bannerLink");
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(Uri.parse(bannerLink));
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, "Ops! Can't open the Link", Toast.LENGTH_LONG).show();
                                    Log.e("OCV", "OpenLink", e);
                                }
                            } else {            

                                /* TODO: Get Photo URL to be clickable even if 
                                 * the photp is not downloaded yet 
                                 */
                                Bitmap bitmap = ((BitmapDrawable) bannerPhotoView.getDrawable()).getBitmap();
                                // The photo viewer's intent carries no extras: the photo id and
                                // bitmap go through AppData before OyePhotoActivity starts, and a
                                // missing bitmap only shows a toast.
                                if (bitmap == null) {
                                    Toast.makeText(mContext, "Photo not yet loaded", Toast.LENGTH_LONG).show();
                                } else {
                                    AppData.setIdForOyePhoto(photoId);
                                    AppData.setBitmapForOyePhoto(bitmap);
                                    
                                    Intent intent = new Intent(mContext, OyePhotoActivity.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
            );
            // The holder is handed the row in banner mode here and in status mode below, so each
            // bind takes exactly one of the two setups.
            holder.setBannerPhotoView(theView);
            
        } else {    
            holder.setStatusInfoView(theView);

            // In detail mode the full post is shown in place of the status when present, and links
            // become clickable; list mode shows the trimmed status only. A status of " Hello "
            // with post Hello world shows Hello world in detail mode and Hello in the list, and an
            // empty status hides the text even if a post exists.
            String theStatus = theMessage.optString("status");
            if (theStatus != null && theStatus.length() > 0) {
                holder.post.setVisibility(ViewGroup.VISIBLE);
                if (viewType == OCV_STATUS_DETAILS) {
                    String thePost = theMessage.optString("post");
                    if (thePost != null && thePost.length() > 0) {
                        holder.post.setText(thePost.trim());
                    } else {
                        holder.post.setText(theStatus.trim());
                    }
                    Linkify.addLinks(holder.post, Linkify.ALL);
                } else {
                    holder.post.setText(theStatus.trim());
                } 
            } else {
                holder.post.setVisibility(ViewGroup.GONE);
            }
            holder.postedBy.setText(theMessage.optString("actorName"));
            holder.date.setText(theUpdate.optString("dateCreated"));
            String region = theUpdate.optString("region");
            // An empty region or all reads In India; otherwise the URL-encoded value is decoded,
            // so Tamil%20Nadu becomes In Tamil Nadu, and if the encoding is unsupported the raw
            // value is shown.
            if (region == null || region.length() <= 0 || region.equals("all")) {
                holder.region.setText("In India");
            } else {
                try {
                    region = URLDecoder.decode(region, "utf8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("URLDecoder", "Encoding not supported");
                }

                holder.region.setText("In " + region);
            }

            // Empty or "0" likes hide both like views; otherwise the bold count goes on the
            // showLikes button in detail mode and on the plain likes text in list mode, so 5 likes
            // render as a bold 5 followed by Likes.
            if (theLikes == null || theLikes.length() <= 0 || theLikes.equals("0")) {
                holder.likes.setVisibility(ViewGroup.GONE);
                holder.showLikes.setVisibility(ViewGroup.GONE);
            } else {
                String theHTML =  "<b>" + theLikes + "</b>" + " Likes ";
                if (viewType == OCV_STATUS_DETAILS) {
                    holder.showLikes.setVisibility(ViewGroup.VISIBLE);
                    holder.showLikes.setText(Html.fromHtml(theHTML));
                } else { 
                    holder.likes.setVisibility(ViewGroup.VISIBLE);
                    holder.likes.setText(Html.fromHtml(theHTML));
                }
            }

            // Shares follow the same empty or "0" rule and carry a leading tilde, so 3 shares read
            // ~3 Shares.
            if (theShares == null || theShares.length() <= 0 || theShares.equals("0")) {
                holder.shares.setVisibility(ViewGroup.GONE);
            } else {
                holder.shares.setVisibility(ViewGroup.VISIBLE);
                String theHTML =  "<b>~" + theShares + "</b>" + " Shares ";
                holder.shares.setText(Html.fromHtml(theHTML));
            }
            
            // Comments follow the same rule, so 0 hides the count and 7 shows a bold 7 followed by
            // Comments.
            if (theComments == null || theComments.length() <= 0 || theComments.equals("0")) {
                holder.comments.setVisibility(ViewGroup.GONE);
            } else {
                holder.comments.setVisibility(ViewGroup.VISIBLE);
                String theHTML =  "<b>" + theComments + "</b>" + " Comments ";
                holder.comments.setText(Html.fromHtml(theHTML));
            }
            if (theUpdate.has("actorImage")) {
                String userImageURL = theUpdate.optString("actorImage");                

                mCmdHandler.loadImage(userImageURL, holder.userImage);

                /* If we are viewing a particular status in detail, then 
                 * userImage clickable 
                 */
                if (viewType == OCV_STATUS_DETAILS) {
                    // Only in detail mode does the actor image get a click handler; it opens
                    // SuperMemberActivity, bringing an existing instance forward, and does so only
                    // when the stored GUP id has at least two characters.
                    final NetworkImageView fUserImageView = holder.userImage;
                    holder.userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            String gupId = OyeSharedData.read(OyeSharedData.USER_DATA_GUP_ID);
                            if (gupId.length() >= 2) {
                                OyeUtils.setImageBlinkAnimation(fUserImageView, 100);

                                Intent intent = new Intent(mContext, SuperMemberActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);   
                                mContext.startActivity(intent);                                   
                            }
                    
                        }
                    });                    
                }
            }


            String postPhotoURL = "";
            NetworkImageView postPhotoView = holder.postPhoto;
            if (theMessage.has("photos")) {
                postPhotoURL = theMessage.optString("photos");
            }

            // A photos value longer than ten characters shows the post photo, loaded from
            // mPhotoUrlPath plus that value; its click uses the same AppData hand-off to
            // OyePhotoActivity as the banner.
            if (postPhotoURL.length() > 10) {
                postPhotoView.setVisibility(ViewGroup.VISIBLE);

                mCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath + postPhotoURL, postPhotoView);

                final String photoId = postPhotoURL;
                final NetworkImageView fpostPhotoView = postPhotoView;
                postPhotoView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                OyeUtils.setImageBlinkAnimation(fpostPhotoView, 200);

                                /* TODO: Get Photo URL to be clickable even if 
                                 * this photp is not yet loaded 
                                 */
                                Bitmap bitmap = ((BitmapDrawable) fpostPhotoView.getDrawable()).getBitmap();
                                if (bitmap == null) {
                                    Toast.makeText(mContext, "Photo not yet loaded", Toast.LENGTH_LONG).show();
                                } else {
                                    AppData.setIdForOyePhoto(photoId);
                                    AppData.setBitmapForOyePhoto(bitmap);

                                    Intent intent = new Intent(mContext, OyePhotoActivity.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                );     
            } else {
                // Hiding the view here matters on recycled rows, which may still show the previous
                // post's photo.
                postPhotoView.setVisibility(ViewGroup.GONE);
            }
            
            String linkPhotoURL = "";
            if (theMessage.has("imageLocal")) {
                linkPhotoURL = theMessage.optString("imageLocal");
            }

                        
            String tmpLink = theMessage.optString("link");

            if (linkPhotoURL.length() > 10 && tmpLink != null && tmpLink.length() > 6) {
                
                if (!tmpLink.startsWith("http://") && !tmpLink.startsWith("https://")){
                    tmpLink = "http://" + tmpLink;
                }
                final String theLink = tmpLink;

                holder.linkLL.setVisibility(ViewGroup.VISIBLE);

                String theTitle = theMessage.optString("title");
                String theDescription = theMessage.optString("description");

                holder.linkTitle.setText(theTitle);
                holder.linkDescription.setText(theDescription);

                NetworkImageView linkPhotoView = holder.linkPhoto;
                linkPhotoView.setDefaultImageResId(R.drawable.loading_rect);
                linkPhotoView.setErrorImageResId(R.drawable.no_photo);
                linkPhotoView.setVisibility(ViewGroup.VISIBLE);

                mCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath + linkPhotoURL, linkPhotoView);

                ImageView playIcon = holder.playIcon;
                // The play icon is hidden first so a recycled row that showed a video loses it
                // when this post has none.
                playIcon.setVisibility(ViewGroup.GONE);
                String youTubeId = null;
                if (theMessage.has("video_id") == true) {
                    playIcon.setVisibility(ViewGroup.VISIBLE);
                    // A video_id shows the play icon and the youtube.com source label; the id is
                    // kept for the click only if the service check below succeeds.
                    youTubeId = theMessage.optString("video_id");                                        
                    Log.v("OCV: youTubeId", youTubeId);
                    
                    YouTubeInitializationResult youTubeResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext);
                    // Without the YouTube service, open the link in a browser instead
                    if (youTubeResult != YouTubeInitializationResult.SUCCESS) {
                        youTubeId = null;
                    }
                    holder.linkSource.setText("youtube.com");                    
                }
                
                final String isYouTubeId = youTubeId;

                linkPhotoView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                OyeUtils.setImageBlinkAnimation(linkPhotoView, 200);

                                // Only an id longer than ten characters plays in the YouTube app,
                                // full screen and without finishing when the video ends; shorter
                                // ids and non-video links open in a browsable activity, with a
                                // toast if none can handle it.
                                if (isYouTubeId != null && isYouTubeId.length() > 10) {                                    
                                    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, isYouTubeId, true, false);
                                    mContext.startActivity(intent);
                                } else {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setData(Uri.parse(theLink));
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext, "Ops! Can't open the Link", Toast.LENGTH_LONG).show();
                                        Log.e("OCV", "OpenLink", e);
                                    }
                                }
                            }
                        });
            } else {
                holder.linkLL.setVisibility(ViewGroup.GONE);                
            }

            // The tag records the status id, the whole update, the list position, the post photo
            // view and the main like button, and the same object is set on all nine action buttons
            // below so their handlers see this row's data.
            String statusId = theUpdate.optString("id");

            tag.mItemId = statusId;
            tag.mMember = theUpdate;
            tag.mPosition = position;
            tag.imageView = postPhotoView;
            tag.mMainLikeBtn = holder.btnLike;

            // Detail mode marks the tag with mForceRefresh.
            if (viewType == OCV_STATUS_DETAILS) {
                tag.mForceRefresh = true;
            }

            holder.btnLike.setTag(tag);
            holder.btnLike1.setTag(tag);
            holder.btnLike2.setTag(tag);
            holder.btnComment.setTag(tag);
            holder.btnComment1.setTag(tag);
            holder.btnComment2.setTag(tag);
            holder.btnPromote.setTag(tag);
            holder.btnPromote1.setTag(tag);
            holder.btnPromote2.setTag(tag);
            // The main like button's label comes from the update's btnLike field, empty when that
            // key is missing.
            String likeText = theUpdate.optString("btnLike");
            holder.btnLike.setText(likeText);
        }
		return theView;
	}
	

	/**
	 * Binds a comment row from the same update shape as a status: the message object's status is
	 * the comment text, shown with actorName, dateCreated and actorImage; without a message object
	 * the view is returned unbound.
	 */
	public View getStatusCommentRowView(JSONObject theUpdate, int position, View convertView) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.status_comment_row, null);
		}

		TextView postedByView = (TextView) convertView.findViewById(R.id.postedby);
		TextView dateView = (TextView) convertView.findViewById(R.id.date);
		TextView commentView = (TextView) convertView.findViewById(R.id.comment);

		JSONObject theMessage;
		
		try {
			theMessage = theUpdate.getJSONObject("message");
		} catch (JSONException e) {
			return convertView;
		}

		String theComment = theMessage.optString("status"); 
		// An empty comment hides the text view; otherwise links in it are made clickable.
		if (theComment != null && theComment.length() > 0) {
			commentView.setVisibility(ViewGroup.VISIBLE);
			commentView.setText(theComment);
			Linkify.addLinks(commentView, Linkify.ALL);
		} else {
			commentView.setVisibility(ViewGroup.GONE);
		}
		
		postedByView.setText(theMessage.optString("actorName"));
		dateView.setText(theUpdate.optString("dateCreated"));
		
		NetworkImageView userImageView = (NetworkImageView) convertView.findViewById(R.id.img);
		userImageView.setDefaultImageResId(R.drawable.loading_square);
		userImageView.setErrorImageResId(R.drawable.no_photo);
		// Without actorImage the URL is cleared so a recycled row drops its old picture.
		if (theUpdate.has("actorImage")) {
			String userImageURL = theUpdate.optString("actorImage");			
			mCmdHandler.loadImage(userImageURL, userImageView);			
		} else {
			userImageView.setImageUrl(null, null);
		}
				
		return convertView;
	}
		
	/**
	 * Always inflates a new empty row; convertView is not reused.
	 */
	public View getEmptyRowView(View convertView)
	{
		return ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.empty_row, null);
	}

	/**
	 * Chooses the filter bar by fragment id, defaulting to browse without a fragment, which falls
	 * to the last branch: the all fragments get an empty bar, regional ones a state spinner,
	 * wallposts and the rank ones a rank spinner, and every other id both spinners.
	 */
	public View getFilterView(View convertView)
	{
	    String fragmentId = "browse";
	    
	    if (mFragment != null) {
	        fragmentId = mFragment.getFragmentId(); 
	    }

	    if (fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_ALL)
                || fragmentId.equals("member_all")){

	        // Nothing to show
	        convertView = (convertView != null) ? convertView : ((LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                .inflate(R.layout.sg_filter_none, null);
	        return convertView;
	    } else if (fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_REGIONAL)
	            || fragmentId.equals("member_regional")){

            // A recycled filter view is returned as it is, keeping its spinners, adapters and
            // selection instead of rebuilding them.
            if (convertView != null) {
                return convertView;
            }
            convertView = (convertView != null) ? convertView : ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.sg_filter_select, null);
            
            ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, mStates);
            statusArrayAdapter.setDropDownViewResource(
                   android.R.layout.simple_spinner_dropdown_item);
            Spinner stateSpinner = (Spinner) convertView.findViewById(R.id.id_spinner);
            stateSpinner.setAdapter(statusArrayAdapter);
            // setSelection with animation off restores the saved index; when the spinner reports
            // that selection to the listener after layout, onItemSelected sees the same index and
            // does not reload.
            stateSpinner.setSelection(mStateIndex, false);
            // The regional fragment ids are what let onItemSelected treat this id_spinner as the
            // state filter.
            stateSpinner.setOnItemSelectedListener(OyeCommonViews.this);                
            
	    } else if (fragmentId.equals("wallposts")
	            || fragmentId.equals("member_byrank") 
                || fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_RANK)){

            if (convertView != null) {
                return convertView;
            } 
            convertView = (convertView != null) ? convertView : ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.sg_filter_select, null);

            ArrayAdapter<String> memberArrayAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, mMemberRanks);
            memberArrayAdapter.setDropDownViewResource(
                   android.R.layout.simple_spinner_dropdown_item);
            Spinner memberSpinner = (Spinner) convertView.findViewById(R.id.id_spinner);
            memberSpinner.setAdapter(memberArrayAdapter);
            memberSpinner.setSelection(mRankIndex, false);
            // Here id_spinner holds ranks, and onItemSelected recognises it through the wallposts,
            // rank and member_byrank fragment ids.
            memberSpinner.setOnItemSelectedListener(OyeCommonViews.this);                
            
        } else {

            if (convertView != null) {
                return convertView;
            }
            convertView = (convertView != null) ? convertView : ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.sg_filter_browse, null);

            ArrayAdapter<String> memberArrayAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, mMemberRanks);
            memberArrayAdapter.setDropDownViewResource(
                   android.R.layout.simple_spinner_dropdown_item);
            // The browse layout uses separate membertype_spinner and states_spinner ids, which
            // onItemSelected matches whatever the fragment id.
            Spinner memberSpinner = (Spinner) convertView.findViewById(R.id.membertype_spinner);
            memberSpinner.setAdapter(memberArrayAdapter);
            memberSpinner.setSelection(mRankIndex, false);
            memberSpinner.setOnItemSelectedListener(OyeCommonViews.this);                
            
            ArrayAdapter<String> statesArrayAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, mStates);
            statesArrayAdapter.setDropDownViewResource(
                   android.R.layout.simple_spinner_dropdown_item);
            Spinner stateSpinner = (Spinner) convertView.findViewById(R.id.states_spinner);
            stateSpinner.setAdapter(statesArrayAdapter);
            stateSpinner.setSelection(mStateIndex, false);
            stateSpinner.setOnItemSelectedListener(OyeCommonViews.this);                
	    }
         // Reached only for newly inflated select and browse bars; the empty bar and recycled
         // views returned earlier.
         convertView.setClickable(false);
        
        return convertView;
	}

	/* 
	 * On Item Selected handler for State and Rank Spinner
	 */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        
        // Selections within 800 ms of the previous one are dropped and restart the window: with
        // selections at 1000, 1500 and 2400 ms, the one at 1500 is dropped and the one at 2400 is
        // handled because it comes 900 ms after 1500.
        long timeMS = SystemClock.elapsedRealtime();
        if (timeMS - mLastSpinnerClickTime < 800) {
            Log.e("OCV:onItemSelected", "Double selection");
            mLastSpinnerClickTime = SystemClock.elapsedRealtime();
        } else { 

            String fragmentId = "Unknown";
            if (mFragment != null) {
                fragmentId = mFragment.getFragmentId(); 
            }
            Log.d("OCV: " + fragmentId, "Position: " + pos + "Index: " + mStateIndex + " State: " + mState);
            Spinner spinner = (Spinner) parent;
            final int spinnerId = spinner.getId();
                        
            // The state filter is either the states_spinner of the browse bar or the single
            // id_spinner of a regional fragment.
            if (spinnerId == R.id.states_spinner 
                  || (fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_REGIONAL) && spinnerId == R.id.id_spinner)
                  || (fragmentId.equals("member_regional") && spinnerId == R.id.id_spinner)) {                
            
                // The position and item text are saved before the unchanged-position check, so the
                // preference matches the spinner even when nothing reloads.
                mState = parent.getItemAtPosition(pos).toString();
                
                //Save the state
                OyeSharedData.saveInt(fragmentId + "_state_index", pos);
                OyeSharedData.save(fragmentId + "_state", mState);
                
                /* If its already same item, then ignore this */
                if (pos == mStateIndex) {
                    Log.d("OCV: " + fragmentId, "onItemSelected: Sfalse");
                    return;
                }
                // Only a changed position gets here; a regional fragment then reloads, while in
                // the browse bar the choice is only stored.
                mStateIndex = pos;
                Log.d("OCV", "onItemSelected: SaveInt: " + fragmentId + "_state"+  ", Index: " + mStateIndex + " State: " + mState);
                
                if (fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_REGIONAL)
                        || fragmentId.equals("member_regional")) {
                    mFragment.onReload(true);
                    Log.d("OCV", "onItemSelected: Status Regional");
                }
                
            } else if (spinnerId == R.id.membertype_spinner 
                        || (fragmentId.equals("wallposts")
                                          && spinnerId == R.id.id_spinner) 
                        || (fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_RANK)
                                          && spinnerId == R.id.id_spinner)
                        || (fragmentId.equals("member_byrank")
                                          && spinnerId == R.id.id_spinner)) {

                // Same save-then-compare order for ranks; only wallposts, the rank fragment and
                // member_byrank reload, and the browse bar only stores the rank.
                mRank = parent.getItemAtPosition(pos).toString();

                //Save the rank
                OyeSharedData.saveInt(fragmentId + "_rank_index", pos);
                OyeSharedData.save(fragmentId + "_rank", mRank);

                /* If its already same item, then ignore this */
                if (pos == mRankIndex) {
                    Log.d("OCV: " + fragmentId, "onItemSelected: Rfalse");
                    return;
                }
                mRankIndex = pos;

                if (fragmentId.equals("wallposts")
                           || fragmentId.equals(BrandUpdatesActivity.BUA_FRAGMENT_RANK) 
                           || fragmentId.equals("member_byrank")) { 
                    mFragment.onReload(true);                    
                    Log.d("OCV: " + fragmentId, "onItemSelected: Status Rank");
                }
            }

            // Set only after a handled selection; the early returns for an unchanged position
            // leave the window where it was.
            mLastSpinnerClickTime = SystemClock.elapsedRealtime();
            
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only logs; neither branch acts, so clearing a selection changes no filter.
        Log.d("OCV", "onNothingSelected");
        Spinner spinner = (Spinner) parent;
        final int spinnerId = spinner.getId();
        if (spinnerId == R.id.states_spinner || spinnerId == R.id.membertype_spinner) {
        } else if (spinnerId == R.id.id_spinner) {
            
        }
    }    
    
    protected void onPause() {
    }

    /**
     * Drops the references to the context, handler, lists and fragment; any row, filter or
     * selection call after this fails on the nulled fields, so it must be the last call on this
     * object.
     */
    protected void onDestroy() {
        mContext = null;
        mCmdHandler = null;
        mStates = null;
        mMemberRanks = null; 
        mFragment = null;
    }
}
