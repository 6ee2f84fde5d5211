/*
 * Shows news articles in a swipeable pager, where each page is a WebView that renders one post's
 * HTML body. onCreate reads the post or category from static fields of the screen that launched
 * it, chosen by the EXTRA_ACT extra, and pages through the category's articles or shows the single
 * post alone. The action bar's favorite, comments and share items follow the post at the pager's
 * current item, and onPageSelected refreshes them after each swipe. A long press on an image
 * offers saving it through DownloadManager, and a broadcast receiver reports the result. A
 * WebChromeClient swaps the whole layout for a black full-screen landscape container while
 * embedded video plays.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ObservableScrollView;
import com.zalverel.tools.OnClickLeftMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own left-menu click handler, share-target listener, scroll listener for each page
 * and page-change listener for the pager, so all of these callbacks land in this one instance.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ArticleActivity extends FragmentActivity implements
		OnClickLeftMenu, ShareActionProvider.OnShareTargetSelectedListener, ObservableScrollView.ScrollViewListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Tracks whether the action bar is currently shown; showActionBar and longClick keep it in
	 * step with mActionBar. Being static, it is shared by every instance of this screen.
	 */
	private static Boolean mShowBar = true;
	/**
	 * Set in onCreate and used both to enqueue downloads in downloadImage and to look up their
	 * status in downloadReceiver.
	 */
	private static DownloadManager downloadManager;
	/**
	 * URL of the image most recently long-pressed, set in onCreateContextMenu and read later in
	 * onContextItemSelected when the save item is chosen.
	 */
	private static String imageUrl;
	/**
	 * Names the launching screen; onCreate calls equals on it, so the extra must be present and
	 * should be one of the ACTIVITY_ values or FROM_PUSH.
	 */
	public static String EXTRA_ACT = "ACTIVITY";
	public static String EXTRA_NUMBER = "NUMBER";
	public static String ACTIVITY_SEARCH = "SEARCH";
	public static String ACTIVITY_HOME = "HOME";
	public static String ACTIVITY_FAVORITES = "FAVORITES";
	public static String FROM_PUSH = "FROM_PUSH";
	/**
	 * Handed to CommentActivity through this static field, because openComments starts that screen
	 * without extras.
	 */
	public static Post mStaticPost;
	/**
	 * Copied from HomepageActivity in onCreate and passed to LeftMenu; null there means the home
	 * state is gone and the screen closes.
	 */
	public static CategoryPage cat_pages_menu;
	private ViewPager mViewPager;
	MenuItem itemShare;
	/**
	 * Static so that the static showActionBar can reach it; it is assigned only in setUpActionBar.
	 */
	private static ActionBar mActionBar;
	/**
	 * Created in onPrepareOptionsMenu; until then onPageSelected skips the favorite lookup.
	 */
	private FavoritesTable mFavoritesTable;
	private WebView currentWebView;
	/**
	 * Null when the screen shows a single post (search, favorites, push), otherwise the home
	 * category whose articles are paged.
	 */
	private Category category;
	private ViewPagerAdapter mViewPagerAdapter;

	private LeftMenu leftMenu;
	private MenuItem mFavouriteItem;
	private MenuItem mItemComments;
	private TextView mTextComments;
	/**
	 * The drawer root; the video code detaches the content frame from it and later re-attaches it.
	 */
	private DrawerLayout mParentView;

	/**
	 * Parallel lists: index i in both belongs to the same page, since instantiateItem appends to
	 * each together. htmlList holds the page's HTML body.
	 */
	List<WebView> webViewList = new ArrayList<WebView>();
	List<String> htmlList = new ArrayList<String>();

	/**
	 * Favorite state of the current post, as read from the table. onOptionsItemSelected passes it
	 * as the old state, then flips it.
	 */
	boolean mIsFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For any other value of act, post stays null and the check below sends the user to the
		// home screen.
		String act = getIntent().getStringExtra(EXTRA_ACT);
		Post post = null;
		// The home category is the default, and the non-home branches clear it so that the adapter
		// below falls back to single-post mode.
		category = HomepageActivity.mCurrentCat;
		if (act.equals(ACTIVITY_HOME)) {
			post = HomepageActivity.mCurrentArticle;
		} else if (act.equals(ACTIVITY_SEARCH)) {
			category = null;
			post = SearchActivity.mCurrentArticle;
		} else if (act.equals(ACTIVITY_FAVORITES)) {
			category = null;
			post = FavoritesActivity.mCurrentArticle;
		} else if (act.equals(FROM_PUSH)) {
			category = null;
			post = HomepageActivity.mCurrentArticle;
		}
		cat_pages_menu = HomepageActivity.cat_pages_menu;
		// The static state from HomepageActivity is missing, for example after the process was
		// recreated, so the home screen is launched and this screen closes.
		if (cat_pages_menu == null || post == null) {
			Intent intent = new Intent(this, HomepageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			finish();
			return;
		}
		setContentView(R.layout.activity_article);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mParentView = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Index into the category's article list; in single-post mode only 0 is a valid page.
		int currentItem = getIntent().getIntExtra(EXTRA_NUMBER, 0);

		if (category != null) {
			mViewPagerAdapter = new ViewPagerAdapter(category, this);
		} else {
			mViewPagerAdapter = new ViewPagerAdapter(post, this);
		}
		// The listener is attached before the jump to currentItem, so any selection event from
		// that jump reaches onPageSelected.
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(currentItem);

		setUpActionBar();
		RelativeLayout adView;
		// A boolean resource picks whether the ad goes in the bottom or the top container; the
		// other container keeps its layout visibility.
		if (BaseApplication.getInstance().getResources().getBoolean(R.bool.bottom_ads)) {
			adView = (RelativeLayout) findViewById(R.id.bottom_ad);
		} else {
			adView = (RelativeLayout) findViewById(R.id.top_ad);
		}
		adView.setVisibility(View.VISIBLE);
		CommonFunctions.insertAd(this, this, adView, getWindowManager());

		View drawerView = findViewById(R.id.drawer_layout);
		// leftMenu is assigned just before the receiver is registered, so onDestroy can use its
		// non-null value as the sign that registration happened.
		leftMenu = new LeftMenu(drawerView, ArticleActivity.cat_pages_menu,
				this, this, this);

		downloadManager = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen closed in onCreate for lack of the home state registered no receiver.
		if (leftMenu != null)
			unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes sure the drawer is closed whenever the screen comes back to the front.
		leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reloads every created page from its stored HTML, resetting each WebView to the article
		// body and discarding any page it had navigated to inside.
		for (int i = 0; i < webViewList.size(); i++) {
			WebView webView = webViewList.get(i);
			String data = htmlList.get(i);
			webView.loadDataWithBaseURL(getString(R.string.root_url), data, "text/html", "utf-8", "");
		}
	}

	public void setUpActionBar() {
		// Stores the bar in the static field used by showActionBar, longClick and the video
		// callbacks, so this must run before any of them.
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when the current index has no post means no options menu is shown.
		Post currentPost = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		if (currentPost == null) {
			return false;
		} else {
			getMenuInflater().inflate(R.menu.menu_article, menu);
			mItemComments = menu.findItem(R.id.action_comment);
			// With comments enabled, the action view's button opens comments and its label shows
			// the count; otherwise the item is hidden.
			if (BaseApplication.getInstance().getResources().getBoolean(R.bool.show_comments)) {
                ImageButton commentButton = (ImageButton) mItemComments.getActionView().findViewById(R.id.button);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openComments();
                    }
                });
				mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
				setCommentsCount(currentPost.comments_count);
			} else {
				mItemComments.setVisible(false);
			}
			itemShare = menu.findItem(R.id.action_share);
			configureShareItem(currentPost.getURL());
		}
		return true;
	}

	/**
	 * Replaces the share button's click listener each time it runs; onCreateOptionsMenu and
	 * onPageSelected call it so that the captured url follows the selected page. Nothing happens
	 * before the menu has created itemShare.
	 */
	private void configureShareItem(final String url) {
		if (itemShare != null) {
            ImageButton shareButton = (ImageButton) itemShare.getActionView().findViewById(R.id.button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is read at click time, while url was captured when the listener was
                    // set.
                    Post pst = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
                    EventsTracker.getTracker().trackShare("chooser", url);

			// In limited mode the chooser wraps an email intent and adds extra entries only for
			// installed text/plain share targets whose package name contains one of the listed
			// fragments.
			if (BaseApplication.getInstance().getResources().getBoolean(R.bool.limited_sharing)) {
				Intent emailIntent = new Intent();
						emailIntent.setAction(Intent.ACTION_SEND);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, pst.title + ":\n" + url);
						emailIntent.putExtra("EXTRA_URL", url);
						emailIntent.setType("message/rfc822");
						final PackageManager pm = getPackageManager();
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						final Intent chooser = Intent.createChooser(emailIntent, "Share Via");
						// Queried with a plain text/plain intent rather than the email one, so
						// every app that takes shared text is checked against the name filters.
						final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
						final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
						for (int i = 0; i < activities.size(); i++) {
							final ResolveInfo app = activities.get(i);
							String name = app.activityInfo.packageName;
							// A package containing "android.email" becomes the email intent's
							// target; if several match, the last one found wins.
							if (name.contains("android.email")) {
								emailIntent.setPackage(name);
							} else if (name.contains("twitter") 
											|| name.contains("tweetcaster") 
											|| name.contains("twidroid") 
											|| name.contains("facebook")
											|| name.contains("whatsapp") 
											|| name.contains("android.gm")) {
								Intent shareIntent = new Intent();
								shareIntent.setComponent(new ComponentName(name, app.activityInfo.name));
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, pst.title + ":\n" + url);
								shareIntent.putExtra("EXTRA_URL", url);
								shareIntent.setType("text/plain");
								// Each entry shows under the app's own label and icon, with its
								// package name as the source package.
								intentList.add(new LabeledIntent(shareIntent, name, app.loadLabel(pm), app.icon));
							}
						}
						final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
						chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
						startActivity(chooser);
			} else {
				// Without limited sharing, the system chooser lists every handler of shared plain
				// text.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, pst.title + ":\n" + url);
				sendIntent.putExtra("EXTRA_URL", url);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
                }
            });
		}
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source,
			Intent intent) {

		// Logs the chosen package and the URL carried in the custom EXTRA_URL extra before
		// launching the intent itself.
		String packageName = intent.getComponent().getPackageName();
		String url = intent.getStringExtra("EXTRA_URL");
		EventsTracker eventsTracker = EventsTracker.getTracker();
		eventsTracker.trackShare(packageName, url);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button closes the screen with the reverse slide animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
			break;
		case R.id.action_favorite:
			Post pst = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
			// Passes the state before the toggle. For example, with mIsFavorite false the post is
			// added, the flag becomes true, and the star turns on.
			CommonFunctions.addFavoritePost(this.getApplicationContext(), pst, mIsFavorite);
			mIsFavorite = !mIsFavorite;
			changeIcFav();
			break;
		}
		return true;
	}

	/**
	 * Picks the comment screen from boolean resources in a fixed order: show_discus, then
	 * show_facebook, then the built-in CommentActivity. Without a connection, a toast is shown
	 * instead.
	 */
	public void openComments() {
		Post pst = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		if (CommonFunctions.hasInternet(getApplicationContext())) {
			if (this.getApplicationContext().getResources().getBoolean(R.bool.show_discus)) {
				final MySharedPreferences sp = new MySharedPreferences(this.getApplicationContext());
				final User mUser = sp.getUserPreferences();

				String pat = this.getApplicationContext().getResources().getString(R.string.discus_url);
				// The query is appended directly to the resource string. For example, a user named
				// abc and post id 42 add "shortname=abc&post_id=42".
				pat += "shortname=" + mUser.name;
				pat += "&post_id=" + pst.id;
				Intent i = new Intent(this.getApplicationContext(),
						DisscusCommentsActivity.class);
				i.putExtra(WebActivity.EXTRA_URL, pat);
				startActivity(i);
				overridePendingTransition(R.anim.right_to_left,
						android.R.anim.fade_out);
			} else if (this.getApplicationContext().getResources().getBoolean(R.bool.show_facebook)) {
				String pat = pst.url;
				Intent i = new Intent(this.getApplicationContext(),
						FacebookCommentsActivity.class);
				i.putExtra(WebActivity.EXTRA_URL, pat);
				startActivity(i);
				overridePendingTransition(R.anim.right_to_left,
						android.R.anim.fade_out);
			} else { // zalverel comments
				ArticleActivity.mStaticPost = pst;
				Intent i = new Intent(this.getApplicationContext(),
						CommentActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_to_left,
						android.R.anim.fade_out);
			}
		} else {
			Toast toast = Toast.makeText(this.getApplicationContext(), this
					.getResources().getString(R.string.error_internet),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Opens the table each time the menu is prepared, reads the current post's favorite state,
		// closes it, and leaves mFavoritesTable for onPageSelected to reuse.
		mFavoritesTable = new FavoritesTable(getApplicationContext());
		mFavoritesTable.open();
		Post pst = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(pst.getId());
		mFavoritesTable.close();
		mFavouriteItem = menu.findItem(R.id.action_favorite);
		changeIcFav();
		return true;
	}

	@Override
	public void onBackPressed() {
		// While a video is full screen, back leaves the video instead of the screen.
		if (mCustomView != null) {
			mWebChromeClient.onHideCustomView();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
	}

	public void changeIcFav() {
		// Does nothing until onPrepareOptionsMenu has found the favorite item.
		if (mFavouriteItem != null) {
			if (mIsFavorite)
				mFavouriteItem.setIcon(R.drawable.ic_star_on);
			else
				mFavouriteItem.setIcon(R.drawable.ic_star);
		}
	}

	/**
	 * Needs setUpActionBar to have run, since it uses the static mActionBar.
	 */
	public static void showActionBar(Boolean show) {
		if (show)
			mActionBar.show();
		else
			mActionBar.hide();
		mShowBar = show;
	}

	///// MENU
	@Override
	public void OnItemClick(CategoryPage cat_pages,
			Activity act,
			Context con,
			DrawerLayout mDrawerLayout,
			ActionBar actionBar,
			LinearLayout left_drawer,
			int position) {

		// Only the clicked position is used; the other arguments are ignored.
		leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
	}

	@Override
	public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
		// Scrolling to the very top shows the bar again; scrolling here never hides it.
		if (t == 0) {
			ArticleActivity.showActionBar(true);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A long press on an image stores its URL and offers a single save item whose id is the
		// WebView's id. Any other long press adds no item and toggles the action bar instead.
		if (v instanceof WebView) {
			final WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (result != null) {
				switch (result.getType()) {
					case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					case WebView.HitTestResult.IMAGE_TYPE:
						imageUrl = result.getExtra();
						menu.setHeaderTitle(getString(R.string.image_menu));
						menu.add(0, v.getId(), 0, getString(R.string.save_image));
						break;
					default:
						longClick();
						break;
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item is matched by its title because its id is the WebView's id, not a fixed menu
		// id.
		if (getString(R.string.save_image).equals(item.getTitle())) {
				if (!CommonFunctions.hasInternet(this)) {
					Toast.makeText(this, getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
					downloadImage(imageUrl);
				}
			return true;
		} else {
			return false;
		}
	}

	public void downloadImage(String url) {
		Uri Download_Uri = Uri.parse(url);
		DownloadManager.Request request;
		try {
			request = new DownloadManager.Request(Download_Uri);
		} catch (IllegalArgumentException e) {
			// Only http and https can be downloaded, not an image inlined as a data: URI.
			Toast.makeText(this, getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
			return;
		}
		// Lets the media scanner index the saved file.
		request.allowScanningByMediaScanner();
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Download_Uri.getLastPathSegment());
		// The returned id is not kept; downloadReceiver looks up each finished download by the id
		// in its broadcast.
		downloadManager.enqueue(request);
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			DownloadManager.Query query = new DownloadManager.Query();
			// Queries the finished download by its id, defaulting to 0 when absent, and shows a
			// toast only for success or failure; other statuses show nothing.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			query.setFilterById(id);
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					Toast.makeText(ArticleActivity.this, getString(R.string.image_saved), Toast.LENGTH_LONG).show();
				} else if (status == DownloadManager.STATUS_FAILED) {
					Toast.makeText(ArticleActivity.this, getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
				}
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
	};

	public boolean longClick() {
		// Flips the shared bar state and returns the new value; for example, when shown it hides
		// the bar and returns false.
		if (mShowBar) mActionBar.hide();
		else mActionBar.show();
		mShowBar = !mShowBar;
		return mShowBar;
	}

	/**
	 * viewPager
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		List<Post> mPosts;
		Context mContext;

		public ViewPagerAdapter(Category cat, Context context) {
			// Pages follow the list returned by the category, in its order.
			mPosts = cat.getList_articles();
			mContext = context;
		}

		public ViewPagerAdapter(Post post, Context context) {
			mPosts = new ArrayList<Post>();
			mPosts.add(post);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mPosts.size();
		}

		public Post getObject(int pos) {
			// An index at or past the end gives null; for example, with one post, position 1
			// returns null.
			return pos < mPosts.size() ? mPosts.get(pos) : null;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			Post post = mPosts.get(position);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.layout_web, null);
			WebView webView = (WebView) itemView.findViewById(R.id.txt_descr_art);
			// Without this, long presses would not reach onCreateContextMenu.
			registerForContextMenu(webView);
			ObservableScrollView scroll = (ObservableScrollView) itemView.findViewById(R.id.scroll_view);
			scroll.setScrollViewListener(ArticleActivity.this);
			if (webView != null) {
				WebSettings webSettings = webView.getSettings();
				webView.setWebViewClient(new ZalverelWebViewClient());
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setAllowFileAccess(false);
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setUseWideViewPort(false);
				webSettings.setAllowFileAccessFromFileURLs(false);
				webSettings.setAllowUniversalAccessFromFileURLs(false);
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				// Overwritten for each new page, but onBackPressed can call any instance, because
				// the show and hide methods use only the activity's fields.
				mWebChromeClient = new ZalverelWebChromeClient();
				webView.setWebChromeClient(mWebChromeClient);
				// The tag records the page position of this WebView.
				webView.setTag(position);
				// A null post renders as an empty page.
				String data = post == null ? "" : post.getContent();
				webView.loadDataWithBaseURL(getString(R.string.root_url), data, "text/html", "utf-8", "");
				// Both lists are appended together at each instantiation, which keeps index i
				// paired across them for onPause and onPageSelected.
				webViewList.add(webView);
				htmlList.add(data);

				if (category != null) {
					EventsTracker eventsTracker = EventsTracker.getTracker();
					eventsTracker.trackPostOpen(post, category.name);
				} else {
					EventsTracker eventsTracker = EventsTracker.getTracker();
					eventsTracker.trackPostOpen(post, " ");
				}
			}
			((ViewPager) pager).addView(itemView);

			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated page view itself is the key object returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
		}
	}

	/**
	 * Loads links under the site's root URL inside the page and sends every other link to
	 * BrowserActivity. It always returns true, so the WebView never navigates on its own.
	 */
	private class ZalverelWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			String rootURL = ArticleActivity.this.getResources().getString(R.string.root_url);
			// This exact URL is neither loaded nor opened.
			if (!url.equals("file:///android_asset/webkit/")) {
				// A substring test, so a URL containing the root URL anywhere, even in its query,
				// counts as internal.
				if (url.contains(rootURL)) {
					view.loadUrl(url);
				} else {
					Intent i = new Intent(ArticleActivity.this,
							BrowserActivity.class);
					i.putExtra(BrowserActivity.EXTRA_URL, url);
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
				}
			}
			return true;
		}
	}

	/**
	 * WebView - video stuff
	 */
	private View mCustomView;
	/**
	 * mCustomView is non-null only while a video is full screen; mCustomViewCallback and
	 * mContentView are held until it is hidden.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private ZalverelWebChromeClient mWebChromeClient = null;
	private FrameLayout mCustomViewContainer;
	private RelativeLayout mContentView;

	private class ZalverelWebChromeClient extends WebChromeClient {
		/**
		 * Full-size parameters shared by the container and the video view.
		 */
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// The bar is hidden even when a second view is refused just below.
			mActionBar.hide();
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The normal content is taken out of the drawer and replaced by a black full-screen
			// container. onHideCustomView puts mContentView back into the drawer.
			mContentView = (RelativeLayout) findViewById(R.id.content_frame);
			mContentView.setVisibility(View.GONE);
			mParentView.removeView(mContentView);

			mCustomViewContainer = new FrameLayout(ArticleActivity.this);
			mCustomViewContainer.setLayoutParams(LayoutParameters);
			mCustomViewContainer.setBackgroundResource(android.R.color.black);
			view.setLayoutParams(LayoutParameters);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
			// Replaces the activity's content with the video container, then forces landscape and
			// full-screen flags.
			setContentView(mCustomViewContainer);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
		}

		@Override
		public void onHideCustomView() {
			// Shows the bar first and returns early if no video is showing.
			mActionBar.show();

			if (mCustomView == null)
				return;

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// Tells the WebView its full-screen view is gone.
			mCustomViewCallback.onCustomViewHidden();

			mContentView.setVisibility(View.VISIBLE);
			// Index 0 puts the content back as the drawer's first child, which DrawerLayout
			// requires for its main content.
			mParentView.addView(mContentView, 0);
			setContentView(mParentView);

			// Hands orientation back to the sensor and clears the full-screen flag set in
			// onShowCustomView.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Leaves the label blank when Disqus or Facebook comments are on, or when the count is 0 or
	 * less; for example, 5 shows "5" and 0 shows "". Does nothing before the menu exists.
	 */
	public void setCommentsCount(int count) {
		if (mItemComments != null && mTextComments != null) {
			if (getResources().getBoolean(R.bool.show_discus)
					|| getResources().getBoolean(R.bool.show_facebook)) {
				mTextComments.setText("");
			} else if (count > 0) {
				mTextComments.setText(count + "");
			} else {
				mTextComments.setText("");
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Brings the comment count, share target and favorite star in line with the newly selected
		// post.
		Post post = mViewPagerAdapter.getObject(position);
		setCommentsCount(post.comments_count);
		configureShareItem(post.getURL());
		// The favorite state is re-read only once onPrepareOptionsMenu has created the table;
		// before that the star keeps its last state.
		if (mFavoritesTable != null) {
			mFavoritesTable.open();
			mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
			mFavoritesTable.close();
		}
		changeIcFav();
		// reload all loaded webpages
		for (int i = 0; i < webViewList.size(); i++) {
			WebView wv = webViewList.get(i);
			String data = htmlList.get(i);
			wv.loadDataWithBaseURL(getString(R.string.root_url), data, "text/html", "utf-8", "");
		}
	}
	
	private WebView findActiveWebView() {
		WebView webView;
		for (int i = 0; i < webViewList.size(); i++) {
			webView = webViewList.get(i);
			if (webView.getTag() == Integer.valueOf(mViewPager.getCurrentItem())) {
				return webView;
			}
		}
		return null;
	}
}
