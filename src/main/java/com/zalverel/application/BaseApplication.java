/*
 * An Android application object that runs once per process start: it publishes itself as a static
 * instance, loads the stored subscription credentials, registers the device, sets up the shared
 * image loader and starts an events-tracking session. Activities then report pause and resume
 * through the static hooks, which stop and restart that tracker session. The string resources
 * behind the API key and sender id are read through the instance.
 */
package com.zalverel.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.push.Device;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class BaseApplication extends Application {
	
	private static BaseApplication app_instance;
    public String subscriptionUsername;

    public String subscriptionPassword;

    /**
     * Returns null until onCreate has run, because the field is only assigned there.
     */
    public static BaseApplication getInstance() {
		return app_instance;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Assigned before anything else, so getInstance is non-null for the rest of onCreate and
		// afterwards.
		app_instance = this;
        // The credentials are copied into public fields once, at startup.
        MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
        subscriptionUsername = preferences.getSubscriptionUsername();
        subscriptionPassword = preferences.getSubscriptionPassword();

		// If registration throws, the image loader setup below is skipped as well. Any failure is
		// only printed, and the tracker session below still starts.
		try {
			Device.getInstance().register();
            initImageLoader(getApplicationContext());
            ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

        EventsTracker.getTracker().startSession();
	}

	/**
	 * Only the first call configures the shared loader, and later calls keep that configuration.
	 * The disc cache goes in "zalverel" under external storage, with file names from hash codes.
	 */
	public static void initImageLoader(Context activity) {
		if (!ImageLoader.getInstance().isInited()) {
			File mediaDir = new File(Environment.getExternalStorageDirectory(), "zalverel");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
					.discCache(new UnlimitedDiscCache(mediaDir))
					.discCacheFileCount(100)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(activity))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.writeDebugLogs()
					.build();

			ImageLoader.getInstance().init(config);
		}
	}

	public String getApiKey()
	{
		return getString(R.string.zalverel_api_key);
	}

    public String getSenderId()
    {
        return getString(R.string.gcm_sender_id);
    }

	/**
	 * Static, so activities can call it without a reference to the application. Each pause ends
	 * the tracker session, and activityResumed starts a new one, pairing with the session opened
	 * in onCreate.
	 */
	static public void activityPaused() {
		Log.d("BaseApplication", "activityPaused");
        EventsTracker.getTracker().stopSession();
	}
	
	static public void activityResumed() {
		Log.d("BaseApplication", "activityResumed");
        EventsTracker.getTracker().startSession();

	}

}
