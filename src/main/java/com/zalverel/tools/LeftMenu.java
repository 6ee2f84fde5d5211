/*
 * The constructor builds the drawer as one flat list of titles, categories followed by pages, sets
 * each row's icon by position and passes clicks to the listener. launchPageOrTabs splits a
 * position back into a category or a page using the same category count. Menu pages are matched by
 * title against string resources, so a site page with one of those titles opens that screen
 * instead. The drawer toggle is created and synced here.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer of a screen: the menu's categories, then its pages. A click goes to the screen's
 * OnClickLeftMenu with the row's position. A null menu gives an empty drawer.
 */
public class LeftMenu {

	public DrawerLayout mDrawerLayout;
	public LinearLayout layout;
	public ActionBarDrawerToggle mDrawerToggle;

	private final CategoryPage cat_pages;
	private final Activity activity;

	public LeftMenu(View view, final CategoryPage cat_pages, final Context context,
			final Activity activity, final OnClickLeftMenu listener) {
		this.cat_pages = cat_pages;
		this.activity = activity;
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		layout = (LinearLayout) view.findViewById(R.id.left_drawer);

		View search = view.findViewById(R.id.txt_search);
		if (search != null) {
			// The search field shows only when R.bool.show_search is on; a layout without it is
			// skipped.
			search.setVisibility(activity.getResources().getBoolean(R.bool.show_search) ? View.VISIBLE : View.GONE);
		}

		// Captured for the icons. For example, with 3 categories and 2 pages, positions 0 to 2 are
		// categories and 3 to 4 are pages.
		final int count_categories = cat_pages == null ? 0 : cat_pages.getList_categories().size();
		List<String> titles = new ArrayList<String>();
		if (cat_pages != null) {
			for (Category category : cat_pages.getList_categories()) {
				titles.add(category.getName());
			}
			for (Page page : cat_pages.getList_pages()) {
				titles.add(page.getTitle());
			}
		}
		ListView list = (ListView) view.findViewById(R.id.left_drawer_child);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_page, R.id.title_page, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills in the title; the icon is set on every call, because rows
				// are recycled.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.img_page)).setImageResource(
						position < count_categories ? R.drawable.ic_category : R.drawable.ic_pages);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Only the position tells which row was hit; the listener decides what to do with
				// it.
				listener.OnItemClick(cat_pages, activity, context, mDrawerLayout,
						activity.getActionBar(), layout, position);
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer,
				R.string.title_menu, R.string.title_menu);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Matches the action-bar indicator to the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	/**
	 * A category goes back to the home screen on its tab; a page is launched by launchPage.
	 */
	public void launchPageOrTabs(int position, boolean finishActivity, int currentPage, LeftMenu leftMenu) {
		// With no menu there is nothing to launch.
		if (cat_pages == null) {
			return;
		}
		int count_categories = cat_pages.getList_categories().size();
		if (position < count_categories) {
			mDrawerLayout.closeDrawer(layout);
			Intent intent = new Intent(activity, HomepageActivity.class);
			// CLEAR_TOP brings an existing HomepageActivity in the task to the top and closes the
			// screens above it, instead of starting a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The position is the tab index, because categories come first in the same order.
			intent.putExtra(HomepageActivity.EXTRA_TAB_SELECTED, position);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
		} else {
			// For example, with 3 categories, position 4 is page index 1.
			int index_page = position - count_categories;
			launchPage(cat_pages.getList_pages().get(index_page), index_page, true, finishActivity,
					currentPage, leftMenu);
		}
	}

	/**
	 * Opens a menu page by its title (Favourites, E-mail, Settings, Logout), or a site page in
	 * PageActivity. The site page already shown by a PageActivity only closes the drawer.
	 */
	public void launchPage(Page page, int indexPage, boolean isFromMenu, boolean finishActivity,
			int currentPage, LeftMenu leftMenu) {
		// Closes the drawer of the LeftMenu passed in, which need not be this one.
		leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
		String title = page.getTitle();
		Intent intent;
		if (title.equals(activity.getString(R.string.page_title_favorites))) {
			intent = new Intent(activity, FavoritesActivity.class);
		} else if (title.equals(activity.getString(R.string.menu_email))) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.email)));
		} else if (title.equals(activity.getString(R.string.action_settings))) {
			intent = new Intent(activity, SettingsActivity.class);
		} else if (title.equals("Logout")) {
			CommonFunctions.subscriptionLogout();
			intent = new Intent(activity, SplashScreenActivity.class);
			// Clears the whole task, so SplashScreenActivity starts alone and can ask for a login
			// again.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Always finishes after a logout, whatever the caller passed.
			finishActivity = true;
		} else if (activity instanceof PageActivity && indexPage == currentPage) {
			// Returns before startActivity, so the page on screen is not restarted; the drawer is
			// already closed.
			return;
		} else {
			intent = new Intent(activity, PageActivity.class);
			intent.putExtra(PageActivity.EXTRA_INDEX_PAGE, indexPage);
			intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, isFromMenu);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
		if (finishActivity) {
			// Finishes only after the next screen has been started.
			activity.finish();
		}
	}
}
