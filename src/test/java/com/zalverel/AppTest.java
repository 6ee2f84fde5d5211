package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostFragment;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Category;
import com.zalverel.object.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wordpress.WordpressSite;

/**
 * The host's part for the tests: the site stand-in runs for each test, activities that the app
 * starts are built as Android would, and the main looper runs until what is awaited shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WordpressSite site;

	@Before
	public void startSite() throws Exception {
		site = WordpressSite.start();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	protected static void idleUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that from started last, with its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		return followController(from, type).get();
	}

	/** As follow, keeping the controller for the activity's later lifecycle steps. */
	protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from, next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/**
	 * Waits for the home screen's background loads to end: the load index is a static that a second
	 * home screen shares, so two chains at once may run it past the last category.
	 */
	protected static void awaitBackgroundLoads() {
		idleUntil("every category to load", () -> HomepageActivity.cat_pages_menu.getList_categories()
				.stream().allMatch(category -> category.loaded));
	}

	/** Clicks the row of the activity's left menu that shows the title. */
	protected static void clickMenuRow(Activity activity, String title) {
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer_child);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** Starts the app from its launcher screen and returns the home screen with its first tab. */
	protected static HomepageActivity launch() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idleUntil("the splash screen to finish", splash::isFinishing);
		HomepageActivity home = follow(splash, HomepageActivity.class);
		idleUntil("the first tab's posts", () -> !titles(home, 0).isEmpty());
		return home;
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The list fragment showing the home screen's tab. */
	protected static ListPostFragment fragment(FragmentActivity activity, int tab) {
		Category category = HomepageActivity.cat_to_display.getList_categories().get(tab);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ListPostFragment && f.isAdded() && f.getView() != null
					&& f.getArguments().getSerializable(ListPostFragment.SERIALIZATION) == category) {
				return (ListPostFragment) f;
			}
		}
		return null;
	}

	/** The grid of the list fragment showing the home screen's tab. */
	protected static GridView grid(FragmentActivity activity, int tab) {
		ListPostFragment f = fragment(activity, tab);
		return f == null ? null : (GridView) f.getView().findViewById(R.id.gridViewArticles);
	}

	protected static List<String> titles(FragmentActivity activity, int tab) {
		GridView grid = grid(activity, tab);
		return grid == null ? new ArrayList<String>() : titles(grid);
	}

	protected static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			titles.add(((Post) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
