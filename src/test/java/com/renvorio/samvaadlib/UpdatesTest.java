/*
 * Tests the community updates feed and the screens around it. These cover paging, the filter tabs,
 * search, the offline list, posting with a photo and its draft, details with likes and comments,
 * edit and delete, sharing, the photo viewer, links and videos, and the videos feed. Each test
 * opens the feed for an account through openUpdates and takes a tab's list through updatesOf. It
 * then drives the list by building row views, clicking menu items and answering dialogs, and polls
 * with waitFor until the rows or the shared data change. Some tests first change server data
 * directly through call() with another account's token. Asking the adapter for a row view also
 * triggers paging.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

public class UpdatesTest extends AppTest {

	/**
	 * The tab fragment is found by its tag; rows is passed on to listOf as the number of rows the
	 * list should show.
	 */
	private static ListView updatesOf(BrandUpdatesActivity updates, String tab, int rows) throws Exception {
		return listOf(listFragment(updates, tab).getView(), rows);
	}

	@Test
	public void readTheUpdatesSevenAPage() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		// The first post is at row 2, so rows 0 and 1 come before the seven posts of the first
		// page: 2 + 7 = 9.
		final ListView list = updatesOf(updates, "status_all", 9);
		assertEquals("Clean India", rowText(list, 0, R.id.lta_title));
		assertEquals("Bins installed in Adyar.", rowText(list, 2, R.id.post));
		assertEquals("In Tamil Nadu", rowText(list, 2, R.id.id_region));
		assertEquals(9, rowsOf(list));
		// Drawing the row five from the end asks for the next page
		list.getAdapter().getView(rowsOf(list) - 5, null, list);
		// Drawing row 9 - 5 = 4 triggers the next page, which adds two rows for 11 in all.
		waitFor(() -> rowsOf(list) == 11);
		assertEquals("Welcome to Clean India! Our first drive is this Sunday.", rowText(list, 10, R.id.post));
	}

	@Test
	public void theRegionalRankAndBrowseTabsFilter() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView regional = updatesOf(updates, "status_regional", 9);
		// Picking a state reloads the regional tab with that state's updates.
		choose(regional, R.id.id_spinner, "Karnataka");
		waitFor(() -> rowsOf(regional) == 4);
		assertEquals("Next meeting on Monday.", rowText(regional, 2, R.id.post));

		((android.support.v4.view.ViewPager) updates.findViewById(R.id.pager)).setCurrentItem(2);
		// The by-rank tab is pager page 2 and browse is page 3.
		final ListView byRank = updatesOf(updates, "status_byrank", 9);
		choose(byRank, R.id.id_spinner, "Core Team Member");
		waitFor(() -> rowsOf(byRank) == 7);

		((android.support.v4.view.ViewPager) updates.findViewById(R.id.pager)).setCurrentItem(3);
		final ListView browse = updatesOf(updates, "status_browse", 9);
		choose(browse, R.id.states_spinner, "Tamil Nadu");
		choose(browse, R.id.membertype_spinner, "Core Team Member");
		// Choosing values in browse's spinners alone does not reload the list; it keeps its 9
		// rows.
		assertEquals(9, rowsOf(browse));
		// Browse applies both with its button
		View filter = browse.getAdapter().getView(1, null, browse);
		// Row 1 of the browse list is the filter row that holds the Apply button.
		later();
		findByText(filter, "Apply").performClick();
		waitFor(() -> rowsOf(browse) == 2);
	}

	@Test
	public void theLastListIsShownWhenTheNetworkFails() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		updatesOf(updates, "status_all", 9);
		controllerOf(updates).pause().stop();
		server.stop();
		// The first screen is stopped, the server is shut down and a fresh screen is opened. The
		// same post at row 2 must then come from the list kept by the earlier load.
		BrandUpdatesActivity again = open(BrandUpdatesActivity.class, null);
		ListView list = updatesOf(again, "status_all", 9);
		assertEquals("Bins installed in Adyar.", rowText(list, 2, R.id.post));
	}

	@Test
	public void searchTheUpdates() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		View tab = listFragment(updates, "status_all").getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.id_search_box).getVisibility());
		type(tab, R.id.id_search_text, "vo");
		click(tab, R.id.id_search_button);
		// A two-letter term leaves the nine rows as they were, while the full word narrows the
		// list to 4.
		assertEquals(9, rowsOf(list));
		type(tab, R.id.id_search_text, "volunteer");
		click(tab, R.id.id_search_button);
		waitFor(() -> rowsOf(list) == 4);
		assertEquals("Thanks to every volunteer!", rowText(list, 2, R.id.post));
	}

	@Test
	public void comingBackAfterAMinuteTellsOfNewUpdates() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		updatesOf(updates, "status_all", 9);
		// Within the minute nothing is asked
		later();
		// The screen is left and returned to within the minute.
		leaveAndReturn(updates);
		// The new-updates banner stays hidden.
		assertEquals(View.GONE, listFragment(updates, "status_all").getView().findViewById(R.id.id_updates_listtop).getVisibility());
		ActivityController<?> controller = controllerOf(updates);
		controller.pause().stop();
		// Another account posts while this screen is stopped.
		call("/graphObject/post/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234") + "/id/1",
				"StatusStreamForm[status]", "Drive moved to Saturday.", "timeTag", "1");
		// The last answer came two minutes ago
		listFragment(updates, "status_all").mLastResponseTime -= 120;
		// Subtracting 120 puts the last answer two minutes back, past the minute, so resuming asks
		// the server how many posts are new.
		controller.restart().start().resume();
		final View header = listFragment(updates, "status_all").getView().findViewById(R.id.id_updates_listtop);
		// The banner reports the one post made above.
		waitFor(() -> text(header, R.id.id_updates_listtop).equals("Refresh to get 1 new updates"));
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	@Test
	public void postAStatusWithAPhoto() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		shadowOf(updates).clickMenuItem(R.id.menu_poststatus);
		PostStatusActivity post = next(PostStatusActivity.class);
		later();
		click(post, "Post");
		// Posting with an empty box is refused with a toast and the screen stays open.
		assertEquals("Too short to post", toast());

		// A photo from the gallery, shown, rotated and kept
		Uri photo = Uri.parse("content://media/external/images/1");
		// The resolver shadow serves picture()'s bytes for this URI, so the activity can read the
		// image picked below.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture()));
		shadowOf(post).clickMenuItem(R.id.menu_gallery_icon);
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// The picked image comes back as the chooser's result, with the URI as its data.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, post.findViewById(R.id.id_image).getVisibility());
		click(post, "Rotate");

		type(post, R.id.post_edittext, "Planted 20 trees near the lake.");
		// The state spinner is set to its second entry before posting.
		select(post, R.id.post_spinner_states, 1);
		later();
		click(post, "Post");
		waitFor(() -> post.isFinishing());
		leaveAndReturn(updates);
		// The feed still has 9 rows, with the new post at row 2 and its photo view shown.
		waitFor(() -> rowsOf(list) == 9 && rowText(list, 2, R.id.post).equals("Planted 20 trees near the lake."));
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.postphoto).getVisibility());
	}

	@Test
	public void aRemovedPhotoGoesAndTheDraftIsKeptPerGroup() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		updatesOf(updates, "status_all", 9);
		shadowOf(updates).clickMenuItem(R.id.menu_poststatus);
		PostStatusActivity first = next(PostStatusActivity.class);
		Uri photo = Uri.parse("content://media/external/images/2");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture()));
		shadowOf(first).clickMenuItem(R.id.menu_gallery_icon);
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		click(first, "Remove");
		// Remove hides the whole image block, not just the picture.
		assertEquals(View.GONE, first.findViewById(R.id.id_image_ll).getVisibility());
		type(first, R.id.post_edittext, "Half written");
		// The screen is destroyed with text typed; the new PostStatusActivity must show that
		// draft.
		controllerOf(first).pause().stop().destroy();
		PostStatusActivity again = open(PostStatusActivity.class, null);
		assertEquals("Half written", text(again, R.id.post_edittext));
	}

	@Test
	public void aPendingMemberCannotPost() throws Exception {
		BrandUpdatesActivity updates = openUpdates("meena@samvaad.example", "meena1234");
		updatesOf(updates, "status_all", 9);
		shadowOf(updates).clickMenuItem(R.id.menu_poststatus);
		// A pending member gets a dialog instead of the post screen, and no activity is started.
		assertEquals("Membership Pending!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// Opens the update at the row from the list
	private static StatusDetailsActivity details(ListView list, int position) throws Exception {
		// Taps the row and returns the StatusDetailsActivity that the tap started.
		tap(list, position);
		return next(StatusDetailsActivity.class);
	}

	@Test
	public void anUpdatesDetailsShowTheFullTextLikesAndCommentsPageByPage() throws Exception {
		BrandUpdatesActivity updates = openUpdates("asha@samvaad.example", "asha1234");
		ListView list = updatesOf(updates, "status_all", 9);
		StatusDetailsActivity details = details(list, 2);
		// The post is at row 0 with comments below it. Like the feed, the list pages at 9 - 5 = 4
		// and grows from 9 to 11 rows.
		final ListView comments = listOf(details.getWindow().getDecorView(), 9);
		assertEquals("Bins installed in Adyar.", rowText(comments, 0, R.id.post));
		assertEquals("Count me in.", rowText(comments, 2, R.id.comment));
		comments.getAdapter().getView(rowsOf(comments) - 5, null, comments);
		waitFor(() -> rowsOf(comments) == 11);
		assertEquals("On my way.", rowText(comments, 10, R.id.comment));
	}

	@Test
	public void editAndDeleteMyOwnUpdateOnly() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		final StatusDetailsActivity others = details(list, 3);
		// Waiting for two rows makes sure the post has loaded before its menu is read; row 3
		// belongs to someone else, so edit and delete are hidden.
		waitFor(() -> rowsOf((ListView) others.findViewById(android.R.id.list)) >= 2);
		assertFalse(menuOf(others).findItem(R.id.menu_edit_post).isVisible());
		assertFalse(menuOf(others).findItem(R.id.menu_delete_post).isVisible());

		// Row 2 is the logged-in user's own update, so edit is offered.
		final StatusDetailsActivity mine = details(list, 2);
		waitFor(() -> rowsOf((ListView) mine.findViewById(android.R.id.list)) > 2);
		assertTrue(menuOf(mine).findItem(R.id.menu_edit_post).isVisible());
		shadowOf(mine).clickMenuItem(R.id.menu_edit_post);
		final PostStatusEditActivity edit = next(PostStatusEditActivity.class);
		// The editor opens filled with the current text.
		assertEquals("Bins installed in Adyar.", text(edit, R.id.id_editPost));
		type(edit, R.id.id_editPost, "Bins installed in Adyar and Besant Nagar.");
		click(edit, "Update");
		waitFor(() -> edit.isFinishing());

		shadowOf(mine).clickMenuItem(R.id.menu_delete_post);
		// Delete asks for confirmation; accepting finishes the details screen with a toast.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> mine.isFinishing());
		assertEquals("The Post has been deleted.", toast());
		leaveAndReturn(updates);
		// After the deletion, the post that was at row 3 moves up to row 2.
		waitFor(() -> rowsOf(list) == 9 && rowText(list, 2, R.id.post).equals("Next meeting on Monday."));
	}

	@Test
	public void aLongUpdateIsEditedWhole() throws Exception {
		String whole = "Sunday's drive starts at the lake at seven: bring gloves, masks and water. See you there.";
		// A long post is made straight through the server; the feed row, the details and the
		// editor must all show it in full.
		call("/graphObject/post/m/sgu/token/" + tokenOf("ravi@samvaad.example", "ravi1234") + "/id/1", "StatusStreamForm[status]", whole, "timeTag", "1");
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		assertEquals(whole, rowText(list, 2, R.id.post));
		final StatusDetailsActivity details = details(list, 2);
		waitFor(() -> rowsOf((ListView) details.findViewById(android.R.id.list)) >= 2);
		shadowOf(details).clickMenuItem(R.id.menu_edit_post);
		final PostStatusEditActivity edit = next(PostStatusEditActivity.class);
		assertEquals(whole, text(edit, R.id.id_editPost));
		type(edit, R.id.id_editPost, whole + " Thanks!");
		click(edit, "Update");
		waitFor(() -> edit.isFinishing());
		leaveAndReturn(updates);
		waitFor(() -> rowsOf(list) == 9 && rowText(list, 2, R.id.post).equals(whole + " Thanks!"));
	}

	@Test
	public void theTickerShowsTheHeadlineAndATapCopiesIt() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		View tab = listFragment(updates, "status_all").getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.id_top_text).getVisibility());
		assertEquals("Clean streets, clean villages", text(tab, R.id.id_top_text));
		// Tapping the headline copies it to the system clipboard.
		click(tab, R.id.id_top_text);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Clean streets, clean villages", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void copyAndShareAnUpdate() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		View row = list.getAdapter().getView(3, null, list);
		later();
		// The row's Share button starts a chooser around a send intent and also copies the text to
		// the clipboard.
		row.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Next meeting on Monday."));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Next meeting on Monday."));
		// The server counts the share
		final String token = tokenOf("asha@samvaad.example", "asha1234");
		final String id = listFragment(updates, "status_all").mDataList.get(3).getString("id");
		// The server's share count is polled, using another account's token, until it reaches 1.
		waitFor(() -> call("/om/s_status/m/sgu/token/" + token + "/id/" + id + "/page/0/limit/7/offset/0").getJSONObject("status").getString("shares").equals("1"));
		shadowOf(updates).clickMenuItem(R.id.menu_refresh);
		// After a refresh, the row's promotions line shows the count.
		waitFor(() -> rowsOf(list) == 9 && rowText(list, 3, R.id.promotions).equals("~1 Shares "));

		StatusDetailsActivity details = details(list, 2);
		waitFor(() -> rowsOf((ListView) details.findViewById(android.R.id.list)) >= 2);
		// Copy in the details menu puts the post text on the clipboard.
		shadowOf(details).clickMenuItem(R.id.menu_copy_post);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Bins"));
	}

	@Test
	public void likeUnlikeAndSeeWhoLiked() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		View row = list.getAdapter().getView(3, null, list);
		later();
		row.findViewById(R.id.btn_like).performClick();
		// The button reads Unlike at once, before the server answers.
		assertEquals("Unlike", ((android.widget.Button) row.findViewById(R.id.btn_like)).getText().toString());
		shadowOf(updates).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> rowsOf(list) == 9 && rowText(list, 3, R.id.likes).equals("1 Likes "));
		assertEquals("Unlike", rowText(list, 3, R.id.btn_like));

		// A third account likes the same update through the server, so two people have liked it.
		call("/om/s_like/m/sgu/token/" + tokenOf("kiran@samvaad.example", "kiran1234") + "/id/" + listFragment(updates, "status_all").mDataList.get(3).getString("id") + "/pos/3");
		final StatusDetailsActivity details = details(list, 3);
		final ListView detail = listOf(details.getWindow().getDecorView(), 2);
		later();
		// actionShowLikes is called with the button from the details list's row 0 and opens a
		// dialog that lists the likers.
		details.actionShowLikes(detail.getAdapter().getView(0, null, detail).findViewById(R.id.id_btn_show_likes));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView likers = (ListView) dialog.findViewById(android.R.id.list);
		waitFor(() -> rowsOf(likers) == 2);
		tap(likers, 1);
		// Row 1 of the likers list is not a member, so it gives a toast; row 0 opens that member's
		// page.
		assertEquals("User is not a Member", toast());
		tap(likers, 0);
		next(SuperMemberActivity.class);
	}

	@Test
	public void commentWithItsChecksAndDeleteIt() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		ListView list = updatesOf(updates, "status_all", 9);
		final StatusDetailsActivity details = details(list, 3);
		final ListView detail = listOf(details.getWindow().getDecorView(), 2);
		later();
		detail.getAdapter().getView(0, null, detail).findViewById(R.id.btn_comment).performClick();
		final PostCommentActivity comment = next(PostCommentActivity.class);
		later();
		// The first Post has an empty box; only the second, after the comment is typed, finishes
		// the screen.
		click(comment, "Post");
		type(comment, R.id.comment_editText, "I will bring bags.");
		later();
		click(comment, "Post");
		waitFor(() -> comment.isFinishing());
		leaveAndReturn(details);
		// Returning shows a third row with the new comment last.
		waitFor(() -> rowsOf(detail) == 3 && rowText(detail, 2, R.id.comment).equals("I will bring bags."));

		// My own comment may be deleted from its long-press menu
		longPress(details, detail, 2, R.id.id_comment_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the confirmation the list is back to two rows.
		waitFor(() -> rowsOf(detail) == 2);
	}

	// Lays the row out, as the list does on screen, so that its pictures load
	private static View shown(ListView list, int position) {
		// Width is an exact 480 and height unbounded, so the row takes its natural height before
		// it is laid out.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row;
	}

	// Asha posts a photo; Ravi opens the updates
	private BrandUpdatesActivity updatesWithAPhoto() throws Exception {
		// The photo is sent as Base64 with no line breaks in the image field, next to the status
		// text.
		call("/graphObject/post/m/sgu/token/" + tokenOf("asha@samvaad.example", "asha1234") + "/id/1",
				"StatusStreamForm[status]", "The lake after the drive.", "timeTag", "1",
				"image", android.util.Base64.encodeToString(picture(), android.util.Base64.NO_WRAP));
		return openUpdates("ravi@samvaad.example", "ravi1234");
	}

	@Test
	public void aPhotoFullScreenZoomsFitsAndSaves() throws Exception {
		BrandUpdatesActivity updates = updatesWithAPhoto();
		ListView list = updatesOf(updates, "status_all", 9);
		final ImageView photo = (ImageView) shown(list, 2).findViewById(R.id.postphoto);
		// The wait lasts until a loaded bitmap replaces the drawable the view showed first.
		waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		photo.performClick();
		OyePhotoActivity full = next(OyePhotoActivity.class);
		assertEquals("Disable Zoom", menuOf(full).findItem(R.id.menu_zoom_toggle).getTitle().toString());
		shadowOf(full).clickMenuItem(R.id.menu_zoom_toggle);
		// Zoom starts on, and the toggle flips the menu title.
		assertEquals("Enable Zoom", menuOf(full).findItem(R.id.menu_zoom_toggle).getTitle().toString());
		shadowOf(full).clickMenuItem(R.id.menu_scale_fit_xy);
		shadowOf(full).clickMenuItem(R.id.menu_save_photo);
		assertEquals("Photo saved", toast());
		String id = listFragment(updates, "status_all").mDataList.get(2).getJSONObject("message").getString("photos");
		// The saved file is named after the update's photos value, as a PNG under the media folder
		// on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "/Samvaad/Media/OyeImages/" + id + ".png").exists());
		// Turning the phone keeps the photo on screen
		ActivityController<?> turned = controllerOf(full).recreate();
		// recreate() plays a configuration change; the viewer must not finish because of it.
		assertFalse(turned.get().isFinishing());
	}

	@Test
	public void aPhotoTappedBeforeItsPictureArrivesOpensTheViewer() throws Exception {
		BrandUpdatesActivity updates = updatesWithAPhoto();
		ListView list = updatesOf(updates, "status_all", 9);
		// The row laid out in the list's window shows its loading image; the picture comes later
		list.setSelection(2);
		// setSelection scrolls row 2 to the top, so after idling, child 0 is that row.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.postphoto);
		photo.performClick();
		next(OyePhotoActivity.class);
		// The viewer is still handed a bitmap, which is checked here by its width.
		assertEquals(24, AppData.getBitmapForOyePhoto().getWidth());
	}

	@Test
	public void aLinkOpensTheBrowserAndAVideoThePlayerWhenThereIsOne() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		ListView list = updatesOf(updates, "status_all", 9);
		// Row 5 holds a plain link; tapping its image opens the link as a view intent.
		shown(list, 5).findViewById(R.id.link_img).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://report.example/clean", browser.getDataString());
		// Without the YouTube app a video opens in the browser too
		View video = shown(list, 6);
		// Row 6 holds a video link, which shows the play icon.
		assertEquals(View.VISIBLE, video.findViewById(R.id.link_playVideo).getVisibility());
		video.findViewById(R.id.link_img).performClick();
		assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		// Once a package with the player's name is installed, the same tap opens the vnd.youtube
		// URI aimed at that package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
		shown(list, 6).findViewById(R.id.link_img).performClick();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("vnd.youtube:dQw4w9WgXcQ", player.getDataString());
		assertEquals("com.google.android.youtube", player.getPackage());
	}

	@Test
	public void theVideosFeedShowsVideosOnlyAndResetsItsCounter() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		updatesOf(updates, "status_all", 9);
		// Loading the feed records one video among the updates.
		waitFor(() -> OyeSharedData.read("video-count", "0").equals("1"));
		BrandVideoUpdatesActivity videos = open(BrandVideoUpdatesActivity.class, null);
		// The videos screen uses the same status_all tag and lists 3 rows.
		final ListView list = updatesOf(videos, "status_all", 3);
		assertEquals(3, rowsOf(list));
		assertTrue(rowText(list, 2, R.id.post).contains("youtube.com"));
		waitFor(() -> OyeSharedData.read("video-count", "").equals("0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second of idle time later the count is still 0, so nothing sets it back.
		assertEquals("0", OyeSharedData.read("video-count", ""));
	}

	@Test
	public void statusUpdatesActivityListsTheActiveGroupsUpdates() throws Exception {
		login("ravi@samvaad.example", "ravi1234");
		// The group is chosen by storing active-sgid before the activity is opened.
		OyeSharedData.save("active-sgid", "1");
		StatusUpdatesActivity activity = open(StatusUpdatesActivity.class, null);
		ListView list = listOf(activity.getWindow().getDecorView(), 9);
		assertEquals("Bins installed in Adyar.", rowText(list, 2, R.id.post));
	}

	@Test
	public void likeFromTheLongPressMenu() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		final ListView list = updatesOf(updates, "status_all", 9);
		longPress(updates, list, 4, R.id.id_like);
		// The like item in the long-press menu flips the row's btnLike to Unlike.
		waitFor(() -> listFragment(updates, "status_all").mDataList.get(4).optString("btnLike").equals("Unlike"));
	}

	@Test
	public void aRowsMenuPickedAfterTheListReloadsHasNothingToShare() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		ListView list = updatesOf(updates, "status_all", 9);
		// The long-click listener is called directly to open row 4's menu. The list is then
		// reloaded before Share is picked, so the row the menu was opened for is gone.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(4, null, list), 4, 4);
		shadowOf(updates).clickMenuItem(R.id.menu_refresh);
		// onMenuItemSelected with FEATURE_CONTEXT_MENU delivers the item the way the context menu
		// would.
		updates.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, new org.robolectric.fakes.RoboMenuItem(R.id.id_share));
		assertEquals("Nothing to share", toast());
	}

	@Test
	public void aCommentDraftIsKeptAndAnEmptyCommentIsNotSent() throws Exception {
		BrandUpdatesActivity updates = openUpdates("ravi@samvaad.example", "ravi1234");
		ListView list = updatesOf(updates, "status_all", 9);
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn_comment).performClick();
		PostCommentActivity comment = next(PostCommentActivity.class);
		type(comment, R.id.comment_editText, "   ");
		click(comment, "Post");
		// A comment of only spaces counts as empty, so Post leaves the screen open.
		assertFalse(comment.isFinishing());
		type(comment, R.id.comment_editText, "Half a thought");
		// The screen is destroyed with text typed; reopening it from the same row's button must
		// restore the draft.
		controllerOf(comment).pause().stop().destroy();
		later();
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn_comment).performClick();
		assertEquals("Half a thought", text(next(PostCommentActivity.class), R.id.comment_editText));
	}
}
