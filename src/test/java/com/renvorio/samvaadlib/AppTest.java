package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub server, reached through the app's own
 * prefServerIP setting, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected int port;

	@Before
	public void startServer() throws Exception {
		AppData.clearUserRegistrationInfo();
		AppData.setMyProfile(null);
		server = new StubServer("stubs/server/seed.json");
		port = server.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefServerIP", "127.0.0.1:" + port).commit();
	}

	@After
	public void stopServer() {
		// What the test left in flight answers into no later test
		AppData.getAppCmdRequestQueue().cancelAll(request -> true);
		server.stop();
	}

	// Lets the main looper run until the condition holds (Volley answers on it)
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	// The screen that the last startActivity asked for, created and resumed
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	// The user leaves the screen and comes back to it
	protected static void leaveAndReturn(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static ActivityController<?> controllerOf(Activity activity) {
		return controllers.get(activity);
	}

	// The clickable view that shows the text
	protected static View findByText(View root, String text) {
		if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findByText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	protected static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	protected static void click(View root, String text) {
		View v = findByText(root, text);
		assertNotNull("no view shows " + text, v);
		later();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	// A user's tap, a moment after the last one
	protected static void click(View root, int id) {
		later();
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The options menu as the screen builds it
	protected static Menu menuOf(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	protected static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// Presses a button of the dialog on screen
	protected static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Logs in through the login screen and returns the communities screen it opens
	protected static SuperGroupsActivity login(String email, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, email);
		type(login, R.id.login_password, password);
		click(login, "Log In");
		waitFor(() -> login.isFinishing());
		return next(SuperGroupsActivity.class);
	}

	// Logs in and opens the Clean India updates, with their first page
	protected static BrandUpdatesActivity openUpdates(String email, String password) throws Exception {
		SuperGroupsActivity groups = login(email, password);
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 0);
		BrandUpdatesActivity updates = next(BrandUpdatesActivity.class);
		listOf(listFragment(updates, "status_all").getView(), 9);
		return updates;
	}

	protected static int rowsOf(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	// The intent of the last screen or app asked for
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// The screen's fragment of the given kind, once it is there
	protected static <T extends Fragment> T fragment(final FragmentActivity activity, final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f != null && f.getClass() == type && f.getView() != null) found[0] = f;
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	// A command sent to the server by another member's device
	protected JSONObject call(String path, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next()).getJSONObject("jsonResponse");
	}

	// Another member's device logs in; its token
	protected String tokenOf(String email, String password) throws Exception {
		return call("/om/auth/m/sgu", "email", email, "password", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP)).getString("token");
	}

	// The screen's list fragment with the given id, once it is there
	protected static OyeFragmentList listFragment(final FragmentActivity activity, final String id) throws Exception {
		final OyeFragmentList[] found = new OyeFragmentList[1];
		waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f instanceof OyeFragmentList && id.equals(((OyeFragmentList) f).getFragmentId()) && f.getView() != null) found[0] = (OyeFragmentList) f;
			}
			return found[0] != null;
		});
		return found[0];
	}

	// Waits for a list fragment's list to hold the given number of rows
	protected static ListView listOf(final View root, final int rows) throws Exception {
		final ListView list = (ListView) root.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
		return list;
	}

	// Picks a spinner entry as the user's choice does
	protected static void select(Activity activity, int id, int position) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		spinner.setSelection(position);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Time passes, as between two taps of a user
	protected static void later() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
	}

	// A long press on the row, then the choice of an item of its menu
	protected static void longPress(Activity activity, ListView list, int position, int itemId) {
		View row = list.getAdapter().getView(position, null, list);
		assertFalse("the row has no menu", list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A small picture, as the gallery hands it on
	protected static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	// Picks a filter of the list's filter row
	protected static void choose(ListView list, int spinnerId, String entry) {
		Spinner spinner = (Spinner) list.getAdapter().getView(1, null, list).findViewById(spinnerId);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (entry.equals(spinner.getAdapter().getItem(i))) {
				later();
				spinner.setSelection(i);
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}
}
