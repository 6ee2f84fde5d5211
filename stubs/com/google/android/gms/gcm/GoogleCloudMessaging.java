// Stand-in for the push registration service: hands out a registration id made here, reaches no
// server and delivers no message. Not the real service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
