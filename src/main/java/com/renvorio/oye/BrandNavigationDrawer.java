/*
 * Builds the drawer list and maps a tapped position to the screen it opens. Three header rows, at
 * 0, 6 and 9, separate eleven titled items from the app_drawer_array resource. startActivity works
 * purely by index into the list that navigationDrawerItems builds, so the two methods must keep
 * the same order. NavDrawerListAdapter also relies on 0, 6 and 9 being the headers.
 */
package com.renvorio.oye;

import android.app.Activity;
import android.content.Context;

import com.renvorio.navdrawer.NavDrawerItem;
import com.renvorio.samvaadlib.AppBrandData;
import com.renvorio.samvaadlib.SamvaadLibActivities;

import java.util.ArrayList;

public class BrandNavigationDrawer implements AppBrandData.OyeCustomDrawer {

	
	@Override
	public ArrayList<NavDrawerItem> navigationDrawerItems(Activity activity) {
		// Specific to OYE
		
		String[] navMenuTitles = activity.getResources().getStringArray(R.array.app_drawer_array);
		 
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		
		navDrawerItems.add(new NavDrawerItem("THE NATIONAL NETWORK"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], R.drawable.ic_menu_home));
		// A tag is what makes the adapter show a counter; only the videos, messages and
		// notifications rows carry one.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], R.drawable.ic_action_video, "videos"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], R.drawable.ic_action_group));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], R.drawable.ic_action_chat, "messages"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], R.drawable.ic_menu_notification, "notifications"));
		navDrawerItems.add(new NavDrawerItem("ACCOUNT & SETTINGS"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], R.drawable.ic_action_accounts));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], R.drawable.ic_action_settings));
		navDrawerItems.add(new NavDrawerItem("INFO"));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], R.drawable.ic_action_list));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], R.drawable.ic_action_help));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], R.drawable.ic_action_about));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], R.drawable.ic_lock_power_off));
		
		return navDrawerItems;
	}

	@Override
	public boolean startActivity(int position, Context context) {
		
		// Stays true for every position, including headers and positions past 13, so callers
		// always see the tap as handled.
		boolean handled = true;
		
		// Home - 0,1,2,3
		if (position == 0) {		
			// Header
		} else if (position  == 1) {
			AppBrandData.showBrandHome(context,"posts");
		} else if (position == 2) {
			// Each header shifts the title index, so the title is navMenuTitles[position - 1] up
			// to 5, [position - 2] for 7 and 8, and [position - 3] from 10; for example, position
			// 2 is navMenuTitles[1], the "videos" row.
			AppBrandData.showBrandHome(context,"videos");			
		} else if (position == 3 ) {
			AppBrandData.showBrandHome(context,"members");
		} else if (position == 4) {		
			SamvaadLibActivities.startMessagesActivity(context);
		} else if (position == 5) {		
			SamvaadLibActivities.startNotificationsActivity(context);
		} else if (position == 6) {
			// Header
		} else if (position == 7) {		
			SamvaadLibActivities.startMyProfileActivity(context);
		} else if (position == 8) {		
			SamvaadLibActivities.startOyePreferences(context);
		} else if (position == 9) {
			// Header
		} else if (position == 10) {
			SamvaadLibActivities.startGuidelinesActivity(context);	
		} else if (position == 11) {	
			SamvaadLibActivities.startHelpActivity(context);
		} else if (position == 12) {		
			SamvaadLibActivities.startAboutActivity(context);
		} else if (position == 13) {	
			SamvaadLibActivities.onLogout(context);
		}
		
		return handled;
	}

	
}
