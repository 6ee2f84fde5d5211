/*
 * Shows favourites through the ListPostFragment in the layout, which reports a tap as an index
 * into the list it was loaded with, so list_posts must stay that same list. The chosen post goes
 * to ArticleActivity through the static mCurrentArticle, with EXTRA_ACT marking where it came
 * from. The left drawer is built from HomepageActivity's static menu, and its clicks come back to
 * OnItemClick.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.OnClickLeftMenu;

import java.util.List;

/**
 * Lists the favourite posts, read again from SQLite on each resume, and opens the chosen one in
 * ArticleActivity.
 */
public class FavoritesActivity extends FragmentActivity
		implements ListPostFragment.OnPostSelectedListener, OnClickLeftMenu {

	/**
	 * A static handoff, set just before ArticleActivity is started.
	 */
	public static Post mCurrentArticle;
	private List<Post> list_posts;
	private ListPostFragment mListFragment;
	private LeftMenu leftMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_posts);
		mListFragment = (ListPostFragment) getSupportFragmentManager().findFragmentById(R.id.headlines);
		mListFragment.setOnPostSelectedListener(this);
		((TextView) findViewById(R.id.txt_no_result)).setText(R.string.msg_no_favorite);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), HomepageActivity.cat_pages_menu,
				getApplicationContext(), this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so changes made while another screen was on top show on
		// return.
		list_posts = CommonFunctions.getFavorites(getApplicationContext());
		mListFragment.loadPosts(list_posts, getString(R.string.title_favorites));
		// Closes the drawer, so coming back from a screen opened from the drawer shows the list.
		leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
		return true;
	}

	@Override
	public void onPostSelected(int index) {
		// The index counts into list_posts, the same list that onResume gave the fragment.
		mCurrentArticle = list_posts.get(index);
		Intent intent = new Intent(this, ArticleActivity.class);
		intent.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_FAVORITES);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
	}

	@Override
	public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context,
			DrawerLayout mDrawerLayout, ActionBar actionBar, LinearLayout layout, int position) {
		// With finishActivity false this screen stays on the back stack. currentPage 0 only
		// matters when the activity is a PageActivity.
		leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
	}
}
