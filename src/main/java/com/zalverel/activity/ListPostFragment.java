/*
 * Shows a category's posts, or a supplied list of posts, in a grid, and fetches further pages as
 * the user scrolls to the end. loadPosts() fills the adapter from the Category given in the
 * arguments, reloadPosts() from a category plus a given list, and loadPosts(List, String) shows a
 * fixed, titled list that does not page. onScroll starts a background thread that runs
 * loadMoreListItems, which derives an offset from the page counter and fetches posts for
 * mCurrentCat. It then posts returnRes to the UI thread, which appends the posts and stores the
 * category. The UI thread and that worker share mCurrentCat, mLoadingCat, time, loadingMore and
 * list_posts. Taps are passed by grid position to the registered OnPostSelectedListener.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalverel.adapter.ArticlesAdapter;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class ListPostFragment extends Fragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Holds the last page fetched by loadMoreListItems; the background thread writes it and
     * returnRes reads it on the UI thread.
     */
    private List<Post> list_posts = new ArrayList<Post>();
    private GridView mGridView;
    private TextView txt_nothing;
    private TextView txt_title;
    private ProgressBar loading_more;
    /**
     * Index of the last page already shown; loadMoreListItems increments it before it computes
     * offset = time * posts_by_request.
     */
    private int time = 0;
    /**
     * Page size, used both for fetch offsets and by countPagesShown.
     */
    private int posts_by_request = 15;
    /**
     * Static, and the same GridView as mGridView, since both are found by R.id.gridViewArticles;
     * it points at the view created most recently by any instance.
     */
    public static GridView list_view_articles;
    Category clicked_cat;
    private LinearLayout layout_loading;
    public static String SERIALIZATION = "CATEGORY";
    /**
     * Keeps more than one page fetch from running at once; onScroll and loadMoreListItems set it,
     * and returnRes clears it.
     */
    public boolean loadingMore = false;
    private boolean isDual = false;
    private OnPostSelectedListener mPostSelectedListener;
    private ArticlesAdapter mListAdapter;
    public String IMAGES = "images";
    /**
     * Category whose further pages scrolling may load; null after loadPosts(List, String).
     */
    private Category mCurrentCat;
    /**
     * Category that the running fetch was started for; returnRes compares it with mCurrentCat so
     * that results for a category no longer shown are dropped.
     */
    private Category mLoadingCat;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        if (mGridView != null) {
            // The size class comes from the current resources, and only the orientation comes from
            // newConfig; there are two columns only in landscape on large or xlarge screens.
            boolean large = ((getActivity().getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            boolean xlarge = ((getActivity().getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    (xlarge || large)) {
                mGridView.setNumColumns(2);
            } else {
                mGridView.setNumColumns(1);
            }
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The starting column count comes from this resource flag; onConfigurationChanged later
        // picks it from size and orientation instead.
        isDual = getResources().getBoolean(R.bool.is_dual);

        View rootView = inflater.inflate(
                R.layout.fragment_grid2_posts, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.gridViewArticles);
        mGridView.setNumColumns(isDual ? 2 : 1);
        layout_loading = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        list_view_articles = (GridView) rootView.findViewById(R.id.gridViewArticles);
        txt_nothing = (TextView) rootView.findViewById(R.id.txt_no_result);
        txt_title = (TextView) rootView.findViewById(R.id.txt_title);

        loading_more = (ProgressBar) rootView.findViewById(R.id.loading_more);
        loading_more.setVisibility(View.GONE);

        Log.i("frag", "frag create view");

        // The adapter starts empty; the load methods clear it and fill it.
        mListAdapter = new ArticlesAdapter(getActivity(), new ArrayList<Post>());
        list_view_articles.setAdapter(mListAdapter);
        list_view_articles.setOnItemClickListener(this);

        // With a Category under SERIALIZATION the posts are shown at once; without arguments the
        // grid stays empty until a host calls one of the load methods.
        Bundle b = getArguments();
        if (b != null) {
            clicked_cat = (Category) b.getSerializable(SERIALIZATION);
            loadPosts();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public interface OnPostSelectedListener {

        /**
         * Called when a list item is selected
         */
        public void onPostSelected(int pos);
    }

    public void setOnPostSelectedListener(OnPostSelectedListener listener) {
        mPostSelectedListener = listener;
    }

    /**
     * Requires clicked_cat to be set, as onCreateView does from the arguments. A non-null list,
     * even an empty one, is shown as is. A null list with the loaded flag shows the nothing text,
     * and otherwise the loading layout stays visible.
     */
    public void loadPosts() {
        Log.i("frag", "frag load");
        layout_loading.setVisibility(View.VISIBLE);
        list_view_articles.setVisibility(View.GONE);
        txt_title.setVisibility(View.GONE);
        mListAdapter.clear();
        layout_loading.setVisibility(View.GONE);
        if (clicked_cat.getList_articles() != null) {
            // clicked_cat has been loaded
            if (clicked_cat.getList_articles().size() > 0) {
                mListAdapter.addAll(clicked_cat.getList_articles());
                list_view_articles.setVisibility(View.VISIBLE);
                txt_nothing.setVisibility(View.GONE);
            } else {
                list_view_articles.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
            }
            mListAdapter.notifyDataSetChanged();
        } else {
            if (clicked_cat.loaded) {
                // clicked_cat was loaded but has no article list
                list_view_articles.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
                mListAdapter.notifyDataSetInvalidated();
            } else {
                // clicked_cat is still loading
                layout_loading.setVisibility(View.VISIBLE);
                list_view_articles.setVisibility(View.GONE);
                txt_title.setVisibility(View.GONE);
            }
        }
        // Turns paging on again, since loadPosts(List, String) removes the listener.
        list_view_articles.setOnScrollListener(this);
        mCurrentCat = clicked_cat;
        countPagesShown(clicked_cat.getList_articles());
    }

    /**
     * Sets the page counter from the posts shown, so the next load-more asks for the page after
     * them: 15 posts give page 1 (offset 15), 17 give page 2 (offset 30).
     */
    private void countPagesShown(List<Post> posts) {
        // An empty list gives (0 + 14) / 15 - 1 = -1, so the next fetch raises time to 0 and asks
        // with no offset; null gives 0, so the next fetch asks at offset 15.
        time = posts == null ? 0 : (posts.size() + posts_by_request - 1) / posts_by_request - 1;
    }

    /**
     * Shows the given posts under the given title; a null list and an empty list both show the
     * nothing text.
     */
    public void loadPosts(List<Post> posts, String title) {
        Log.i("frag", "frag load");
        layout_loading.setVisibility(View.VISIBLE);
        list_view_articles.setVisibility(View.GONE);
        txt_title.setVisibility(View.GONE);
        mListAdapter.clear();
        layout_loading.setVisibility(View.GONE);
        if (posts != null) {
            if (posts.size() > 0) {
                mListAdapter.addAll(posts);
                list_view_articles.setVisibility(View.VISIBLE);
                txt_nothing.setVisibility(View.GONE);
            } else {
                list_view_articles.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
            }
            mListAdapter.notifyDataSetChanged();
        } else {
            list_view_articles.setVisibility(View.GONE);
            txt_nothing.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetInvalidated();
        }
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        // A supplied list has no further pages, so a category shown before stops paging, and a page
        // still on its way for it is dropped.
        list_view_articles.setOnScrollListener(null);
        mCurrentCat = null;
    }


    /**
     * Sets mCurrentCat and the page counter before filling the grid, so a fetch still running for
     * another category is dropped in returnRes. The scroll listener is left as it was, so paging
     * goes on only if loadPosts() set it, and the title stays hidden.
     */
    public void reloadPosts(Category clicked_cat, List<Post> list_posts) {
        layout_loading.setVisibility(View.VISIBLE);
        list_view_articles.setVisibility(View.GONE);
        txt_title.setVisibility(View.GONE);
        mListAdapter.clear();
        mCurrentCat = clicked_cat;
        countPagesShown(list_posts);
        layout_loading.setVisibility(View.GONE);
        if (list_posts != null) {
            if (list_posts.size() > 0) {
                mListAdapter.addAll(list_posts);
                list_view_articles.setVisibility(View.VISIBLE);
                txt_nothing.setVisibility(View.GONE);
            } else {
                list_view_articles.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
            }
            mListAdapter.notifyDataSetChanged();
        } else {
            list_view_articles.setVisibility(View.GONE);
            txt_nothing.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the adapter position; the tap is ignored when no listener is set.
        if (mPostSelectedListener != null) {
            mPostSelectedListener.onPostSelected(position);
        }
    }

    /**
     * Turns on activate effect for selected item
     */
    public void setSelectable(boolean selectable) {
        // Single choice mode lets the tapped item keep its activated state.
        if (selectable) {
            list_view_articles.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        } else {
            list_view_articles.setChoiceMode(GridView.CHOICE_MODE_NONE);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (CommonFunctions.hasInternet(getActivity().getApplicationContext())) {
            // For example, firstVisibleItem 10 with 5 visible of 15 gives 15 == totalItemCount,
            // which starts a fetch.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            // totalItemCount > 1 keeps empty or single-item grids from paging. loadingMore is set
            // here, before the thread starts, so later callbacks start no second one; returnRes
            // clears it.
            if (totalItemCount > 1 && lastInScreen == totalItemCount && !loadingMore) {
                loadingMore = true;
                loading_more.setVisibility(View.VISIBLE);
                // Runs the fetch off the UI thread with no thread group given.
                Thread thread = new Thread(null, loadMoreListItems);
                thread.start();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    private Runnable loadMoreListItems = new Runnable() {
        public void run() {
            // A fragment that was detached meanwhile has no activity to ask or to post to.
            final Activity activity = getActivity();
            // Snapshot of the current category, which returnRes checks so a change in the meantime
            // discards the result.
            mLoadingCat = mCurrentCat;
            if (mLoadingCat != null && activity != null) {
                loadingMore = true;
                time++;
                Integer offset = null;
                // time 1 gives offset 15 and time 2 gives 30, while time 0 leaves the offset null
                // so the first page is asked for.
                if (time > 0) {
                    offset = time * posts_by_request;
                }
                // The all-posts category is recognised by its display name against a string
                // resource and fetched under the fixed slug "allposts"; the others are fetched by
                // their own slug.
                if (mLoadingCat.getName().equals(activity.getResources().getString(R.string.cat_title_all_posts))) {
                    list_posts = CommonFunctions.getPostsByCategory(activity.getApplicationContext(), "allposts", offset);
                } else {
                    list_posts = CommonFunctions.getPostsByCategory(activity.getApplicationContext(), mLoadingCat.getSlug(), offset);
                }
                // The adapter and views may be touched only on the UI thread.
                activity.runOnUiThread(returnRes);
            }
        }
    };
    private Runnable returnRes = new Runnable() {
        public void run() {
            // The spinner and the flag are reset even when the result is discarded, so scrolling
            // can start the next fetch.
            loading_more.setVisibility(View.GONE);
            loadingMore = false;
            // New posts go both to the adapter and to the category's own list, only while the
            // fragment is still shown with the category that they were fetched for, and its list.
            if (list_posts != null && list_posts.size() > 0 && mListAdapter != null && isAdded()
                    && mLoadingCat == mCurrentCat && mCurrentCat.getList_articles() != null) {
                mListAdapter.addAll(list_posts);
                // The category's own list grows too, so a later loadPosts() or countPagesShown
                // counts these pages.
                mCurrentCat.getList_articles().addAll(list_posts);
                mListAdapter.notifyDataSetChanged();
                // Persists a CategoryPage that holds only this category, with its enlarged list.
                CategoryPage cat_pages = new CategoryPage();
                cat_pages.getList_categories().add(mCurrentCat);
                CommonFunctions.storeCatPageInDb(cat_pages, getActivity().getApplicationContext());
            }
        }
    };

}
