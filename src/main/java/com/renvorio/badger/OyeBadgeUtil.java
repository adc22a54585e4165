/*
 * Keeps a running launcher badge count under the shared-data key "badge-value" and pushes every
 * change to the app icon through ShortcutBadger. An increment reads the stored value, adds the
 * delta, saves it and then applies it. Clearing saves and applies zero. A badge that cannot be
 * applied is logged, not thrown.
 */
package com.renvorio.badger;

import android.content.Context;
import android.util.Log;

import com.renvorio.samvaadlib.AppData;
import com.renvorio.samvaadlib.OyeSharedData;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class OyeBadgeUtil {
	
	
	public static void incrementSamvaadBadgeValueBy(int increment) {
        int current = OyeSharedData.readInt("badge-value", 0);        
        // Can be negative
        current += increment;
        // Saving comes before applying, so the stored count stays current even when the launcher
        // rejects the badge.
        OyeSharedData.saveInt("badge-value", current);
        setSamvaadBadgeValue(current);        
    }
	
    public static void clearSamvaadBadgeValue() {
        OyeSharedData.saveInt("badge-value", 0);
        setSamvaadBadgeValue(0);
    }
    
    private static void setSamvaadBadgeValue(int badgeCount) {
    	Context context = AppData.getAppContext();
				
		try {
			ShortcutBadger.applyCountOrThrow(context, badgeCount);
		} catch (ShortcutBadgeException e) {
			Log.e("OBU", "Failed to set Badge", e);
		}
	}
	
}
