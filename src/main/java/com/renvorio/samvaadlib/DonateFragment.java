/*
 * Builds the donation screen in code, with no layout file: a padded text view whose message names
 * the app's website, with that web address made into a tappable link.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tells the user where to support the app: its website.
 */
public class DonateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		// Converts 16 density-independent pixels to real pixels; a density of 2.0 gives 32 pixels
		// on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText("Samvaad is kept running by the support of its members. To donate, please visit http://www.app-site.example");
		Linkify.addLinks(text, Linkify.WEB_URLS);
		return text;
	}
}
