package com.renvorio.navdrawer;

/**
 * One row of the navigation drawer: a section header, or an item with an icon and an optional
 * counter tag.
 */
public class NavDrawerItem {

	private String mHeader;
	private String mTitle;
	private int mIcon;
	private String mTag;

	public NavDrawerItem(String header) {
		mHeader = header;
	}

	public NavDrawerItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}

	public NavDrawerItem(String title, int icon, String tag) {
		this(title, icon);
		mTag = tag;
	}

	public String getHeader() {
		return mHeader;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getTag() {
		return mTag;
	}
}
