/*
 * Holds the current member's group profile JSON and decides from its "rights" rank whether the
 * member leads a team.
 */
package com.renvorio.samvaadlib;

import org.json.JSONObject;

public class AppDataMemberProfile {

	private JSONObject mMemberProfile = null;

	public void setMyGroupProfile(JSONObject objGroupProfile) {
		mMemberProfile = objGroupProfile;
	}

	boolean isMyGroupProfileAvailable() {
		return (mMemberProfile == null) ? false : true;
	}

	/**
	 * Creates an empty profile when none is set, so isMyGroupProfileAvailable returns true after
	 * this call.
	 */
	JSONObject getMyGroupProfile() {
		if (mMemberProfile == null)
			mMemberProfile = new JSONObject();
		return mMemberProfile;
	}
	
	/**
	 * True only when "rights" maps through AppData to one of the short codes ctm, ntm, stm or rtm;
	 * no profile or empty rights gives false.
	 */
	boolean ifMemberHasTeam() {
		boolean hasTeam = false;		
		if (mMemberProfile != null) {
			String rights = mMemberProfile.optString("rights");
			if (rights != null && rights.length() > 0) {
				String shortCode = AppData.getCodeForMemberRank(rights);
				if (shortCode != null && (shortCode.equals("ctm") || shortCode.equals("ntm") || shortCode.equals("stm") || shortCode.equals("rtm")))
					hasTeam = true;
			}
		}
		return hasTeam;
	}
}
