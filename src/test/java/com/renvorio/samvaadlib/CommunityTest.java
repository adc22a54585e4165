/*
 * Robolectric tests that drive the community screens from start to finish: the signed-in community
 * list and its cached copy, community details, the join form with its chained region spinners and
 * validation messages, rejoining, the guidelines footer and the app-update prompt. Each test
 * either signs in or builds an activity directly, then moves between screens with helpers
 * inherited from AppTest. Each test waits on a condition before asserting wherever a screen fills
 * in its data after opening. The list file on disk is read and rewritten between steps to make the
 * cached data stale or changed. Later screens then show whether they used the cache or the server.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CommunityTest extends AppTest {

	/**
	 * Renders the row at position through the adapter with no view to recycle and returns the
	 * drawable resource the row's status view background was inflated from. The tests compare this
	 * id to tell membership states apart by colour.
	 */
	private static int statusColour(ListView list, int position) {
		return shadowOf(list.getAdapter().getView(position, null, list).findViewById(R.id.group_status).getBackground()).getCreatedFromResId();
	}

	// Opens the community at the row and its join screen, once the zones are there
	private static JoinSuperGroupActivity joinScreen(SuperGroupsActivity groups, int row) throws Exception {
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), row);
		final SuperGroupActivity detail = next(SuperGroupActivity.class);
		// Clicks Join Now only after the button shows that text, so the click does not land before
		// the details have loaded.
		waitFor(() -> text(detail, R.id.btn_join).equals("Join Now"));
		click(detail, "Join Now");
		JoinSuperGroupActivity join = next(JoinSuperGroupActivity.class);
		final Spinner states = (Spinner) join.findViewById(R.id.join_state);
		// The state spinner must hold four entries before the screen is returned, because callers
		// read index 3 from it straight away.
		waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 4);
		return join;
	}

	private static void send(JoinSuperGroupActivity join) {
		later();
		click(join, "Send Request");
	}

	/**
	 * Scans every dialog Robolectric recorded as shown and returns the first AlertDialog whose
	 * title matches, or null if none matches. contentEquals compares the CharSequence title by its
	 * content.
	 */
	private static AlertDialog dialogTitled(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) return (AlertDialog) d;
		}
		return null;
	}

	@Test
	public void theSignedInListShowsEachMembershipsColourAndRefreshes() throws Exception {
		SuperGroupsActivity groups = login("meena@samvaad.example", "meena1234");
		ListView list = listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3);
		// Rows 0 and 2 of the signed-in list draw different membership backgrounds, yellow and
		// orange.
		assertEquals(R.drawable.photo_box_a_yellow, statusColour(list, 0));
		assertEquals(R.drawable.photo_box_a_orange, statusColour(list, 2));
		// The cached list is shown within 30 minutes; Refresh asks the server again
		JSONObject cached = OyeUtils.readFromFile("sg_data.txt");
		// Renaming the first cached group and rebuilding the activity shows that the list came
		// from the file. Only the edited file holds the name "Old name".
		cached.getJSONArray("groups").getJSONObject(0).put("name", "Old name");
		OyeUtils.writeToFile("sg_data.txt", cached);
		groups = Robolectric.buildActivity(SuperGroupsActivity.class).setup().get();
		final ListView again = listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3);
		assertEquals("Old name", rowText(again, 0, R.id.group_name));
		// After Refresh, the same ListView must show the server's name again in place of the
		// edited cache.
		shadowOf(groups).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> again.getAdapter().getCount() > 0 && rowText(again, 0, R.id.group_name).equals("Clean India"));
	}

	@Test
	public void theCachedListIsAskedForAgainAfterHalfAnHour() throws Exception {
		SuperGroupsActivity groups = login("meena@samvaad.example", "meena1234");
		ListView list = listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3);
		// Another account's token approves id 15 on the server, so the server now holds a newer
		// status than the cached file.
		call("/om/s_membersApprove/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234"), "gupIds", "15");
		// The list was saved 40 minutes ago
		JSONObject cached = OyeUtils.readFromFile("sg_data.txt");
		// minutesLastUpdated counts whole minutes since the epoch, so subtracting 40 moves the
		// save back past the 30-minute window. For example, a current count of 28,000,000 is
		// stored as 27,999,960.
		OyeUtils.writeToFile("sg_data.txt", cached.put("minutesLastUpdated", System.currentTimeMillis() / 60000 - 40));
		leaveAndReturn(groups);
		// Coming back to the screen must fetch again; row 0 turns green once the approval reaches
		// the list.
		waitFor(() -> statusColour(list, 0) == R.drawable.photo_box_a_green);
	}

	@Test
	public void signedOutTheDetailsAskToLogIn() throws Exception {
		CommunitiesActivity communities = Robolectric.buildActivity(CommunitiesActivity.class).setup().get();
		// The activity is built without signing in. Row 2 of the public list is the community
		// whose details are checked below.
		tap(listOf(communities.getWindow().getDecorView(), 3), 2);
		final SuperGroupActivity detail = next(SuperGroupActivity.class);
		waitFor(() -> text(detail, R.id.group_name).equals("Green Earth"));
		assertEquals("Environment", text(detail, R.id.group_category));
		assertEquals("Members: 1", text(detail, R.id.group_members));
		assertEquals("Plant a tree", text(detail, R.id.purpose_description));
		assertEquals("Tree planting across India.", text(detail, R.id.details_description));
		// When signed out, the details screen offers sign-in instead of joining, and it leads to
		// the login screen.
		click(detail, "Login to Samvaad");
		next(LoginActivity.class);
	}

	@Test
	public void joinACommunityMakesThePendingMembership() throws Exception {
		SuperGroupsActivity groups = login("meena@samvaad.example", "meena1234");
		// Row 1 is the community joined here. Its status is read afterwards from index 1 of the
		// cached groups.
		final JoinSuperGroupActivity join = joinScreen(groups, 1);
		// The asset's zones, then the server's newer ones with a third state
		assertEquals("Kerala", ((Spinner) join.findViewById(R.id.join_state)).getAdapter().getItem(3));
		// Fields are filled one at a time, so each submit shows the next validation message in
		// order: empty mobile, short mobile, missing state, then missing MLA region.
		type(join, R.id.join_mobile, "");
		send(join);
		assertEquals("Enter your mobile number to join the Community", text(join, R.id.id_info));
		type(join, R.id.join_mobile, "98765");
		send(join);
		assertEquals("Mobile number must be at least 10 digits long", text(join, R.id.id_info));
		type(join, R.id.join_mobile, "9876501234");
		send(join);
		assertEquals("Select your State", text(join, R.id.id_info));
		// Setting the state, district and MP region leaves only the MLA spinner unset, which is
		// what the next message names.
		select(join, R.id.join_state, 3);
		select(join, R.id.join_large, 1);
		select(join, R.id.join_medium, 1);
		send(join);
		assertEquals("Select your MLA Region (Vidhan Sabha)", text(join, R.id.id_info));
		select(join, R.id.join_small, 2);
		send(join);
		// A successful request finishes the join screen, and the cached group then reads Pending.
		waitFor(() -> join.isFinishing());
		assertEquals("Pending", OyeUtils.readFromFile("sg_data.txt").getJSONArray("groups").getJSONObject(1).getString("status"));
		// Back through the community's details to the list
		leaveAndReturn(groups);
		// After returning, row 1 draws with the yellow background.
		assertEquals(R.drawable.photo_box_a_yellow, statusColour(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 1));
	}

	@Test
	public void anotherStateOrMPRegionClearsTheChoicesBelowIt() throws Exception {
		JoinSuperGroupActivity join = joinScreen(login("meena@samvaad.example", "meena1234"), 1);
		type(join, R.id.join_mobile, "9876501234");
		select(join, R.id.join_state, 3);
		select(join, R.id.join_large, 2);
		select(join, R.id.join_medium, 1);
		select(join, R.id.join_small, 1);
		// Changing the state after all three lower spinners were set resets the district to its
		// prompt. The next submit therefore reports the district.
		select(join, R.id.join_state, 2);
		assertEquals("Select District", ((Spinner) join.findViewById(R.id.join_large)).getSelectedItem());
		send(join);
		assertEquals("Select your District", text(join, R.id.id_info));
		select(join, R.id.join_large, 1);
		select(join, R.id.join_medium, 1);
		select(join, R.id.join_small, 1);
		// Changing the MP region after the MLA region was chosen leaves the state and district in
		// place. The submit then stops at the MLA message.
		select(join, R.id.join_medium, 2);
		send(join);
		assertEquals("Select your MLA Region (Vidhan Sabha)", text(join, R.id.id_info));
	}

	@Test
	public void signedOutTheGuidelinesShowFromTheFooter() throws Exception {
		CommunitiesActivity communities = Robolectric.buildActivity(CommunitiesActivity.class).setup().get();
		// The public list is loaded first, as in the other signed-out test, before the footer link
		// is clicked.
		listOf(communities.getWindow().getDecorView(), 3);
		click(communities, "Please read the Guidelines");
		GuidelinesActivity guide = next(GuidelinesActivity.class);
		assertEquals("Be respectful", rowText(listOf(guide.getWindow().getDecorView(), 2), 0, R.id.guide_title));
	}

	@Test
	public void aWomenOnlyCommunityRefusesMen() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// For this account, row 1 refuses at the Join Now click itself with a toast and never
		// reaches the join form.
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 1);
		final SuperGroupActivity detail = next(SuperGroupActivity.class);
		waitFor(() -> text(detail, R.id.btn_join).equals("Join Now"));
		click(detail, "Join Now");
		assertEquals("Ops! it's a Men-Free Zone.", toast());
	}

	@Test
	public void aCommunityWithAnOptionalPhoneJoinsWithoutOne() throws Exception {
		// Row 2 for this account is a community whose phone number is optional; the email field is
		// validated instead.
		final JoinSuperGroupActivity join = joinScreen(login("kiran@samvaad.example", "kiran1234"), 2);
		// An address with no dot after the @ is rejected before any other field is checked.
		type(join, R.id.join_email, "kiran@samvaad");
		send(join);
		assertEquals("Enter a valid email address", text(join, R.id.id_info));
		type(join, R.id.join_email, "kiran@samvaad.example");
		// The mobile field is left empty and the request still goes through, finishing the screen.
		type(join, R.id.join_mobile, "");
		select(join, R.id.join_state, 1);
		select(join, R.id.join_large, 1);
		select(join, R.id.join_medium, 1);
		select(join, R.id.join_small, 1);
		send(join);
		waitFor(() -> join.isFinishing());
	}

	@Test
	public void rejoinALeftCommunity() throws Exception {
		SuperGroupsActivity groups = login("meena@samvaad.example", "meena1234");
		// Row 2 is a community this account has left. Its button offers a rejoin request instead
		// of the join form.
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 2);
		final SuperGroupActivity detail = next(SuperGroupActivity.class);
		waitFor(() -> text(detail, R.id.btn_join).equals("Send Request to Rejoin"));
		click(detail, "Send Request to Rejoin");
		waitFor(() -> "Request Sent".equals(toast()));
		// The request is sent from the details screen, and that screen updates its status line
		// without being reopened.
		assertEquals("Membership Approval Pending", text(detail, R.id.group_member_status));
	}

	@Test
	public void guidelinesAreReadOnceAcknowledged() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3);
		// Refresh is clicked first, and the footer must become visible before it is clicked.
		shadowOf(groups).clickMenuItem(R.id.menu_refresh);
		final View footer = groups.findViewById(R.id.id_guide);
		waitFor(() -> footer.getVisibility() == View.VISIBLE);
		click(groups, "Please read the Guidelines");
		GuidelinesActivity guide = next(GuidelinesActivity.class);
		assertEquals("Community Guidelines", guide.getSupportActionBar().getTitle());
		assertEquals("Be respectful", rowText(listOf(guide.getWindow().getDecorView(), 2), 0, R.id.guide_title));
		// Acknowledging shows a toast and hides the footer. The steps that follow show it stays
		// hidden when the guidelines are opened from the menu.
		click(guide, "I have read the Guidelines");
		assertEquals("Thank You.", toast());
		assertEquals(View.GONE, guide.findViewById(R.id.id_guide).getVisibility());
		// The menu item opens it too, now without the footer
		shadowOf(groups).clickMenuItem(R.id.menu_guidelines);
		guide = next(GuidelinesActivity.class);
		assertEquals(View.GONE, guide.findViewById(R.id.id_guide).getVisibility());
	}

	@Test
	public void aNewerAppVersionOffersTheUpdateOnce() throws Exception {
		SuperGroupsActivity groups = login("ravi@samvaad.example", "ravi1234");
		// Row 0 opens the community's updates screen, where the update prompt appears.
		tap(listOf(fragment(groups, SuperGroupsFragment.class).getView(), 3), 0);
		next(BrandUpdatesActivity.class);
		waitFor(() -> dialogTitled("Update App") != null);
		dialogTitled("Update App").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.renvorio.oye", store.getData().toString());
		// Clearing the recorded dialogs and opening the updates screen again must not show the
		// prompt a second time. Waiting for the active community lets that screen finish loading
		// before the check.
		ShadowDialog.reset();
		Robolectric.buildActivity(BrandUpdatesActivity.class).setup();
		waitFor(() -> AppData.getActiveCommunity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogTitled("Update App") == null);
	}
}
