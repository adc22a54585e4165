/*
 * Builds a web view in code, loads the help page address into it and returns it as the fragment's
 * whole view.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the help page of OyeConstants.getHelpURL().
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Links open inside the help screen
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(OyeConstants.getHelpURL());
		return webView;
	}
}
