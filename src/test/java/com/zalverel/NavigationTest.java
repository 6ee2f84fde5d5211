/*
 * Robolectric tests that drive the app from its home screen against the local site: search, the
 * side menu's page and e-mail rows, the extended-view setting, a post opened from a push, screens
 * recreated without the home screen's statics, subscription login, and the article drawer's
 * categories. Each test builds screens with helpers inherited from AppTest and checks which
 * intents are started, what the views list and what the WebViews load. The push test holds the
 * shared site object's monitor from a second thread, so its timing depends on the site's
 * synchronized methods.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NavigationTest extends AppTest {

	@Test
	public void searchFieldListsTheSitesMatchesThatOpenAndIgnoresAnEmptyQuery() {
		HomepageActivity home = launch();
		SearchView field = (SearchView) home.findViewById(R.id.txt_search);
		assertEquals(View.VISIBLE, field.getVisibility());
		// SearchView itself never submits an empty text, so the home screen's own check is asked.
		home.onQueryTextSubmit("");
		// An empty query must start nothing; getNextStartedActivity would return the intent if one
		// had been started.
		assertNull(shadowOf(home).getNextStartedActivity());

		// Passing true as the second argument submits the query, which sends it to the home
		// screen's submit listener and starts the search screen.
		field.setQuery("storm", true);
		SearchActivity search = follow(home, SearchActivity.class);
		GridView grid = (GridView) search.findViewById(R.id.gridViewArticles);
		// The grid is filled only once the search answer arrives, so the test idles the app until
		// titles appear instead of reading the grid at once.
		idleUntil("the search results", () -> !titles(grid).isEmpty());
		assertEquals(Arrays.asList("Post 20: Museum opens its winter exhibition",
				"Post 19: Storm warning for the coast"), titles(grid));
		// Position 1 is post 19, the second title in the list above.
		grid.performItemClick(null, 1, 1);
		ArticleActivity article = follow(search, ArticleActivity.class);
		WebView web = (WebView) article.findViewById(R.id.txt_descr_art);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("text of post 19"));
	}

	@Test
	public void sitePageRowOpensThePageAndEmailRowAMail() {
		HomepageActivity home = launch();
		// The site's untitled page between "About us" and "Advertise" is left out, and no gap stays.
		ListView rows = (ListView) home.findViewById(R.id.left_drawer_child);
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			titles.add(rows.getAdapter().getItem(i));
		}
		// Category rows come first, then the site's titled pages, then the fixed rows; the list
		// holds eight rows in all.
		assertEquals(Arrays.asList("All posts", "News", "Social Media", "About us", "Advertise", "Favourites",
				"E-mail", "Settings"), titles);
		clickMenuRow(home, "About us");
		PageActivity page = follow(home, PageActivity.class);
		WebView web = (WebView) page.findViewById(R.id.txt_page);
		assertEquals("http://127.0.0.1:8765/?mobile_page=2", shadowOf(web).getLastLoadedUrl());
		// The same side menu is reachable from the page screen, so its rows work outside the home
		// screen.
		clickMenuRow(page, "E-mail");
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@example.org", mail.getDataString());
	}

	@Test
	public void extendedViewSwitchChangesTheHomeListLayoutOnReturn() {
		HomepageActivity home = launch();
		// Without the setting, each item of the first tab's grid is laid out in a row.
		assertEquals(LinearLayout.HORIZONTAL, firstItem(home).getOrientation());
		clickMenuRow(home, "Settings");
		SettingsActivity settings = follow(home, SettingsActivity.class);
		Switch extended = (Switch) settings.findViewById(R.id.btn_extended_view);
		assertFalse(extended.isChecked());
		extended.performClick();

		// The settings screen is a separate activity, so the home screen's pause and resume are
		// run by hand, which is when the home screen rereads the setting.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// The grid is rebuilt after resume, so the test waits until it has items again and the
		// first one is laid out vertically.
		idleUntil("the extended layout", () -> grid(home, 0) != null && grid(home, 0).getCount() > 0
				&& firstItem(home).getOrientation() == LinearLayout.VERTICAL);
	}

	/**
	 * Asks the adapter for a fresh view of position 0 (no view to reuse), so the result reflects
	 * the layout in force now rather than a recycled row.
	 */
	private static LinearLayout firstItem(HomepageActivity home) {
		GridView grid = grid(home, 0);
		return (LinearLayout) grid.getAdapter().getView(0, null, grid);
	}

	@Test
	public void pushOpenShowsHomeAtOnceThenFetchesThePostAndOpensIt() throws Exception {
		launch();
		// Lets the first home screen's loads finish first, so none of them is still waiting when
		// the site is held busy below.
		awaitBackgroundLoads();
		Intent push = new Intent(BaseApplication.getInstance(), HomepageActivity.class)
				.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true)
				.putExtra(HomepageActivity.EXTRA_POST_ID, 12);
		// The site is kept busy for up to 10 s: a home screen that fetched the post on its own
		// thread would come up only once the site answers.
		CountDownLatch busy = new CountDownLatch(1);
		CountDownLatch shown = new CountDownLatch(1);
		// Holding site's monitor is what keeps it busy: the site's synchronized methods wait until
		// shown is counted down or the 10 seconds pass.
		Thread siteBusy = new Thread(() -> {
			synchronized (site) {
				busy.countDown();
				try {
					shown.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		siteBusy.start();
		// Waits until the monitor is actually held before the pushed home screen is built.
		busy.await();
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, push).setup().get();
		// If setup had waited for the site, the thread would have finished by the time it
		// returned; still being alive shows the screen came up first.
		assertTrue("the home screen waited for the site", siteBusy.isAlive());
		// peek leaves the intent in place, so follow can take it later.
		assertNull(shadowOf(home).peekNextStartedActivity());
		shown.countDown();
		idleUntil("the pushed post", () -> shadowOf(home).peekNextStartedActivity() != null);
		// The home screen records the fetched post in the static mCurrentArticle before it opens
		// the article.
		assertEquals(12, HomepageActivity.mCurrentArticle.getId());
		ArticleActivity article = follow(home, ArticleActivity.class);
		assertEquals(ArticleActivity.FROM_PUSH, article.getIntent().getStringExtra(ArticleActivity.EXTRA_ACT));
		WebView web = (WebView) article.findViewById(R.id.txt_descr_art);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("text of post 12"));
	}

	@Test
	public void screensRecreatedWithoutTheHomeStateGoBackHome() {
		// As after the process was recreated: the statics that the home screen fills are empty.
		HomepageActivity.cat_pages_menu = null;
		Intent intent = new Intent(BaseApplication.getInstance(), ArticleActivity.class)
				.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_HOME);
		// Android runs no further step of a screen that finishes in onCreate.
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).create().get();
		assertTrue(article.isFinishing());
		// With the statics empty, the article screen gives up and restarts the home screen.
		assertEquals(HomepageActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		intent = new Intent(BaseApplication.getInstance(), PageActivity.class)
				.putExtra(PageActivity.EXTRA_INDEX_PAGE, 0).putExtra(PageActivity.EXTRA_IS_FROM_MENU, true);
		PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		assertEquals(HomepageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Without its extras the page screen shows nothing, and resumes.
		Robolectric.buildActivity(PageActivity.class).setup();
	}

	@Test
	public void subscriptionLoginIsRefusedByTheSiteAndStoresNothing() {
		assertFalse(CommonFunctions.subscriptionLogin("reader", "secret"));
		assertNull(new MySharedPreferences(BaseApplication.getInstance()).getSubscriptionUsername());
		assertNull(BaseApplication.getInstance().subscriptionUsername);
	}

	@Test
	public void categoryChosenInTheArticleDrawerReturnsHomeOnThatTab() {
		HomepageActivity home = launch();
		awaitBackgroundLoads();
		GridView grid = grid(home, 0);
		// A view built for position 1 is passed so the click handler gets a real item view.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ArticleActivity article = follow(home, ArticleActivity.class);
		clickMenuRow(article, "Social Media");
		HomepageActivity back = follow(article, HomepageActivity.class);
		// "Social Media" is the third menu row, so it maps to tab index 2.
		assertEquals(2, back.getIntent().getIntExtra(HomepageActivity.EXTRA_TAB_SELECTED, -1));
		assertEquals(2, back.getActionBar().getSelectedNavigationIndex());
		idleUntil("the Social Media tab's posts", () -> titles(back, 2).size() == 15);
		assertEquals("Post 19: Storm warning for the coast", titles(back, 2).get(0));
	}
}
