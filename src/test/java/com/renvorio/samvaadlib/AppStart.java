package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvorio.oye.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host: the launcher screen, then Enter, pointed at the stub server.
 * Prints what each screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

	@Test
	public void run() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== " + welcome.getClass().getSimpleName());
		print(welcome.getWindow().getDecorView());

		click(welcome, "Enter");
		CommunitiesActivity communities = next(CommunitiesActivity.class);
		final ListView list = (ListView) communities.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		System.out.println("== " + communities.getClass().getSimpleName());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			print(list.getAdapter().getView(i, null, list));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
