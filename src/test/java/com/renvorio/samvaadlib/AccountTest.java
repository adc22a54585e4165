/*
 * Drives the welcome, sign-up, login, password reset, logout, settings and profile screens end to
 * end against the stub server, which AppTest starts fresh for each test. Each test acts as a user
 * would, through clicks, typed text and dialog buttons. It then checks the screen opened next, the
 * text shown or toasted, and what the app stored in shared data or files. Server answers arrive on
 * the main looper, so steps that depend on them go through waitFor instead of asserting at once.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvorio.oye.App;
import com.renvorio.oye.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTest {

	@Test
	public void introShowsOnceAndEnterInstallsTheShortcutOnce() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), "Enter");
		next(CommunitiesActivity.class);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The intro is shown once a run: the second start forwards at once
		assertTrue(again.isFinishing());
		next(CommunitiesActivity.class);
		// Two passes through the welcome screen have forwarded to communities by now, yet exactly
		// one INSTALL_SHORTCUT broadcast may have been sent.
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) shortcuts.add(i);
		}
		assertEquals(1, shortcuts.size());
		// With the welcome screen forced on, the shortcut's own intent replayed into
		// ShortCutActivity must start WelcomeActivity.
		App.setShowWelcome(true);
		Intent shortcut = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpSignsInAndOpensTheCommunities() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "Not Registered? Sign Up!");
		final SignUpActivity signUp = next(SignUpActivity.class);
		type(signUp, R.id.id_firstname, "Lata");
		type(signUp, R.id.id_lastname, "Nair");
		type(signUp, R.id.id_email, "lata@samvaad.example");
		click(signUp, "Female");
		click(signUp, R.id.id_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picker months count from zero, so month 4 is May and the field reads 20/5/1991.
		picker.updateDate(1991, 4, 20);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("20/5/1991", text(signUp, R.id.id_birthday));
		type(signUp, R.id.id_password, "lata1234");
		click(signUp, "Register");
		// The positive button confirms the dialog that Register opens; the screen finishes only
		// once the server has answered.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> signUp.isFinishing());
		next(SuperGroupsActivity.class);
		assertTrue(AppData.isSignedIn());
		// The stored name joins the first and last name with a space.
		assertEquals("Lata Nair", OyeSharedData.read("name"));
	}

	@Test
	public void signUpChecksItsInputAndShowsTheServersRefusal() throws Exception {
		final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(signUp, R.id.id_firstname, "Ravi");
		type(signUp, R.id.id_lastname, "Kumar");
		// The screen checks the email first, then the gender, then the password. Each click shows
		// only the first failing rule in the title, and this address has no dot after the @.
		type(signUp, R.id.id_email, "ravi@samvaad");
		click(signUp, "Register");
		assertEquals("Please enter a valid email address", text(signUp, R.id.id_title));
		type(signUp, R.id.id_email, "ravi@samvaad.example");
		click(signUp, "Register");
		assertEquals("Select Gender", text(signUp, R.id.id_title));
		click(signUp, "Male");
		// Five characters, one below the six-character minimum.
		type(signUp, R.id.id_password, "ravi1");
		click(signUp, "Register");
		assertEquals("Password must be at least 6 character long", text(signUp, R.id.id_title));
		type(signUp, R.id.id_password, "ravi12345");
		click(signUp, "Register");
		// The input now passes, and the server refuses it because the seed already holds this
		// address, so no sign-in follows.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(signUp, R.id.id_title).equals("This e-mail is already registered"));
		assertFalse(AppData.isSignedIn());
	}

	@Test
	public void aSecondSignUpWithinADayIsRefused() throws Exception {
		// The registration time is stored in seconds and set one hour back, inside the one-day
		// window that blocks a second sign-up.
		OyeSharedData.saveLong("registration-time", System.currentTimeMillis() / 1000 - 3600);
		OyeSharedData.save("registration-email", "lata@samvaad.example");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "Not Registered? Sign Up!");
		// No sign-up screen starts; the login screen is filled with the registered address
		// instead.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("lata@samvaad.example", text(login, R.id.login_email));
		assertEquals("Login to Samvaad", text(login, R.id.login_title));
	}

	@Test
	public void logInStoresTheGroupsGuideAndRanksAndIsRemembered() throws Exception {
		SuperGroupsActivity groups = login("asha@samvaad.example", "asha1234");
		// The password is not stored
		assertEquals("", OyeSharedData.read("code", ""));
		// The first stored group must read Active, and the guidelines and rank codes were saved by
		// the same login.
		assertEquals("Active", OyeUtils.readFromFile("sg_data.txt").getJSONArray("groups").getJSONObject(0).getString("status"));
		assertEquals("g1", OyeUtils.readFromFile("sg_guidelines.txt").getString("guideId"));
		assertEquals("ctm", AppData.getCodeForMemberRank("Core Team Member"));
		AppData.setRunningActivityContext(groups);
		// The login screen, opened while signed in, reopens the remembered screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		Intent reopen = next(SuperGroupsActivity.class).getIntent();
		// The screen still open takes the new intent's Up navigation
		controllerOf(groups).newIntent(reopen);
		assertTrue(groups.mCreateParentForUpNavigation);
		// Even with the welcome screen forced on, a signed-in user is forwarded past it to the
		// communities screen.
		App.setShowWelcome(true);
		assertTrue(Robolectric.buildActivity(WelcomeActivity.class).setup().get().isFinishing());
		next(SuperGroupsActivity.class);
	}

	@Test
	public void logInWithTheEnterKey() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, "ravi@samvaad.example");
		EditText password = (EditText) login.findViewById(R.id.login_password);
		// The text is set straight into the password field, and an Enter key-down there must
		// submit the form without any Log In click.
		password.setText("ravi1234");
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> login.isFinishing());
		next(SuperGroupsActivity.class);
	}

	@Test
	public void logInRefusesShortAndWrongCredentials() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The email is five characters and the password six. The screen refuses them with a toast,
		// whereas the wrong password below reaches the server and fails in the title.
		type(login, R.id.login_email, "a@b.c");
		type(login, R.id.login_password, "secret");
		click(login, "Log In");
		assertEquals("Email or Password is too short!", toast());
		type(login, R.id.login_email, "asha@samvaad.example");
		type(login, R.id.login_password, "wrong-password");
		click(login, "Log In");
		waitFor(() -> text(login, R.id.login_title).equals("Login failed. Check your email/password"));
		assertFalse(AppData.isSignedIn());
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "Forgot Password? Click Here");
		final ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// The local address check answers by toast; the unknown and known addresses below need the
		// server and report in the title.
		type(reset, R.id.id_reset_email, "nobody@samvaad");
		click(reset, "Reset Password");
		assertEquals("Please enter a valid email address", toast());
		type(reset, R.id.id_reset_email, "nobody@samvaad.example");
		click(reset, "Reset Password");
		waitFor(() -> text(reset, R.id.id_reset_title).equals("No account uses this e-mail"));
		type(reset, R.id.id_reset_email, "ravi@samvaad.example");
		click(reset, "Reset Password");
		waitFor(() -> text(reset, R.id.id_reset_title).equals("Password Reset"));
		assertEquals("A new password has been sent to ravi@samvaad.example", text(reset, R.id.id_reset_details));
		assertEquals(View.VISIBLE, reset.findViewById(R.id.id_btn_continue).getVisibility());
	}

	@Test
	public void logOutFromTheMenu() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		shadowOf(groups).clickMenuItem(R.id.menu_logout);
		// Logout asks for confirmation first. The toast is awaited because it may appear only
		// after the login screen opens.
		answer(DialogInterface.BUTTON_POSITIVE);
		final LoginActivity login = next(LoginActivity.class);
		waitFor(() -> "You have been logged out".equals(toast()));
		assertFalse(AppData.isSignedIn());
	}

	@Test
	public void anInvalidTokenSignsOut() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// The refresh command now carries a token the stub does not accept, which signs the app
		// out and sends it back to login.
		OyeSharedData.save("token", "expired");
		shadowOf(groups).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> groups.isFinishing());
		next(LoginActivity.class);
		waitFor(() -> "You have been logged out".equals(toast()));
		assertFalse(AppData.isSignedIn());
	}

	@Test
	public void settingsUnlockTheServerAddress() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(menuOf(login).findItem(R.id.menu_settings).isVisible());
		// This special login unlocks the hidden settings item, confirmed by its toast, for login
		// screens built afterwards.
		type(login, R.id.login_email, "setip@exampleco.example");
		type(login, R.id.login_password, "none");
		click(login, "Log In");
		assertEquals("Done! Enjoy!", toast());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(menuOf(login).findItem(R.id.menu_settings).isVisible());
		shadowOf(login).clickMenuItem(R.id.menu_settings);
		OyePreferences prefs = next(OyePreferences.class);
		assertTrue(prefs.getPreferenceScreen().findPreference("AutoCopy") != null);
		// The next command goes to the address entered in the field
		String key = prefs.getPreferenceScreen().findPreference("prefServerIP").getKey();
		// Nothing is expected to answer on port 1, so the login fails with the generic processing
		// error.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString(key, "127.0.0.1:1").commit();
		final LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(refused, R.id.login_email, "ravi@samvaad.example");
		type(refused, R.id.login_password, "ravi1234");
		click(refused, "Log In");
		waitFor(() -> text(refused, R.id.login_title).equals("Request could not be processed"));
		// Pointing the setting back at the stub's port lets the next login succeed again.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString(key, "127.0.0.1:" + port).commit();
		login("ravi@samvaad.example", "ravi1234");
	}

	@Test
	public void settingsHaveASwitchPerActiveGroup() throws Exception {
		login("asha@samvaad.example", "asha1234");
		OyePreferences prefs = Robolectric.buildActivity(OyePreferences.class).setup().get();
		// Switch keys are group ids: this account gets switches for groups 1 and 2 but none for 3.
		assertTrue(prefs.getPreferenceScreen().findPreference("1") != null);
		assertTrue(prefs.getPreferenceScreen().findPreference("2") != null);
		assertNull(prefs.getPreferenceScreen().findPreference("3"));
	}

	@Test
	public void aProfileWithItsGenderInSmallLettersUpdates() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// A stored profile whose gender is in lower case must still pass the screen's update.
		AppData.setMyProfile(new org.json.JSONObject().put("firstname", "Ravi").put("lastname", "Kumar").put("gender", "male"));
		shadowOf(groups).clickMenuItem(R.id.menu_profile);
		final MyProfileActivity profile = next(MyProfileActivity.class);
		waitFor(() -> profile.findViewById(R.id.id_lastname) != null && text(profile, R.id.id_lastname).equals("Kumar"));
		click(profile, "Update");
		waitFor(() -> "Profile Updated".equals(toast()));
	}

	@Test
	public void myProfileUpdatesInfoAndPassword() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// Right after logging in no profile is stored: the screen asks for it
		shadowOf(groups).clickMenuItem(R.id.menu_profile);
		final MyProfileActivity profile = next(MyProfileActivity.class);
		// The last name is awaited because the screen fills its fields only once the profile
		// arrives.
		waitFor(() -> profile.findViewById(R.id.id_lastname) != null && text(profile, R.id.id_lastname).equals("Kumar"));
		// The profile screen shows the birthday as year-month-day, unlike the day/month/year of
		// the sign-up field.
		assertEquals("1992-7-1", text(profile, R.id.id_birthday));
		type(profile, R.id.id_firstname, "Ravindra");
		click(profile, "Update");
		waitFor(() -> "Profile Updated".equals(toast()));
		assertEquals("Ravindra", OyeUtils.readFromFile("sg_profile_data.txt").optString("firstname"));

		((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
		// Idling lets the pager lay out the password page before its fields are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The title is looked up under the password page's own parent, since the profile page has
		// a view with the same id that an activity-wide lookup could return first.
		final View passwordPage = (View) profile.findViewById(R.id.id_oldPassword).getParent();
		type(profile, R.id.id_oldPassword, "wrong123");
		type(profile, R.id.id_newPassword, "ravi5678");
		click(profile, "Change Password");
		waitFor(() -> ((TextView) passwordPage.findViewById(R.id.id_title)).getText().toString().equals("The old password is wrong"));
		type(profile, R.id.id_oldPassword, "ravi1234");
		type(profile, R.id.id_newPassword, "ravi5678");
		click(profile, "Change Password");
		waitFor(() -> "Password Updated".equals(toast()));

		shadowOf(profile).clickMenuItem(R.id.menu_logout);
		answer(DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
		waitFor(() -> "You have been logged out".equals(toast()));
		// Logging in again with the new password shows the change reached the server.
		login("ravi@samvaad.example", "ravi5678");
	}
}
