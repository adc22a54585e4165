/*
 * Robolectric tests for the information and sharing screens reached from menus: help, about with
 * its contact and rating links, donate, sharing the app, the website link, a photo upload from the
 * test screen, and refresh with no network. Most tests sign in, click a menu item, take the next
 * activity and check its views or the intent it started. Robolectric shadows record the web view's
 * URL and the started intents. They also provide the clipboard, the content resolver's streams,
 * the package manager's resolvable activities and the network state.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.URL;

public class InfoTest extends AppTest {

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		shadowOf(groups).clickMenuItem(R.id.menu_help);
		HelpActivity help = next(HelpActivity.class);
		WebView page = (WebView) fragment(help, HelpFragment.class).getView();
		// The help fragment's root view is the WebView itself, and its last loaded URL must be the
		// help address constant.
		assertEquals(OyeConstants.getHelpURL(), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndItsContacts() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		shadowOf(groups).clickMenuItem(R.id.menu_about);
		AboutActivity about = next(AboutActivity.class);
		fragment(about, AboutFragment.class);
		assertEquals("Version 1.0.1\u03b2", text(about, R.id.about_version));
		click(about, "Contact us");
		// Contact us starts a chooser, so the mail intent is the one wrapped in its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(about, "Portal");
		assertEquals("http://www.portal.example", started().getDataString());

		// Without a store app the store page opens in the browser
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renvorio.oye"));
		// With activity checking on, only the web store page is registered as resolvable. Rate
		// must therefore start an intent that carries that page's address.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
		click(about, "Rate");
		assertEquals(page.getDataString(), started().getDataString());
	}

	@Test
	public void donateShowsItsPage() throws Exception {
		DonateActivity donate = open(DonateActivity.class, null);
		// The donate fragment's root view is read as text and must mention donating.
		assertTrue(findText(fragment(donate, DonateFragment.class).getView()).contains("donate"));
	}

	private static String findText(android.view.View view) {
		// The cast works only while the passed view is a TextView.
		return ((android.widget.TextView) view).getText().toString();
	}

	@Test
	public void shareTheApp() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		shadowOf(groups).clickMenuItem(R.id.menu_share_app);
		ShareAppActivity share = next(ShareAppActivity.class);
		// The share text is read from the editable field, so whatever the field holds is what gets
		// shared.
		String text = text(share, R.id.id_shareapp_text);
		assertTrue(text.length() > 0);
		click(share, "Share");
		// Accepting the confirmation copies the text to the clipboard and starts a chooser
		// wrapping a send intent with the same text.
		answer(DialogInterface.BUTTON_POSITIVE);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent chooser = started();
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// An empty field is refused with a toast and nothing is shared.
		type(share, R.id.id_shareapp_text, "");
		click(share, "Share");
		assertEquals("Nothing to share", toast());
	}

	@Test
	public void theWebsiteOpensInTheBrowser() throws Exception {
		CommunitiesActivity communities = open(CommunitiesActivity.class, null);
		// The communities list is loaded before the web menu item is clicked.
		listOf(communities.getWindow().getDecorView(), 3);
		shadowOf(communities).clickMenuItem(R.id.menu_web);
		assertEquals("http://www.app-site.example", started().getDataString());
	}

	@Test
	public void testUploadMakesThePictureMyProfilePhoto() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		TestActivity test = open(TestActivity.class, null);
		Uri photo = Uri.parse("content://media/external/images/7");
		// The content resolver serves the bytes from picture() for the URI that the gallery result
		// returns.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture()));
		shadowOf(test).clickMenuItem(R.id.ic_menu_gallery);
		// The gallery item starts an activity for a result. Feeding RESULT_OK with the photo URI
		// back selects it for upload.
		Intent pick = shadowOf(test).getNextStartedActivityForResult().intent;
		shadowOf(test).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		click(test, "Upload");
		waitFor(() -> "Photo uploaded".equals(toast()));

		// Member 12's record is fetched with another account's token, and its picURL must point at
		// the uploaded file.
		JSONObject ravi = call("/om/s_member/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234") + "/owner/12/page/0/limit/7/offset/0").getJSONObject("member");
		String picture = ravi.getString("picURL");
		assertTrue(picture.startsWith("/cdn/show/id/"));
		// picURL is a path only, so it is joined to the local test server's port and must yield at
		// least one byte.
		assertTrue(new URL("http://127.0.0.1:" + port + picture).openStream().read() >= 0);
	}

	@Test
	public void refreshWithoutNetworkSaysSo() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Refresh show the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(groups).clickMenuItem(R.id.menu_refresh);
		assertEquals("Network not available", toast());
	}
}
