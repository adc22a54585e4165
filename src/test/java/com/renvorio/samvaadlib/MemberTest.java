/*
 * Robolectric tests for the member screens: the directory with its search and regional filter,
 * member profiles and their contact buttons, the long-press contact menu, wall posts, managing a
 * member's rank and block state, pending requests, the team list and the navigation drawer. Most
 * tests start from a community's updates screen opened through the inherited openUpdates helper,
 * then step through menus and list taps. They assert on rendered rows or on the intent that was
 * started. Where a test needs a particular membership or active community, it writes shared state
 * such as AppData profiles and OyeSharedData keys directly.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends AppTest {

	// Asha opens the members of Clean India from its updates
	private static BrandMembersActivity ashasDirectory() throws Exception {
		BrandUpdatesActivity updates = openUpdates("asha@samvaad.example", "asha1234");
		shadowOf(updates).clickMenuItem(R.id.menu_members);
		return next(BrandMembersActivity.class);
	}

	@Test
	public void theDirectoryListsSearchesAndFiltersMembers() throws Exception {
		BrandMembersActivity members = ashasDirectory();
		// The all-members tab is found by its fragment tag, and the search field and button sit
		// inside that tab's view.
		final View all = listFragment(members, "member_all").getView();
		final ListView list = listOf(all, 4);
		assertEquals("Asha Rao", rowText(list, 2, R.id.member_name));
		assertEquals("Ravi Kumar", rowText(list, 3, R.id.member_name));
		type(all, R.id.id_search_text, "r");
		click(all, R.id.id_search_button);
		// A one-letter query leaves four rows. The full name narrows the list to three rows, with
		// the match at index 2.
		assertEquals(4, rowsOf(list));
		type(all, R.id.id_search_text, "ravi");
		click(all, R.id.id_search_button);
		waitFor(() -> rowsOf(list) == 3);
		assertEquals("Ravi Kumar", rowText(list, 2, R.id.member_name));

		final ListView regional = listOf(listFragment(members, "member_regional").getView(), 4);
		// The state spinner lives in row 1 of the regional list, so it is taken from a freshly
		// rendered row.
		Spinner states = (Spinner) regional.getAdapter().getView(1, null, regional).findViewById(R.id.id_spinner);
		int karnataka = ((android.widget.ArrayAdapter<String>) states.getAdapter()).getPosition("Karnataka");
		later();
		states.setSelection(karnataka);
		// The selection listener is called directly after setSelection, and the regional list is
		// then waited on until it shows three rows.
		states.getOnItemSelectedListener().onItemSelected(states, null, karnataka, karnataka);
		waitFor(() -> rowsOf(regional) == 3);
		assertEquals("Asha Rao", rowText(regional, 2, R.id.member_name));
	}

	@Test
	public void aMembersProfileShowsTheirUpdatesAndContacts() throws Exception {
		BrandMembersActivity members = ashasDirectory();
		ListView list = listOf(listFragment(members, "member_all").getView(), 4);
		tap(list, 3);
		SuperMemberActivity ravi = next(SuperMemberActivity.class);
		final ListView profile = listOf(ravi.getWindow().getDecorView(), 7);
		assertEquals("Ravi Kumar", rowText(profile, 0, R.id.lta_title));
		assertEquals("Bins installed in Adyar.", rowText(profile, 3, R.id.post));
		// Row 1 of the profile holds the call, SMS and message buttons.
		View contacts = profile.getAdapter().getView(1, null, profile);

		later();
		contacts.findViewById(R.id.contact_btn_call).performClick();
		// Call dials the number with a leading 0, while SMS passes the number without it in the
		// address extra.
		assertEquals("tel:09123456780", started().getDataString());
		later();
		contacts.findViewById(R.id.contact_btn_sms).performClick();
		assertEquals("9123456780", started().getStringExtra("address"));
		later();
		contacts.findViewById(R.id.contact_btn_mesg).performClick();
		MessageDetailsActivity conversation = next(MessageDetailsActivity.class);
		// The message button opens a conversation whose friendId is this member's id, given as a
		// string.
		assertEquals("2", conversation.getIntent().getStringExtra("friendId"));
		assertTrue(menuOf(ravi).findItem(R.id.menu_email).isVisible());
	}

	@Test
	public void theContactMenuNeedsAnActiveMembership() throws Exception {
		BrandMembersActivity members = ashasDirectory();
		ListView list = listOf(listFragment(members, "member_all").getView(), 4);
		// Long-pressing row 3 and choosing the call item dials the member while the viewer's
		// membership is active.
		longPress(members, list, 3, R.id.id_call);
		assertEquals("tel:09123456780", started().getDataString());

		// A pending member gets no contact menu
		AppData.setMyGroupProfile(new org.json.JSONObject().put("status", "Pending"));
		View row = list.getAdapter().getView(3, null, list);
		// The long-click listener still consumes the press and returns true.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 3));
	}

	@Test
	public void myMembershipAndACommentersProfile() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		// menu_member_me opens the signed-in member's own profile.
		shadowOf(updates).clickMenuItem(R.id.menu_member_me);
		SuperMemberActivity me = next(SuperMemberActivity.class);
		assertEquals("Ravi Kumar", rowText(listOf(me.getWindow().getDecorView(), 3), 0, R.id.lta_title));

		ListView list = listOf(listFragment(updates, "status_all").getView(), 9);
		tap(list, 2);
		StatusDetailsActivity details = next(StatusDetailsActivity.class);
		ListView comments = listOf(details.getWindow().getDecorView(), 9);
		// Tapping comment row 3 opens that commenter's profile.
		tap(comments, 3);
		SuperMemberActivity commenter = next(SuperMemberActivity.class);
		assertEquals("Asha Rao", rowText(listOf(commenter.getWindow().getDecorView(), 3), 0, R.id.lta_title));
		// The poster's picture opens the poster
		later();
		// Row 0's picture belongs to the poster. Clicking it saves the poster's id under
		// selected-member-id and starts the profile screen.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.img).performClick();
		assertEquals(SuperMemberActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("12", OyeSharedData.read("selected-member-id"));
	}

	@Test
	public void brandMemberActivityShowsTheSelectedMember() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// Id 11 is saved under selected-member-id before the screen opens, and the screen must
		// show that member.
		OyeSharedData.save("selected-member-id", "11");
		BrandMemberActivity member = open(BrandMemberActivity.class, null);
		assertEquals("Asha Rao", rowText(listOf(member.getWindow().getDecorView(), 3), 0, R.id.lta_title));
	}

	@Test
	public void wallPostsModeListsMyPostsAndResetsTheWallCounter() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// The wallposts extra opens the profile screen on the signed-in member's wall.
		SuperMemberActivity wall = open(SuperMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(), SuperMemberActivity.class).putExtra("wallposts", true));
		ListView list = listOf(wall.getWindow().getDecorView(), 7);
		assertEquals("Bins installed in Adyar.", rowText(list, 3, R.id.post));
		// Opening the wall writes a sync time and sets wall-count to 0. The test waits for the
		// sync time before reading the counter.
		waitFor(() -> OyeSharedData.read("wall-sync-time", "").length() > 0);
		assertEquals("0", OyeSharedData.read("wall-count", ""));
	}

	@Test
	public void wallPostsFilterByTheMemberTypeTheyAddress() throws Exception {
		// A post addressed to the ctm member type is created on the server before signing in, so
		// the filter below can find it.
		call("/graphObject/post/m/sgu/token/" + tokenOf("ravi@samvaad.example", "ravi1234") + "/id/1",
				"StatusStreamForm[status]", "Core team: the route map is ready.", "StatusStreamForm[superTo]", "ctm", "timeTag", "1");
		login("ravi@samvaad.example", "ravi1234");
		SuperMemberActivity wall = open(SuperMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(), SuperMemberActivity.class).putExtra("wallposts", true));
		final ListView list = listOf(wall.getWindow().getDecorView(), 8);
		// The Core Team Member filter leaves four rows with the new post last, and All Members
		// brings back eight.
		choose(list, R.id.id_spinner, "Core Team Member");
		waitFor(() -> rowsOf(list) == 4);
		assertEquals("Core team: the route map is ready.", rowText(list, 3, R.id.post));
		choose(list, R.id.id_spinner, "All Members");
		waitFor(() -> rowsOf(list) == 8);
	}

	@Test
	public void manageAMembersRankAndBlockAndUnblock() throws Exception {
		BrandMembersActivity members = ashasDirectory();
		tap(listOf(listFragment(members, "member_all").getView(), 4), 3);
		SuperMemberActivity ravi = next(SuperMemberActivity.class);
		listOf(ravi.getWindow().getDecorView(), 3);
		assertTrue(menuOf(ravi).findItem(R.id.menu_manage).isVisible());
		shadowOf(ravi).clickMenuItem(R.id.menu_manage);
		final ManageMemberActivity manage = next(ManageMemberActivity.class);
		Spinner ranks = (Spinner) manage.findViewById(R.id.id_spinner_rights);
		// The ranks below mine, after the member's own
		assertEquals(6, ranks.getAdapter().getCount());
		assertFalse(((android.widget.ArrayAdapter<String>) ranks.getAdapter()).getPosition("Core Team Member") >= 0);
		select(manage, R.id.id_spinner_rights, 3);
		click(manage, R.id.id_pm_approve);
		waitFor(() -> "Member info has been updated.".equals(toast()));
		// The change shows up in AppData's member profile as the new rights value.
		assertEquals("Regional Team Member", AppData.getMemberGroupProfile().optString("rights"));

		click(manage, R.id.id_pm_block);
		// Each block toggle asks for confirmation. Blocking switches the button to Unblock and
		// disables approve, and unblocking switches it back.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(manage, R.id.id_pm_block).equals("Unblock"));
		assertFalse(manage.findViewById(R.id.id_pm_approve).isEnabled());
		click(manage, R.id.id_pm_block);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(manage, R.id.id_pm_block).equals("Block"));
	}

	@Test
	public void approvePendingRequests() throws Exception {
		BrandUpdatesActivity updates = openUpdates("asha@samvaad.example", "asha1234");
		assertTrue(menuOf(updates).findItem(R.id.menu_pending_requests).isVisible());
		shadowOf(updates).clickMenuItem(R.id.menu_pending_requests);
		final TeamMembersActivity pending = next(TeamMembersActivity.class);
		assertEquals("Pending Requests", pending.getSupportActionBar().getTitle());
		ListView list = listOf(pending.getWindow().getDecorView(), 2);
		assertEquals("Meena Iyer", rowText(list, 1, R.id.member_name));
		// The header row counts members and pending requests. Approving all of them finishes the
		// screen with a toast saying none remain.
		assertEquals("Members: 2 (1 pending)", rowText(list, 0, R.id.lta_text_b));
		shadowOf(pending).clickMenuItem(R.id.menu_approve_pending);
		waitFor(() -> pending.isFinishing());
		assertEquals("No pending-requests", toast());

		// Meena signs in on her own phone
		AppData.onLogout();
		SuperGroupsActivity meena = login("meena@samvaad.example", "meena1234");
		ListView groups = listOf(fragment(meena, SuperGroupsFragment.class).getView(), 3);
		assertEquals("Active", OyeUtils.readFromFile("sg_data.txt").getJSONArray("groups").getJSONObject(0).getString("status"));
	}

	@Test
	public void myTeamListsTheMembersBelowMe() throws Exception {
		BrandUpdatesActivity updates = openUpdates("asha@samvaad.example", "asha1234");
		assertTrue(menuOf(updates).findItem(R.id.menu_my_team).isVisible());
		shadowOf(updates).clickMenuItem(R.id.menu_my_team);
		TeamMembersActivity team = next(TeamMembersActivity.class);
		ListView list = listOf(team.getWindow().getDecorView(), 2);
		// The team list has two rows with the member in row 1, and tapping it opens the manage
		// screen for that member.
		assertEquals(2, rowsOf(list));
		assertEquals("Ravi Kumar", rowText(list, 1, R.id.member_name));
		tap(list, 1);
		ManageMemberActivity manage = next(ManageMemberActivity.class);
		assertEquals("Ravi Kumar", text(manage, R.id.id_pm_name));
	}

	@Test
	public void aMemberWithoutATeamHasNoTeamMenu() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		// Both team menus stay hidden for this account.
		assertFalse(menuOf(updates).findItem(R.id.menu_my_team).isVisible());
		assertFalse(menuOf(updates).findItem(R.id.menu_pending_requests).isVisible());
	}

	@Test
	public void theDrawerTakesACommunityNoLongerListedAsNotJoined() throws Exception {
		// Ravi is a member of the last community listed
		login("ravi@samvaad.example", "ravi1234");
		// Community 99 is saved as the active one before the drawer opens. Tapping drawer row 1
		// then starts the community details screen.
		OyeSharedData.save("active-sgid", "99");
		SuperMembersActivity activity = open(SuperMembersActivity.class, null);
		tap((ListView) activity.findViewById(R.id.left_drawer), 1);
		assertEquals(SuperGroupActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theDrawerOpensEachScreenAndShowsTheCounters() throws Exception {
		// Asha is not a member of the last community listed
		login("asha@samvaad.example", "asha1234");
		// The active community and message count are saved first, so the drawer must show a
		// Messages counter of 3.
		OyeSharedData.save("active-sgid", "1");
		OyeSharedData.save("message-count", "3");
		SuperMembersActivity activity = open(SuperMembersActivity.class, null);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The drawer has fourteen rows, and row 0 is disabled.
		assertEquals(14, drawer.getAdapter().getCount());
		View messages = drawer.getAdapter().getView(4, null, drawer);
		assertEquals("Messages", ((TextView) messages.findViewById(R.id.id_drawer_title)).getText().toString());
		assertEquals("3", ((TextView) messages.findViewById(R.id.id_drawer_counter)).getText().toString());
		assertFalse(drawer.getAdapter().isEnabled(0));

		// A null entry marks a row that must start no activity. The loop covers rows 0 to 12, and
		// row 13 is checked separately.
		Class<?>[] screens = { null, BrandUpdatesActivity.class, BrandVideoUpdatesActivity.class, BrandMembersActivity.class,
				MessagesActivity.class, NotificationsActivity.class, null, MyProfileActivity.class, OyePreferences.class,
				null, GuidelinesActivity.class, HelpActivity.class, AboutActivity.class };
		for (int position = 0; position < screens.length; position++) {
			tap(drawer, position);
			Intent intent = started();
			if (screens[position] == null) {
				assertEquals(null, intent);
			} else {
				assertEquals(screens[position].getName(), intent.getComponent().getClassName());
			}
		}
		// Tapping through the drawer leaves the active community unchanged.
		assertEquals("1", OyeSharedData.read("active-sgid", ""));
		// Row 13, the last one, shows a logout confirmation dialog instead of starting a screen.
		tap(drawer, 13);
		assertEquals("Click OK to Logout", shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
