/*
 * Adds an options menu on top of the page that WebActivity loads, and every item acts on the
 * inherited webView. Items this menu does not know fall through to WebActivity's handler, which
 * finishes the screen on Up.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalverel.android.socialsamosa.R;

/**
 * A link out of the site, opened from an article: the page with back, forward, refresh and share.
 */
public class BrowserActivity extends WebActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_back:
			// Back and forward do nothing at either end of the history, rather than leaving the
			// screen.
			if (webView.canGoBack())
				webView.goBack();
			break;
		case R.id.action_forward:
			if (webView.canGoForward())
				webView.goForward();
			break;
		case R.id.action_refresh:
			webView.reload();
			break;
		case R.id.action_share:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Shares the URL shown now, which after following links can differ from the one passed
			// in EXTRA_URL.
			sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
