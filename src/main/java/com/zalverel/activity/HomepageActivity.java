/*
 * Shows the home screen: a pager with one post-list page per category, a left drawer menu, a
 * search box and an ad slot. Category data lives in static fields, which are taken from
 * SplashScreenActivity or fetched by LoadHomepage, and the pager adapter, the background tasks and
 * the drawer all read it. Once the pager exists, LoadingData fills in categories one at a time,
 * and each finished pass calls loopLoadingData to start the next. notifyDataSetChanged lets
 * getItemPosition rebuild pages whose category is not loaded or whose view mode changed. Refresh
 * downloads every category through ReloadPostData, then re-binds the visible page and its
 * neighbours.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CompatActionBarNavHandler;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.WordpressRequests;
import com.zalverel.views.CustomViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for post taps in every ListPostFragment, for submitted search queries and
 * for drawer item clicks, so all of those events arrive here.
 */
public class HomepageActivity extends FragmentActivity implements
		ListPostFragment.OnPostSelectedListener, SearchView.OnQueryTextListener,
		OnClickLeftMenu {

	private static final String TAG = "HomepageActivity";

	/**
	 * Full drawer content, with categories first and then pages; OnItemClick relies on that order.
	 * It is static and assigned from SplashScreenActivity's field or by LoadHomepage on its
	 * background thread.
	 */
	public static CategoryPage cat_pages_menu;
	/**
	 * Categories the pager shows. It is the same object as cat_pages_menu until a refresh replaces
	 * it with freshly downloaded data.
	 */
	public static CategoryPage cat_to_display;
	/**
	 * Category of the selected page, set by the page-change listener; loopLoadingData uses it to
	 * move the loading chain to the visible category.
	 */
	public static Category mCurrentCat = new Category();
	/**
	 * Post handed to ArticleActivity through this static field rather than in the Intent.
	 */
	public static Post mCurrentArticle = new Post();

	private SearchView searchView;
	/**
	 * Index in cat_pages_menu of the category the loading chain is working on; LoadingData reads
	 * it on its background thread.
	 */
	static private int mCurrentDown = 0;
	/**
	 * Chain position to return to after the chain jumps to the visible category.
	 */
	private int mPreviousDown = 0;
	public static String EXTRA_TAB_SELECTED = "TAB_SELECTED";
	public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";
	public static String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";
	public static String EXTRA_POST_ID = "EXTRA_POST_ID";
	public static String EXTRA_IS_FROM_HOMEPAGE = "EXTRA_IS_FROM_HOMEPAGE";
	private ActionBar actionBar;
	private InputMethodManager inputManager;
	private CustomViewPager mViewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	private MenuItem itemRefresh;
	/**
	 * Stays 0 in this class, so downloadPosts always compares the first category.
	 */
	private int mCatIndex = 0;
	private int tabPosition = 0;
	private LinearLayout layout_content, layout_error, layout_loading;
	private Button btn_retry_connection;

	private boolean nothing_to_display = false;
	private boolean nothing_to_change = false;
	/**
	 * True until the first onResume, so the drawer is closed only on later resumes.
	 */
	private Boolean isAppLaunched = true;
	private CompatActionBarNavHandler handler;
	private LeftMenu leftMenu;
	private boolean extended_view;
	private Page page_clicked;

	/**
	 * Fragments indexed by pager position and filled by getItem; positions not yet created hold
	 * null.
	 */
	private List<ListPostFragment> listFragments = new ArrayList<ListPostFragment>();

	boolean isFromMenu = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cat_pages_menu = SplashScreenActivity.cat_pages_menu;
		nothing_to_display = SplashScreenActivity.nothing_to_display;

		if (getIntent().hasExtra(EXTRA_IS_FROM_MENU)) {
			Log.i("actionbar", "has extra for category");
			isFromMenu = getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, true);
		}

		isFromMenu = false;

		// Lifts every StrictMode check on the main thread, so network or disk calls made from it
		// are not flagged.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setContentView(R.layout.activity_homepage);
		
		RelativeLayout adTarget;
		// The resource flag picks which of the two ad containers receives the ad; the other keeps
		// its layout visibility.
		if( BaseApplication.getInstance().getResources().getBoolean( R.bool.bottom_ads ) ){
			adTarget = (RelativeLayout) findViewById(R.id.bottom_ad);
		} else {
			adTarget = (RelativeLayout) findViewById(R.id.top_ad);
		}
		adTarget.setVisibility(View.VISIBLE);
		CommonFunctions.insertAd(this, this, adTarget, getWindowManager());
		
		// Config values Getting..
		MySharedPreferences preferences = new MySharedPreferences(this);
		extended_view = preferences.getPreferencesView();

		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchView = (SearchView) findViewById(R.id.txt_search);
		searchView.setOnQueryTextListener(this);
		// Postdata Getting...
		if (cat_pages_menu == null) {
			LoadHomepage homepage = new LoadHomepage();
			homepage.execute();
		} else {
			showLoaded();
		}
	}

	/**
	 * Requires cat_pages_menu to have at least one category, since get(0) throws on an empty list.
	 * The chain task starts before displayView, but its onPostExecute runs on the UI thread only
	 * after this method returns, so the pager adapter exists by then. If the error view is shown
	 * instead, the adapter is null and the chain stops after one pass.
	 */
	protected void showLoaded() {
		if (cat_pages_menu.getList_categories().size() > 1) {
			LoadingData data = new LoadingData();
			data.execute();
		}
		cat_to_display = cat_pages_menu;
		mCurrentCat = cat_to_display.getList_categories().get(0);
		displayView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is refreshed until the menu is loaded; onCreate or LoadHomepage handles that
		// first.
		if (cat_pages_menu != null) {
			if (!isAppLaunched) {
				Log.i("onResume", "app resumed");
				if (leftMenu != null)
					leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
			} else {
				isAppLaunched = false;
			}
			mCurrentDown = 0;
			// Re-binds the visible pages, then lets getItemPosition rebuild any page whose
			// category is still unloaded or whose view preference changed.
			reloadVisiblePosts();
			if (pagerAdapter != null)
				pagerAdapter.notifyDataSetChanged();
			// Paired with activityPaused in onPause.
			BaseApplication.activityResumed();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.activityPaused();
	}

	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);

		boolean usesTabs = getResources().getBoolean(R.bool.config_show_tabs);
		// Portrait shows tabs and landscape shows the drop-down list; after switching to the list,
		// tabPosition is selected again so the list matches the current page.
		if (usesTabs && c.orientation == Configuration.ORIENTATION_PORTRAIT) { // on
																				// portrait
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else if (usesTabs
				&& c.orientation == Configuration.ORIENTATION_LANDSCAPE) {// on
																			// landscape
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setSelectedNavigationItem(tabPosition);
		}
	}

	/**
	 * Chains background loads one category at a time. Each pass is started from
	 * LoadingData.onPostExecute, so only one load runs at once. The chain stops when the index
	 * reaches the category count; offline, the passes read the cache.
	 */
	public void loopLoadingData() {
		// The visible category jumps the queue: if it is not loaded, the chain's position is saved
		// and the visible category is loaded next. For example, with the chain at 2 and the user
		// on unloaded page 5, this gives mPreviousDown 2 and mCurrentDown 5.
		if (!mCurrentCat.loaded) {
			mPreviousDown = mCurrentDown;
			mCurrentDown = cat_pages_menu.getList_categories().indexOf(
					mCurrentCat);

		} else {
			// Post-increment takes the saved position and then advances it. With mPreviousDown 2,
			// this pass loads index 2 (with no fetch if it is already loaded) and leaves 3 for the
			// next pass.
			mCurrentDown = mPreviousDown++;
		}
		// The chain ends once the index passes the last category.
		if (mCurrentDown < cat_pages_menu.getList_categories().size()) {
			LoadingData data = new LoadingData();
			data.execute();
		}

	}

	/**
	 * Re-binds the current category's fragment and its two neighbours to their categories' article
	 * lists. This covers the range the pager's offscreen limit of 1 keeps alive.
	 */
	public void reloadVisiblePosts() {

		if (cat_pages_menu != null) {
			int indexCat = cat_to_display.getList_categories().indexOf(
					mCurrentCat);
			// For the first screen; -1 when the current category is not among those displayed.
			if (indexCat >= 0 && indexCat < listFragments.size()) {
				Category category = cat_to_display.getList_categories().get(
						indexCat);
				ListPostFragment f = listFragments.get(indexCat);
				f.reloadPosts(category, category.getList_articles());

				if (indexCat - 1 >= 0) {
					category = cat_to_display.getList_categories().get(
							indexCat - 1);
					f = listFragments.get(indexCat - 1);
					f.reloadPosts(category, category.getList_articles());
				}

				if (indexCat + 1 < listFragments.size()) {
					category = cat_to_display.getList_categories().get(
							indexCat + 1);
					f = listFragments.get(indexCat + 1);
					f.reloadPosts(category, category.getList_articles());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_posts, menu);
		itemRefresh = menu.findItem(R.id.action_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are not handled until displayViewPost has built the drawer.
		if (leftMenu == null)
			return false;
		// manage left menu button
		if (leftMenu.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// The item is consumed but ignored until the menu has been inflated.
		if (itemRefresh == null)
			return true;

		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh needs a connection; the spinner is cleared again in
			// ReloadPostData.onPostExecute.
			if (CommonFunctions.hasInternet(getApplicationContext())) {
				setRefreshActionButtonState(true);
				ReloadPostData reloadpost = new ReloadPostData();
				reloadpost.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						this.getResources().getString(R.string.error_internet),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void setRefreshActionButtonState(boolean isLoading) {
		if (itemRefresh == null)
			return;
		if (isLoading) {
			// Replaces the refresh icon with a progress layout; passing null restores the icon.
			itemRefresh.setActionView(R.layout.actionbar_progress);
		} else {
			itemRefresh.setActionView(null);
		}
	}

	public void setEditTextFocus(boolean isFocused) {
		searchView.setFocusable(isFocused);
		searchView.setFocusableInTouchMode(isFocused);
		if (isFocused) {
			searchView.requestFocus();
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// No live filtering; only submitted queries lead anywhere.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String search) {
		Log.i("SEARCH", "query: " + search);
		if (CommonFunctions.hasInternet(getApplicationContext())) {
			if (search.equals("")) {
				return false;
			}
			// Hides the keyboard before switching screens.
			if (inputManager.isAcceptingText()) {
				inputManager.hideSoftInputFromWindow(getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			}

			Intent intent = new Intent(getApplicationContext(),
					SearchActivity.class);
			intent.putExtra(SearchActivity.EXTRA_SEARCH, search);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left,
					android.R.anim.fade_out);
		}
		return false;
	}

	@Override
	public void onPostSelected(int index) {
		// index is a position in the current category's article list. With no articles, the static
		// post is cleared, but ArticleActivity still opens with the index.
		if (mCurrentCat.getList_articles() != null
				&& mCurrentCat.getList_articles().size() != 0) {
			mCurrentArticle = mCurrentCat.getList_articles().get(index);
		} else {
			mCurrentArticle = null;
		}
		Intent i = new Intent(this, ArticleActivity.class);
		// Only the source screen and the index travel as extras.
		i.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_HOME);
		i.putExtra(ArticleActivity.EXTRA_NUMBER, index);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save currently selected layout
		outState.putInt("catIndex", mCatIndex);
		outState.putBoolean("nothingToDisplay", nothing_to_display);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the error layout with a Retry button when there is nothing to display; Retry does
	 * nothing while offline. Otherwise the content path builds the pager, the tabs and the drawer.
	 */
	private void displayView() {
		btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);
		if (nothing_to_display) {
			layout_error.setVisibility(View.VISIBLE);
			layout_content.setVisibility(View.GONE);
			layout_loading.setVisibility(View.GONE);
			btn_retry_connection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonFunctions.hasInternet(getApplicationContext())) {
						LoadHomepage loadHomepage = new LoadHomepage();
						loadHomepage.execute();
					}
				}
			});
		} else {
			displayViewPost();
		}
	}
	
	/**
	 * Builds the pager and navigation from cat_to_display. Each call adds one tab per category
	 * without clearing existing tabs.
	 */
	public void setUpActionBar(){
		boolean usesTabs = getResources().getBoolean(R.bool.config_show_tabs);
		Log.i(TAG, "setUpActionBar: is main thread: " + (Thread.currentThread().getId() == 1));
		int selTab = 0;
		if (getIntent().hasExtra(EXTRA_TAB_SELECTED)) {
			Log.i("action bar", "has extra for category");
			selTab = getIntent().getIntExtra(EXTRA_TAB_SELECTED, 0);
		}
		
		// Get the ViewPager and set it's PagerAdapter so that it can display items

		mViewPager = (CustomViewPager) findViewById(R.id.pager);

		// One page on each side stays alive, which is the range reloadVisiblePosts refreshes.
		mViewPager.setOffscreenPageLimit(1);

		pagerAdapter = new MyFragmentPagerAdapter();

		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int pageSelected) {
						// leftMenu is created after this method in displayViewPost, so a failure
						// here is printed and ignored.
						try {
							leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Keeps mCurrentCat on the shown page so loopLoadingData and
						// onPostSelected use it.
						mCurrentCat = cat_to_display.getList_categories().get(
								pageSelected);

						// Mirrors the swipe in the tab bar and the drop-down, and remembers the
						// position for orientation changes.
						if (usesTabs) {
							actionBar.setSelectedNavigationItem(pageSelected);
							selectInSpinnerIfPresent(pageSelected, false);
							tabPosition = pageSelected;

						}

					}
				});

		if (usesTabs) {
			mViewPager.enabled = true;
			Configuration c = getResources().getConfiguration();
			if (usesTabs
					&& c.orientation == Configuration.ORIENTATION_PORTRAIT) { // on
																				// portrait
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			} else if (usesTabs
					&& c.orientation == Configuration.ORIENTATION_LANDSCAPE) {// on
																				// landscape
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			}
			// One handler serves as both the tab listener and the list-navigation callback, and
			// moves the pager in both modes. Tabs and spinner entries follow the category order,
			// so their positions equal pager positions.
			handler = new CompatActionBarNavHandler(mViewPager);
			ArrayList<String> spinnerArray = new ArrayList<String>();
			for (Category item : cat_to_display.getList_categories()) {
				actionBar.addTab(actionBar.newTab().setText(item.getName())
						.setTabListener(handler));
				spinnerArray.add(item.getName());

			}

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					actionBar.getThemedContext(),
					R.layout.actionbar_spinner,
					spinnerArray);
			spinnerAdapter
					.setDropDownViewResource(R.layout.actionbar_spinner_dropdown);
			actionBar.setListNavigationCallbacks(spinnerAdapter, handler);
			// Opens on the tab requested by EXTRA_TAB_SELECTED, defaulting to 0.
			actionBar.setSelectedNavigationItem(selTab);
			selectInSpinnerIfPresent(selTab, false);
		} else {
			mViewPager.enabled = false;
		}

		// if has extra push
		if (getIntent().hasExtra(EXTRA_IS_FROM_PUSH)) {
			// A missing post id falls back to 0.
			final int postid = getIntent().getIntExtra(EXTRA_POST_ID, 0);
			// Extra is post Id. The post is fetched off the UI thread and opened when it arrives.
			new AsyncTask<Void, Void, Post>() {
				@Override
				protected Post doInBackground(Void... params) {
					return WordpressRequests.getPost(HomepageActivity.this, postid);
				}

				@Override
				protected void onPostExecute(Post post) {
					mCurrentArticle = post;
					// When the fetch returns null, the home screen simply stays in place.
					if (mCurrentArticle != null) {
						Intent i1 = new Intent(HomepageActivity.this, ArticleActivity.class);
						i1.putExtra(ArticleActivity.EXTRA_ACT,
								ArticleActivity.FROM_PUSH);
						startActivity(i1);
						overridePendingTransition(R.anim.right_to_left,
								android.R.anim.fade_out);
					}
				}
			}.execute();
			// Set right away, before the post arrives.
			mCurrentCat = cat_to_display.getList_categories().get(0); // select
																		// first
																		// cat

		}
	}
	
	/**
	 * Mirrors a selection into the drop-down the action bar shows in place of tabs by reading its
	 * private fields mTabScrollView and mTabSpinner through reflection. A missing field or method,
	 * or a null along the way, leaves the selection unchanged; exceptions are printed.
	 */
	private void selectInSpinnerIfPresent(int position, boolean animate) {
		// use reflection to get the mTabScrollView ( the tab spinner ) and use
		// introspection
		// to set it's current position
		try {
			Field mTabScrollViewField = actionBar.getClass().getDeclaredField("mTabScrollView");
			mTabScrollViewField.setAccessible(true);

			Object mTabScrollView = mTabScrollViewField.get( actionBar );
			if (mTabScrollView != null) {

				Field mTabSpinnerField = mTabScrollView.getClass()
						.getDeclaredField("mTabSpinner");
				mTabSpinnerField.setAccessible(true);

				Object mTabSpinner = mTabSpinnerField.get(mTabScrollView);
				if (mTabSpinner != null) {

					// getDeclaredMethod only finds methods declared on that exact class, so the
					// lookup goes one level up to the spinner's superclass.
					Method setSelectionMethod = mTabSpinner.getClass()
							.getSuperclass().getDeclaredMethod("setSelection",
									int.class, boolean.class);

					setSelectionMethod.invoke(mTabSpinner, position, animate);

					// Forces a re-layout so the new selection is drawn.
					Method requestLayoutMethod = mTabSpinner.getClass()
							.getSuperclass().getDeclaredMethod("requestLayout");
					requestLayoutMethod.invoke(mTabSpinner);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Order matters here: setUpActionBar runs before the drawer is created. The drawer is built
	 * from the full menu, with this activity as its click listener.
	 */
	public void displayViewPost() {
		layout_content.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);

		setUpActionBar();

		View view = getWindow().getDecorView().findViewById(
				android.R.id.content);

		leftMenu = new LeftMenu(view, cat_pages_menu,
				getApplicationContext(), this, this);
	}

	/**
	 * Runs on ReloadPostData's background thread and downloads posts for every displayed category.
	 * On success it replaces cat_to_display; on null it keeps the old data and sets
	 * nothing_to_display.
	 */
	public void downloadPosts() {

		CategoryPage m_cat_pages = CommonFunctions.getPostsForCategories(
				getApplicationContext(), cat_to_display, null);

		if (m_cat_pages != null) {
			// nothing_to_change is true when the first fresh category's newest post id matches the
			// current category's first post id, for example 812 and 812. An empty list on either
			// side makes it false.
			if (m_cat_pages.getList_categories().get(mCatIndex)
					.getList_articles().size() > 0
					&& mCurrentCat.getList_articles().size() > 0
					&& m_cat_pages.getList_categories().get(mCatIndex)
							.getList_articles().get(0).getId() == mCurrentCat
							.getList_articles().get(0).getId()) {
				nothing_to_change = true;
			} else {
				nothing_to_change = false;
			}
			nothing_to_display = false;
			cat_to_display = m_cat_pages;
		} else {
			nothing_to_display = true;
		}
	}

	@Override
	public void OnItemClick(CategoryPage cat_pages, Activity activity,
			Context context, DrawerLayout mDrawerLayout, ActionBar actionBar,
			LinearLayout layout, int position) {
		try {
			if (position > cat_pages.getList_categories().size() - 1) {
				// pages. subtract a count of categories
				int index_page = position - cat_pages.getList_categories().size();
				page_clicked = cat_pages.list_pages.get(index_page);
				leftMenu.launchPage(page_clicked, index_page, true, false, 0,
						leftMenu);
			} else {
				// categories.
				mDrawerLayout.closeDrawer(layout);
				if (getResources().getBoolean(R.bool.config_show_tabs)) {
					// With tabs, selecting the navigation item lets the handler move the pager;
					// without tabs, the pager is moved directly.
					actionBar.setSelectedNavigationItem(position);
				} else {
					mViewPager.setCurrentItem(position);
				}
				Log.i("on click cat menu",
						"cat name = " + mCurrentCat.getName());
			}
		} catch (Exception e) {
			// if subscriptions enabled then log the user out and close this
			// screen
			if (CommonFunctions.getSubscriptionsEnable()) {
				// set empty creadentials
				new MySharedPreferences(
						BaseApplication.getInstance()
								.getApplicationContext())
						.setSubscriptionProfile(null, null);
				finish();
			}
		}

	}

	/**
	 * One pass of the loading chain: it fetches articles for the category at mCurrentDown unless
	 * that category is already loaded, then marks it loaded and starts the next pass.
	 */
	private class LoadingData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (cat_pages_menu != null) {
				if (mCurrentDown < cat_pages_menu.getList_categories().size()) {
					Category item = cat_pages_menu.getList_categories().get(
							mCurrentDown);
					// Loaded categories skip the network but still pass through onPostExecute,
					// which advances the chain.
					if (!item.loaded) {
						item.setList_articles(CommonFunctions
								.getPostsByCategory(getApplicationContext(),
										item.getSlug(), null));
					}
				}
			} else {
				nothing_to_display = true;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no adapter there are no pages to update, and the chain ends here.
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
				Category item = cat_pages_menu.getList_categories().get(
						mCurrentDown);
				// Marked loaded whatever the fetch returned, so the chain does not revisit this
				// category.
				item.loaded = true;
				loopLoadingData();
			}
		}

	}

	/**
	 * Supplies one page per category in cat_to_display; each page is a ListPostFragment holding
	 * its category as a serialized argument.
	 */
	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return cat_to_display.getList_categories().size();
		}

		@Override
		public Fragment getItem(int position) {
			Category cat = cat_to_display.getList_categories().get(position);
			ListPostFragment categoriesFragment = new ListPostFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ListPostFragment.SERIALIZATION, cat);
			categoriesFragment.setArguments(bundle);
			categoriesFragment.setOnPostSelectedListener(HomepageActivity.this);
			// Pads with nulls so set(position) works when pages are created out of order; for
			// example, creating position 3 first gives [null, null, null, f].
			while (listFragments.size() <= position)
				listFragments.add(null);
			listFragments.set(position, categoriesFragment);
			return categoriesFragment;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			boolean new_extended_view = new MySharedPreferences(
					HomepageActivity.this).getPreferencesView();

			ListPostFragment f = (ListPostFragment) object;
			Bundle bundle = f.getArguments();
			Category cat = (Category) bundle
					.getSerializable(ListPostFragment.SERIALIZATION);
			if (!cat.loaded) {
				Log.i("Update Cat", "Updated " + cat.name);
				cat.extended_view = new_extended_view;
				return POSITION_NONE;
			} else {
				if (new_extended_view != cat.extended_view) {
					cat.extended_view = new_extended_view;
					return POSITION_NONE;
				}

				return POSITION_UNCHANGED;
			}

		}
	}

	/**
	 * Loads from scratch: first the menu, then the homepage posts for it. If either call returns
	 * null, nothing_to_display is set.
	 */
	private class LoadHomepage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_error.setVisibility(View.GONE);
			layout_content.setVisibility(View.GONE);
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			CategoryPage m_cat_pages_menu = CommonFunctions.getAllForLeftMenu(
					getApplicationContext());
			if (m_cat_pages_menu != null) {
				nothing_to_display = false;
				// The menu is stored before the posts call so getPostsForHomepage receives it; if
				// the posts call fails, the menu stays set.
				cat_pages_menu = m_cat_pages_menu; // Get Menu
				m_cat_pages_menu = CommonFunctions.getPostsForHomepage(
						getApplicationContext(), cat_pages_menu, null);
				if (m_cat_pages_menu != null) {
					cat_pages_menu = m_cat_pages_menu;
				} else {
					Log.e("posts", "nothing in posts");
					nothing_to_display = true;
				}
			} else {
				Log.e("mnu", "nothing in menu");
				nothing_to_display = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Nothing to show (no menu, or no posts for the first tab): the error layout and Retry.
			if (nothing_to_display) {
				displayView();
				return;
			}
			showLoaded();
			// showLoaded has just created the adapter through displayView, and notifying it lets
			// getItemPosition refresh the pages.
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Refresh-button task: downloads fresh data off the UI thread, then refreshes the pages and
	 * restores the refresh icon.
	 */
	private class ReloadPostData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			downloadPosts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The neighbouring fragments are re-bound first; notifyDataSetChanged then lets
			// getItemPosition rebuild unloaded or restyled pages.
			reloadVisiblePosts();
			pagerAdapter.notifyDataSetChanged();
			setRefreshActionButtonState(false);
		}
	}
}
