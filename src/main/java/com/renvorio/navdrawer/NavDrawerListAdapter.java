/*
 * Turns a list of drawer items into rows inflated from one layout that holds both a header part
 * and an item part, and shows exactly one of the two. Items with a non-empty header become section
 * rows. All other items show an icon and a title. An item tagged "messages", "notifications" or
 * "videos" also shows a counter read from shared data when that counter is not "0". Positions 0, 6
 * and 9 report as disabled, so the list does not treat them as selectable.
 */
package com.renvorio.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
	 
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Static, so every adapter instance shares it and it holds whatever the most recently built
     * row set; the constructor resets it to false.
     */
    private static boolean mTopItem;
    
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        mTopItem = false;
    }
 
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }
 
    @Override
    public Object getItem(int position) {        
    	return navDrawerItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same item only while the list order
        // stays unchanged.
        return position;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 LayoutInflater mInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A new row is inflated on every call and convertView is not used, so each row is
	        // built from scratch.
	        View cv = mInflater.inflate(R.layout.drawer_row, null);
	 
	        LinearLayout headerLayout = (LinearLayout) cv.findViewById(R.id.id_headerLayout);
	        LinearLayout itemLayout  = (LinearLayout) cv.findViewById(R.id.id_itemLayout);
	                	        
	        NavDrawerItem dItem = navDrawerItems.get(position);
	        
	        String title = dItem.getHeader();
	        
	        // A null or empty header falls through to the item branch; any other text makes a
	        // section row with only its title shown.
	        if (title != null && title.length() > 0) {
	        	mTopItem = true;        	
	        	headerLayout.setVisibility(View.VISIBLE);
	        	itemLayout.setVisibility(View.GONE);
	        	TextView head = (TextView) cv.findViewById(R.id.id_headerTitle);
	        	head.setText(title);
	        } else {
	        	headerLayout.setVisibility(View.GONE);
	        	itemLayout.setVisibility(View.VISIBLE);
	        	mTopItem = false;
	        	
	        	ImageView imgIcon = (ImageView) cv.findViewById(R.id.id_drawer_icon);
		        TextView txtTitle = (TextView) cv.findViewById(R.id.id_drawer_title);
		        TextView textCount = (TextView) cv.findViewById(R.id.id_drawer_counter);
		 
		        // Show Icon
		        imgIcon.setImageResource(dItem.getIcon());        
		        // Set Title
		        txtTitle.setText(dItem.getTitle());        
		        // Show Count         
		        String mTag = dItem.getTag();                
		        
		        // Hidden first, so rows with no tag, an unknown tag or a zero count show no
		        // counter.
		        textCount.setVisibility(View.GONE);
		        
		        if (mTag == null || mTag.length() < 1) {        
		        	//OK        	
		        } else if (mTag.equals("messages")) {        	
		        	String newMsgs = OyeSharedData.read(OyeSharedData.UD_NEW_MESSAGE_COUNT, "0");
		        	// Only the exact text "0" hides the counter; any other stored text, such as
		        	// "3", is shown as it is.
		        	if (!newMsgs.equals("0")) {
		        		textCount.setVisibility(View.VISIBLE);
			        	textCount.setText(newMsgs);
		        	}
		        } else if (mTag.equals("notifications")) {
		        	String newMsgs = OyeSharedData.read(OyeSharedData.UD_NEW_NOTIFICATION_COUNT, "0");
		        	if (!newMsgs.equals("0")) {
		        		textCount.setVisibility(View.VISIBLE);
			        	textCount.setText(newMsgs);
		        	}
		        } else if (mTag.equals("videos")) {
		        	String newVideos = OyeSharedData.read(OyeSharedData.UD_NEW_VIDEO_COUNT, "0");
		        	if (!newVideos.equals("0")) {
		        		textCount.setVisibility(View.VISIBLE);
			        	textCount.setText(newVideos);
		        	}
		        }
	        }
 	       
            return cv;                
	}
	
	@Override
    public boolean isEnabled(int pos) {
        boolean itemEnabled = false;
        
        // These match the header rows 0, 6 and 9 in the list the brand drawer builds, so every
        // other position is selectable.
        if (pos == 0 || pos == 6 || pos == 9) {
        	itemEnabled = false;
        } else {
        	itemEnabled = true;
        }
        
        return itemEnabled;
    }
 
}
