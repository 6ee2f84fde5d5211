/*
 * Runs a search for the text in EXTRA_SEARCH and shows the results, under a title, in the
 * ListPostFragment of its layout. On each resume, initApp fetches results on a background thread
 * through getPostsBySearch unless some are already held, and tracks the search. It then hands the
 * results to the fragment through loadPosts(List, String), which turns paging off. Tapping a
 * result stores it in the static mCurrentArticle and opens ArticleActivity with ACTIVITY_SEARCH.
 * onStart rebuilds the left menu from HomepageActivity.cat_pages_menu each time.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.OnClickLeftMenu;

import java.util.List;

public class SearchActivity extends FragmentActivity
        implements ListPostFragment.OnPostSelectedListener, OnClickLeftMenu {
    /**
     * Passed to setSelectable, so tapped items stay highlighted only when true.
     */
    static boolean mIsDualPane = false;
    /**
     * Static, and set by onPostSelected just before ArticleActivity starts; the intent carries
     * only which activity it came from.
     */
    static Post mCurrentArticle = null;
    /**
     * Replaced by the background thread in getData and read on the UI thread after the post
     * through uiHandler.
     */
    public List<Post> list_posts;
    int mArtIndex = 0;
    private ActionBar actionBar;
    public static String EXTRA_SEARCH = "SEARCH";
    private String string_to_search;
    public static CategoryPage cat_pages;
    private LeftMenu leftMenu;
    private String title;
    ListPostFragment mListFragment;
    /**
     * Created with the activity on the main thread, so the Runnables posted to it run there.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_posts);
        string_to_search = this.getIntent().getStringExtra(EXTRA_SEARCH);
        // The search text is the format argument of the title string.
        title = getResources().getString(R.string.title_search, string_to_search);

        // The fragment comes from the layout, so R.id.headlines must hold a ListPostFragment.
        mListFragment = (ListPostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.headlines);

        mListFragment.setSelectable(mIsDualPane);
        mListFragment.setOnPostSelectedListener(this);
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i("activity favorites", "onStart add left menu");
        addLeftMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initApp();
    }

    public void initApp() {
        // Null or empty results are fetched again, so a search that found nothing is run again on
        // every resume.
        if (list_posts == null || list_posts.size() == 0) {
            getData();
        } else {
            displayArticles();

        }
        // leftMenu is set, because onStart runs addLeftMenu before each onResume.
        leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    // opens the selected article
    @Override
    public void onPostSelected(int index) {
        // The grid position matches list_posts, because displayArticles hands that same list to
        // the fragment.
        mCurrentArticle = list_posts.get(index);
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_SEARCH);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

    }

    public void getData() {
        new Thread() {
            @Override
            public void run() {
                // A network call, kept off the main thread; it replaces list_posts when it
                // returns.
                list_posts = CommonFunctions.getPostsBySearch(getApplicationContext(), string_to_search);

                EventsTracker.getTracker().trackSearch(string_to_search);
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the main thread through uiHandler, so the fragment's views may
                        // be touched.
                        displayArticles();
                    }
                });
            }
        }.start();

    }

    public void displayArticles() {
        // This fragment method removes the scroll listener, so search results never load more
        // pages.
        mListFragment.loadPosts(list_posts, title);
    }

    public void addLeftMenu() {
        cat_pages = HomepageActivity.cat_pages_menu;

        if (cat_pages == null) {
            Intent intent = new Intent(this, HomepageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
        }
        View mView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        leftMenu = new LeftMenu(mView, cat_pages, getApplicationContext(), this, this);
    }

    @Override
    public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context,
                            DrawerLayout mDrawerLayout, ActionBar actionBar, LinearLayout layout, int position) {

        // Passes 0 as the current page index.
        leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
    }
}
