package com.zalverel.activity;

/**
 * The post's Disqus comments page (R.bool.show_discus), given in WebActivity.EXTRA_URL.
 */
public class DisscusCommentsActivity extends WebActivity {
}
