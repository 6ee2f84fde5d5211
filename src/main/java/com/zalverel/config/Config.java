package com.zalverel.config;

/**
 * Build-time switches.
 */
public class Config {

	/** Logs each raw API response (WordpressRequests.getAllPosts). */
	public static final boolean LOG_API_RESPONSES = false;
}
