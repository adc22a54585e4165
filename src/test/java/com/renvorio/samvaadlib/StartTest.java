/*
 * Checks first launch: the welcome screen shows the app name, and its Enter button starts
 * CommunitiesActivity. That screen's list, filled from the server, reaches three rows with Clean
 * India first.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.oye.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void introThenEnterListsTheServersCommunities() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("SAMVAAD", ((TextView) welcome.findViewById(R.id.id_app_name)).getText().toString());

		click(welcome, "Enter");
		final CommunitiesActivity communities = next(CommunitiesActivity.class);
		final ListView list = (ListView) communities.findViewById(android.R.id.list);
		// The adapter is attached after the screen is created, so the wait checks it for null
		// before counting rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_name);
		assertEquals("Clean India", name.getText().toString());
	}
}
