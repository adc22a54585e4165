/*
 * Shows a date dialog seeded from the registration info's birthday string, then writes the picked
 * date back as day/month/year. The same string is mirrored into an attached TextView. Every entry
 * point does nothing, or returns a null dialog, when AppData has no registration info.
 */
package com.renvorio.samvaadlib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    
    TextView mDateView;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    
        int y, m, d;
        
        AppData.UserRegistrationInfo user = getUserInfo(); 
        if (user == null)
            return null;
        
        // Default date shown when no birthday is set
        y = 1990;
        // 06 is an octal literal equal to 6, a zero-based month, so the default date is 16 July
        // 1990.
        m = 06;
        d = 16;
        
        Log.v("DP", "user.birthday.length: " + user.birthday.length());
        
        if (user.birthday.length() > 0) {
            // Tries "/" first and falls back to "-" when that does not give exactly three parts.
            String delims = "[/]";
            String[] tokens = user.birthday.split(delims);
            
            if (tokens.length != 3) {
                delims = "[-]";
                tokens = user.birthday.split(delims);
            }          
            
            Log.v("DP","user.birthday.tokens.length: "+tokens.length);
            if (tokens.length == 3) {
                int y_or_d = Integer.parseInt(tokens[0]);
                int d_or_m = Integer.parseInt(tokens[1]);
                int m_or_y = Integer.parseInt(tokens[2]);
                // The middle token is a 1-based month, turned zero-based for the dialog; a 0 is
                // left as 0.
                if (d_or_m > 0) d_or_m--;
                // A first token above 31 means year-first, e.g. "1985-3-7" gives y 1985, m 2, d 7;
                // otherwise day-first, e.g. "7/3/1985" gives the same date.
                if (y_or_d > 31) {
                    y = y_or_d;
                    m = d_or_m;
                    d = m_or_y;
                } else {
                    y = m_or_y;
                    m = d_or_m;
                    d = y_or_d;
                }
            } else {
                Log.w("DatePicker","Can not parse DOB");
            }
        } else {
            // An empty birthday is given the default in year-month-day form, "1990-7-16", which
            // the parser above reads back as year-first.
            user.birthday = Integer.toString(y) + "-" + Integer.toString(m + 1) + "-" + Integer.toString(d);
        }
        
        Log.v("DP","y: " + y + " m: " + m + " d: " + d);      
        
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, y, m, d);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        AppData.UserRegistrationInfo user = getUserInfo(); 
        if (user == null)
            return;        
        // Month is stored 1-based, e.g. year 2001, month 0, day 5 becomes "5/1/2001".
        user.birthday = Integer.toString(day) + "/" + Integer.toString(month+1) + "/" + Integer.toString(year);
        if (mDateView != null)
            mDateView.setText(user.birthday);
    }    

    /**
     * Shows the current birthday in the given view; nothing is attached when there is no
     * registration info.
     */
    public void attachTextView(TextView dateView) {
        AppData.UserRegistrationInfo user = getUserInfo(); 
        if (user == null)
            return;        
        mDateView = dateView;
        if (mDateView != null && user != null && user.birthday != null)
        	mDateView.setText(user.birthday);
    }

    private AppData.UserRegistrationInfo getUserInfo() {
        AppData.UserRegistrationInfo user = AppData.getUserRegistrationInfo(); 
        if (user == null)
            Log.e("DatePicker", "UserInfo is NULL");        
        return user;
    }
}
