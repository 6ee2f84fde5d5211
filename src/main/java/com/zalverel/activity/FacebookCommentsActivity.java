package com.zalverel.activity;

/**
 * The post's Facebook comments (R.bool.show_facebook), for the URL given in WebActivity.EXTRA_URL.
 */
public class FacebookCommentsActivity extends WebActivity {
}
