package com.zalverel.push;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;

/**
 * This device's push registration, made at start-up when the push preference is on.
 */
public class Device {

	private static Device instance;
	private String registrationId;

	public static synchronized Device getInstance() {
		if (instance == null) {
			instance = new Device();
		}
		return instance;
	}

	/**
	 * Registers off the main thread under the app's sender id; a failure is only logged.
	 */
	public void register() {
		final BaseApplication app = BaseApplication.getInstance();
		new Thread() {
			public void run() {
				try {
					if (new MySharedPreferences(app).getPreferencesPush()) {
						registrationId = GoogleCloudMessaging.getInstance(app).register(app.getSenderId());
						Log.i("push", "registered: " + registrationId);
					}
				} catch (Exception e) {
					Log.e("push", "registration failed " + e.toString());
				}
			}
		}.start();
	}
}
