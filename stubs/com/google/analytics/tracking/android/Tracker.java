// Stand-in for the Google Analytics v3 SDK's tracker: logs each field and hit. Not the real SDK.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void set(String key, String value) {
		Log.d("analytics", trackingId + " set " + key + "=" + value);
	}

	public void send(Map<String, String> hit) {
		Log.d("analytics", trackingId + " send " + hit);
	}
}
