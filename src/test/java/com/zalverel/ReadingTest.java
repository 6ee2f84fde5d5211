/*
 * Robolectric tests of reading a post: opening the home screen's first post, swiping to the next,
 * link handling inside the article, sharing, saving an image from the context menu, and leaving
 * fullscreen video. Each test starts through openFirstPost and finds a page's WebView through
 * page, which looks it up by tag because the pager's children are not in position order.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.ads.AdView;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.socialsamosa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

public class ReadingTest extends AppTest {

	/**
	 * Expected in the share text together with the post's address.
	 */
	private static final String POST_19 = "Post 19: Storm warning for the coast";

	/** Taps the home screen's first post, as a user would, and follows to the article. */
	private static ArticleActivity openFirstPost() {
		HomepageActivity home = launch();
		GridView grid = grid(home, 0);
		// Clicks the first child with its real item id, as a tap on the grid would.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		return follow(home, ArticleActivity.class);
	}

	/** The WebView of the pager's page at position. */
	private static WebView page(ArticleActivity article, int position) {
		ViewGroup pager = (ViewGroup) article.findViewById(R.id.pager);
		// The pager holds only the pages it has created, so a position that has not been built yet
		// ends in the AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.txt_descr_art);
			// Integer.valueOf(position).equals(...) is false for an untagged page rather than
			// throwing.
			if (Integer.valueOf(position).equals(web.getTag())) {
				return web;
			}
		}
		throw new AssertionError("no page " + position);
	}

	@Test
	public void tappingAPostShowsItsContentAndSwipingShowsTheNext() {
		ArticleActivity article = openFirstPost();
		String html = shadowOf(page(article, 0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("The museum opens its winter exhibition."));
		ViewPager pager = (ViewPager) article.findViewById(R.id.pager);
		// Moves to the second post; the swipe settles asynchronously, hence the idle below.
		pager.setCurrentItem(1);
		idleUntil("the next page", () -> pager.getCurrentItem() == 1);
		html = shadowOf(page(article, 1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("This is the text of post 19."));
		RelativeLayout bottom = (RelativeLayout) article.findViewById(R.id.bottom_ad);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// The bottom bar carries a banner view as its first child.
		assertTrue(bottom.getChildAt(0) instanceof AdView);
	}

	@Test
	public void siteLinksLoadInPlaceAndOtherLinksOpenTheBrowser() {
		ArticleActivity article = openFirstPost();
		WebView web = page(article, 0);
		// A link on the site is handled in place: shouldOverrideUrlLoading returns true and the
		// same WebView loads it, so no new screen starts.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/?p=19"));
		assertEquals("http://127.0.0.1:8765/?p=19", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(article).getNextStartedActivity());
		// A link off the site opens the in-app browser screen with that address.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/elsewhere");
		BrowserActivity browser = follow(article, BrowserActivity.class);
		WebView outside = (WebView) browser.findViewById(R.id.browser);
		assertEquals("http://example.org/elsewhere", shadowOf(outside).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTitleAndUrlOfThePostShown() {
		ArticleActivity article = openFirstPost();
		// The action bar holds the share item's action layout, its button described as "Share".
		ArrayList<View> share = new ArrayList<View>();
		// The share button is found by its content description, because it sits in the action
		// bar's layout rather than in the content view.
		article.getWindow().getDecorView().findViewsWithText(share, article.getString(R.string.action_share),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(1);
		share.get(0).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(POST_19 + ":\nhttp://127.0.0.1:8765/?p=19", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void saveImageEnqueuesItsDownloadAndOfflineRefuses() {
		ArticleActivity article = openFirstPost();
		WebView web = page(article, 0);
		String image = "http://127.0.0.1:8765/wp-content/uploads/20.png";
		// The hit test result tells the WebView that the long press was on an image at this
		// address.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
		ContextMenu menu = new ContextMenuBuilder(article);
		web.createContextMenu(menu);
		assertEquals("Save image", menu.getItem(0).getTitle());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) article.getSystemService(Context.DOWNLOAD_SERVICE));

		// Selecting the item returns true, shows a toast and enqueues one download for exactly the
		// image's address.
		assertTrue(article.onContextItemSelected(menu.getItem(0)));
		assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads.getRequestCount());
		assertEquals(image, shadowOf(downloads.getRequest(0)).getUri().toString());

		// An image inlined in the article's HTML has no address to download from.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"data:image/png;base64,iVBORw0KGgo="));
		web.createContextMenu(menu);
		article.onContextItemSelected(menu.getItem(0));
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so the inlined image added no request.
		assertEquals(1, downloads.getRequestCount());

		// With the network off the item also gives "Image not saved" and adds no request.
		setOnline(false);
		article.onContextItemSelected(menu.getItem(0));
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads.getRequestCount());
	}

	@Test
	public void leavingFullscreenVideoBringsBackTheDrawerAndTheAd() {
		ArticleActivity article = openFirstPost();
		WebView web = page(article, 0);
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(article), () -> { });
		// Fullscreen video takes the drawer layout out of the window.
		assertNull(article.findViewById(R.id.drawer_layout));
		article.onBackPressed();
		View content = article.findViewById(R.id.content_frame);
		// Back leaves fullscreen and puts the content frame back inside the drawer layout, with
		// the content and the ad visible again.
		assertEquals(article.findViewById(R.id.drawer_layout), content.getParent());
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.VISIBLE, article.findViewById(R.id.bottom_ad).getVisibility());
	}
}
