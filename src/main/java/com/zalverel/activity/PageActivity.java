/*
 * Shows one page of the left menu in a WebView. onCreate reads the page index from the extras and
 * takes the page from HomepageActivity.cat_pages_menu. It rebuilds the page link with its query
 * value URL-encoded and loads the result. Links under root_url stay in the WebView, and others
 * open in an external viewer. addLeftMenu builds the drawer from the same shared menu, or
 * relaunches HomepageActivity when that menu is null. Menu taps go to LeftMenu.launchPageOrTabs
 * with this page's index.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.OnClickLeftMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PageActivity extends Activity implements OnClickLeftMenu {

    /**
     * onCreate does nothing unless both extras are present.
     */
    public static String EXTRA_INDEX_PAGE = "EXTRA_INDEX_PAGE";
    public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";

    private WebView webview_page;
    private ActionBar actionBar;
    private int indexPage;
    /**
     * Static copy of the shared menu, refreshed by each addLeftMenu call.
     */
    private static CategoryPage cat_pages;
    private LeftMenu leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        this.webview_page = (WebView) findViewById(R.id.txt_page);


        if (getIntent().hasExtra(EXTRA_INDEX_PAGE) && getIntent().hasExtra(EXTRA_IS_FROM_MENU)) {
            indexPage = getIntent().getIntExtra(EXTRA_INDEX_PAGE, 0);
            boolean is_menu = getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, true);
            // Relies on indexPage being inside the page list of HomepageActivity.cat_pages_menu.
            // Without that menu, as after the process was recreated, addLeftMenu relaunches home.
            Page page = HomepageActivity.cat_pages_menu == null ? null
                    : HomepageActivity.cat_pages_menu.getList_pages().get(indexPage);
            if (page != null) {

                //E.G. https://site.example/api/v1/?mobile_page=2&app_id=APP_ID
                String[] array_url = page.getMl_link().split("\\?");

                String[] url_params = array_url[1].split("=");

                StringBuffer buffer = new StringBuffer(array_url[0]);
                try {

                    // The value is URL-encoded, so "a b" becomes "a+b".
                    buffer.append("?" + url_params[0] + "=" + URLEncoder.encode(url_params[1], "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, buffer still holds only the base URL, without the query.
                    e.printStackTrace();
                }

                webview_page.setWebViewClient(new ZalverelWebViewClient());

                WebSettings webSettings = webview_page.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAllowFileAccess(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(false);
                // A cached copy is used even when stale, and the network is used only when nothing
                // is cached.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                webview_page.setWebChromeClient(new WebChromeClient());

                webview_page.loadUrl(buffer.toString());


            }

            // Runs whether or not a page was found, so the drawer is there either way.
            addLeftMenu();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called after finish() to set the exit animation of this activity.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Without both extras onCreate built no left menu.
        if (leftMenu != null)
            leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
    }

    private class ZalverelWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String rootUrl = getResources().getString(R.string.root_url);
            if (url.equals("file:///android_asset/webkit/")) {
                // the local asset base URL is ignored
            } else if (url.contains(rootUrl)) {
                view.loadUrl(url);
            } else {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
            }
            return true;
        }
    }

    public void addLeftMenu() {
        cat_pages = HomepageActivity.cat_pages_menu;

        // With no shared menu, HomepageActivity is brought to the top of a cleared stack; the
        // LeftMenu below is still built, with the null menu.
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
        // Passes this page's index so that LeftMenu knows which page is showing.
        leftMenu.launchPageOrTabs(position, false, indexPage, leftMenu);

    }
}
