package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
		server = new StubServer("stubs/server/seed.json");
		port = server.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefServerIP", "127.0.0.1:" + port).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Lets the main looper run until the condition holds (Volley answers on it)
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	// The screen that the last startActivity asked for, created and resumed
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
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
		View v = findByText(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The options menu as the screen builds it
	protected static Menu menuOf(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
