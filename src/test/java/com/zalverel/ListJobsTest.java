package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.android.internal.view.menu.MenuView;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostFragment;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Category;
import com.zalverel.object.Post;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Load more and refresh on the home screen. */
public class ListJobsTest extends AppTest {

	/** Load-more threads of the list fragments that wait for the site's answer. */
	private static List<Thread> loadsWaitingOnTheSite() {
		List<Thread> loads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String stack = Arrays.toString(thread.getValue());
			if (stack.contains(ListPostFragment.class.getName()) && stack.contains("WordpressRequests.httpRequest")) {
				loads.add(thread.getKey());
			}
		}
		return loads;
	}

	/** Waits, without running the main looper, for load-more threads to wait on the site. */
	private static List<Thread> awaitLoadsOnTheSite() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (loadsWaitingOnTheSite().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		return loadsWaitingOnTheSite();
	}

	/** Clicks Refresh and waits for its end. */
	private static void refresh(HomepageActivity home) {
		View button = home.getWindow().getDecorView().findViewById(R.id.action_refresh);
		MenuItem refresh = ((MenuView.ItemView) button).getItemData();
		button.performClick();
		idleUntil("the refresh to end", () -> refresh.getActionView() == null);
	}

	/**
	 * Selects the "Social Media" tab and waits for its first page. The category (slug social-media)
	 * has 17 posts: the stand-in serves 15, then 2 at offset 15.
	 */
	private static void showSocialMedia(HomepageActivity home) {
		home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
		idleUntil("the Social Media tab's posts", () -> titles(home, 2).size() == 15);
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageAlsoAfterARefresh() throws Exception {
		HomepageActivity home = launch();
		showSocialMedia(home);
		GridView grid = grid(home, 2);
		grid.setSelection(grid.getCount() - 1);
		idleUntil("posts 16-17", () -> titles(home, 2).size() == 17);
		assertEquals(Arrays.asList("Post 2: Photo challenge draws record entries",
				"Post 1: Harbour bridge reopens after repairs"), titles(home, 2).subList(15, 17));

		// A refresh shows a new first page, and the next end asks for the page after it.
		site.addPost(new JSONObject().put("post_id", 21).put("title", "Post 21: Late news")
				.put("content", "<p>Late news.</p>").put("date", "2026-12-31 23:00:00")
				.put("categories", new JSONArray().put("social-media"))
				.put("author", new JSONObject().put("name", "Tom Reed").put("email", "tom@example.org")));
		refresh(home);
		grid.setSelection(grid.getCount() - 1);
		idleUntil("posts 16-18 after the refresh", () -> titles(home, 2).size() == 18);
		assertEquals("Post 21: Late news", titles(home, 2).get(0));
	}

	@Test
	public void endReportedTwiceAsksTheSiteForOnePage() throws Exception {
		HomepageActivity home = launch();
		showSocialMedia(home);
		ListPostFragment social = fragment(home, 2);
		// The first callback marks its load at once, so the second finds it under way; two loads
		// would ask for offsets 15 and 30, and each would add the page that came last.
		synchronized (site) {
			social.onScroll(grid(home, 2), 0, 15, 15);
			assertTrue(social.loadingMore);
			social.onScroll(grid(home, 2), 0, 15, 15);
			awaitLoadsOnTheSite();
		}
		Thread.sleep(500);
		idleUntil("posts 16-17", () -> titles(home, 2).size() >= 17);
		assertEquals(17, titles(home, 2).size());
	}

	@Test
	public void aPageArrivingForAListNoLongerShownIsDropped() throws Exception {
		HomepageActivity home = launch();
		// "All posts" is shown again with its category not loaded yet while its next page is on its way.
		ListPostFragment all = fragment(home, 0);
		GridView grid = grid(home, 0);
		synchronized (site) {
			all.onScroll(grid, 0, 15, 15);
			awaitLoadsOnTheSite();
			all.reloadPosts(new Category("All posts", "allposts", null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU), null);
		}
		idleUntil("the load to end", () -> !all.loadingMore);
		assertEquals(0, grid.getAdapter().getCount());

		// The Social Media tab is left, and its fragment let go, while its next page is on its way.
		showSocialMedia(home);
		ListPostFragment social = fragment(home, 2);
		List<Throwable> crashes = new ArrayList<Throwable>();
		List<Thread> loads;
		synchronized (site) {
			social.onScroll(grid(home, 2), 0, 15, 15);
			loads = awaitLoadsOnTheSite();
			for (Thread load : loads) {
				load.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			}
			home.getActionBar().selectTab(home.getActionBar().getTabAt(0));
			idleUntil("the Social Media fragment to go", () -> !social.isAdded());
		}
		for (Thread load : loads) {
			load.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ArrayList<Throwable>(), crashes);
		assertEquals(15, HomepageActivity.cat_to_display.getList_categories().get(2).getList_articles().size());
	}

	@Test
	public void postsShownInPlaceOfACategoryDoNotPage() throws Exception {
		HomepageActivity home = launch();
		GridView grid = grid(home, 0);
		List<Post> found = new ArrayList<Post>(HomepageActivity.cat_to_display.getList_categories().get(0)
				.getList_articles().subList(0, 2));
		fragment(home, 0).loadPosts(found, "Results");
		grid.setSelection(1);
		idleUntil("the two results", () -> titles(grid).size() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, titles(grid).size());
	}

	@Test
	public void refreshShowsNewPostsAndOfflineSaysNoInternet() throws Exception {
		HomepageActivity home = launch();
		site.addPost(new JSONObject().put("post_id", 21).put("title", "Post 21: Late news")
				.put("content", "<p>Late news.</p>")
				.put("author", new JSONObject().put("name", "Tom Reed").put("email", "tom@example.org"))
				.put("date", "2026-12-31 23:00:00").put("categories", new JSONArray().put("news"))
				.put("images", new JSONArray()));
		refresh(home);
		assertEquals("Post 21: Late news", titles(home, 0).get(0));

		setOnline(false);
		home.getWindow().getDecorView().findViewById(R.id.action_refresh).performClick();
		assertEquals(home.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
	}
}
