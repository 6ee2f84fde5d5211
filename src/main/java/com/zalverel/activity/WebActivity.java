/*
 * Subclasses reuse this setup and the protected webView field; Up finishes the screen with a
 * slide-out animation.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.android.socialsamosa.R;

/**
 * Shows the URL given in EXTRA_URL; its links load in place.
 */
public class WebActivity extends Activity {

	public static String EXTRA_URL = "EXTRA_URL";

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		webView = (WebView) findViewById(R.id.browser);
		// JavaScript is on for every page, including links followed from the first one.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
		// Returns true for every item, so a subclass must handle its own items before calling
		// super, as BrowserActivity does.
		return true;
	}
}
