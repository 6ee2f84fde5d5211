package com.zalverel;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.android.internal.view.menu.MenuView;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.socialsamosa.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Issue 7: load more and refresh on the home screen. */
public class ListJobsTest extends AppTest {

	@Test
	public void scrollingToTheEndAppendsTheNextPage() {
		HomepageActivity home = launch();
		// "Social Media" (slug social-media) has 17 posts: the stand-in serves 15, then 2 at offset 15.
		home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
		idleUntil("the Social Media tab's posts", () -> titles(home, 2).size() == 15);
		GridView grid = grid(home, 2);
		grid.setSelection(grid.getCount() - 1);
		idleUntil("posts 16-17", () -> titles(home, 2).size() == 17);
		assertEquals(Arrays.asList("Post 2: Photo challenge draws record entries",
				"Post 1: Harbour bridge reopens after repairs"), titles(home, 2).subList(15, 17));
	}

	@Test
	public void refreshShowsNewPostsAndOfflineSaysNoInternet() throws Exception {
		HomepageActivity home = launch();
		site.addPost(new JSONObject().put("post_id", 21).put("title", "Post 21: Late news")
				.put("content", "<p>Late news.</p>")
				.put("author", new JSONObject().put("name", "Tom Reed").put("email", "tom@example.org"))
				.put("date", "2026-12-31 23:00:00").put("categories", new JSONArray().put("news"))
				.put("images", new JSONArray()));
		View button = home.getWindow().getDecorView().findViewById(R.id.action_refresh);
		MenuItem refresh = ((MenuView.ItemView) button).getItemData();
		button.performClick();
		idleUntil("the refresh to end", () -> refresh.getActionView() == null);
		assertEquals("Post 21: Late news", titles(home, 0).get(0));

		setOnline(false);
		home.getWindow().getDecorView().findViewById(R.id.action_refresh).performClick();
		assertEquals(home.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
	}
}
