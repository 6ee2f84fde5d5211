/*
 * Tests favourites and the offline cache. Starring a post lists it in FavoritesActivity, and
 * unstarring it empties that list when the screen resumes. A first online launch fills the SQLite
 * tables, and a later offline launch shows their menu and posts. With no cached posts, the error
 * layout shows until a retry succeeds online. launchOffline skips launch's wait for posts, which
 * an offline start without a cache would never meet.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

public class FavouritesOfflineTest extends AppTest {

	/**
	 * The newest post, first in the all-posts grid.
	 */
	private static final String POST_20 = "Post 20: Museum opens its winter exhibition";

	@Test
	public void starredPostIsListedInFavouritesAndGoneWhenUnstarred() {
		HomepageActivity home = launch();
		grid(home, 0).performItemClick(null, 0, 0);
		ArticleActivity article = follow(home, ArticleActivity.class);
		// toggleStar waits for the icon given, so ic_star_on confirms the post is now starred.
		toggleStar(article, R.drawable.ic_star_on);

		clickMenuRow(article, "Favourites");
		// The controller is kept so FavoritesActivity can be paused and resumed around the article
		// opened from it.
		ActivityController<FavoritesActivity> favourites = followController(article, FavoritesActivity.class);
		GridView list = (GridView) favourites.get().findViewById(R.id.gridViewArticles);
		assertEquals(Collections.singletonList(POST_20), titles(list));

		list.performItemClick(null, 0, 0);
		favourites.pause();
		ArticleActivity opened = follow(favourites.get(), ArticleActivity.class);
		// The WebView receives its HTML through loadDataWithBaseURL, and the shadow keeps the last
		// data passed. The text is also the assertion message, so a failure prints the page.
		String shown = shadowOf((WebView) opened.findViewById(R.id.txt_descr_art)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("The museum opens its winter exhibition."));
		toggleStar(opened, R.drawable.ic_star);

		// On resume the list is read again, and the same grid object is expected to be emptied.
		favourites.resume();
		assertEquals(0, titles(list).size());
		TextView none = (TextView) favourites.get().findViewById(R.id.txt_no_result);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(favourites.get().getString(R.string.msg_no_favorite), none.getText().toString());
	}

	@Test
	public void offlineTheMenuAndTabsComeFromTheCache() throws Exception {
		// A News post whose date does not parse, and without an image.
		site.addPost(new JSONObject().put("post_id", 21).put("title", "Post 21: Undated notice")
				.put("content", "<p>Undated.</p>").put("date", "").put("categories", new JSONArray().put("news"))
				.put("author", new JSONObject().put("name", "Tom Reed").put("email", "tom@example.org")));
		launch();
		// Every category must finish loading before the cache is counted and the network is turned
		// off.
		awaitBackgroundLoads();
		// Writes to the table may end after the loads, so the counts are polled. 15 is one page;
		// News has 4 with post 21.
		idleUntil("the posts in the cache", () -> cachedPosts("allposts") == 15 && cachedPosts("news") == 4
				&& cachedPosts("social-media") == 15);
		setOnline(false);

		// The second launch has no network and must build its tabs and grid from the cache.
		HomepageActivity home = launch();
		assertEquals(Arrays.asList("All posts", "News", "Social Media"), Arrays.asList(
				home.getActionBar().getTabAt(0).getText(), home.getActionBar().getTabAt(1).getText(),
				home.getActionBar().getTabAt(2).getText()));
		assertEquals(15, titles(home, 0).size());
		assertEquals(POST_20, titles(home, 0).get(0));
		home.getActionBar().selectTab(home.getActionBar().getTabAt(1));
		idleUntil("the News tab's cached posts", () -> titles(home, 1).size() == 4);
		assertEquals(POST_20, titles(home, 1).get(0));
		// Post 21 is found by its title, since its place in the list is not asserted.
		Post undated = (Post) grid(home, 1).getAdapter().getItem(titles(home, 1).indexOf("Post 21: Undated notice"));
		// An empty date leaves the date null, and a post without images gets an empty image list
		// rather than null.
		assertNull(undated.getStr_date());
		assertEquals(0, undated.getMedias().getList_images().size());
	}

	@Test
	public void withoutCachedPostsTheErrorLayoutShowsAndRetryLoadsOnceOnline() {
		setOnline(false);
		// Offline with an empty cache there is no menu, so the error layout is expected.
		HomepageActivity nothing = launchOffline();
		idleUntil("the error layout without a cached menu",
				() -> nothing.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);

		setOnline(true);
		Context context = RuntimeEnvironment.getApplication();
		// Fills only the menu cache while online; 3 rows, one for each tab.
		CommonFunctions.getAllForLeftMenu(context);
		idleUntil("the menu in the cache", () -> {
			CategoriesTable table = new CategoriesTable(context);
			table.open();
			int count = table.checkIfHasData("menu");
			table.close();
			return count == 3;
		});
		// Offline again with a cached menu but no posts, so the next launch must still show the
		// error.
		setOnline(false);

		HomepageActivity home = launchOffline();
		View error = home.findViewById(R.id.layout_error);
		View retry = home.findViewById(R.id.btn_retry_connection);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layout_content).getVisibility());

		retry.performClick();
		// The always-true condition makes idleUntil run the main looper once, so the offline
		// retry's effects settle.
		idleUntil("the offline retry", () -> true);
		assertEquals(View.VISIBLE, error.getVisibility());

		setOnline(true);
		retry.performClick();
		// getFragments can be null before a fragment is added, and titles would iterate it, so
		// null is checked first.
		idleUntil("the first tab's posts", () -> home.getSupportFragmentManager().getFragments() != null
				&& titles(home, 0).size() == 15);
		assertEquals(View.GONE, error.getVisibility());
	}

	/** The launch of the app while the first tab has no posts to show. */
	private static HomepageActivity launchOffline() {
		// Unlike launch, this returns without waiting for the first tab to show posts.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idleUntil("the splash screen to finish", splash::isFinishing);
		return follow(splash, HomepageActivity.class);
	}

	private static int cachedPosts(String tab) {
		PostsTable table = new PostsTable(RuntimeEnvironment.getApplication());
		table.open();
		// The table is opened and closed for each count, because the count is polled repeatedly.
		int count = table.checkIfHasDataForTab(tab);
		table.close();
		return count;
	}

	/** Taps the star in the action bar and checks the icon it then shows. */
	private static void toggleStar(ArticleActivity article, int icon) {
		idleUntil("the article's star", () -> article.findViewById(R.id.action_favorite) != null);
		TextView star = (TextView) article.findViewById(R.id.action_favorite);
		star.performClick();
		// Index 0 is the left compound drawable; the shadow reports which resource it was created
		// from.
		idleUntil("the star's icon", () -> shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId() == icon);
	}
}
