/*
 * Sends analytics hits through one shared tracker instance. The instance is created when the class
 * loads, so BaseApplication must already exist at that point. The analytics id comes from a string
 * resource, but setAnalyticsId can switch to another one. All the specific track methods funnel
 * into trackEvent, which sends an event hit and logs it.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;

public class EventsTracker {
	
	// Google Analytics
	
	private static EventsTracker globalTracker = new EventsTracker();
	
	private Context context;
	private String ga_id = null;
	private Tracker tracker = null;
	private Resources resources = null;
	private EasyTracker easyTracker = null;
	

	/**
	 * The tracker is null only until setAnalyticsId runs, and the constructor calls setAnalyticsId
	 * before it returns.
	 */
	public EventsTracker () {

		this.context = BaseApplication.getInstance().getApplicationContext();
		this.resources = this.context.getResources();
		this.tracker = null;
		
		String defaultGaId = this.getDefaultZalverelAnalyticsId();
		this.setAnalyticsId(defaultGaId);
		
	}
	
	public static EventsTracker getTracker() {
		
		// The instance is normally created eagerly. This check rebuilds it only if the field has
		// become null.
		if (EventsTracker.globalTracker == null) {
			EventsTracker.globalTracker = new EventsTracker();	
		}
		
		return EventsTracker.globalTracker;
		
	}
	
	private String getDefaultZalverelAnalyticsId() {

		return this.context.getResources().getString(R.string.google_analytics_id);
		
	}
	
	public void setAnalyticsId (String gaId) {

		this.ga_id = gaId;
		this.tracker = GoogleAnalytics.getInstance(this.context).getTracker(gaId);
		this.easyTracker = EasyTracker.getInstance(this.context);
				
	}

	public void startSession () {
		
		// Sets the "&sc" session-control parameter to "start", so the next hit opens a new
		// session. "end" closes the session.
		this.tracker.set("&sc","start");
		
	}
	
	public void stopSession() {
		
		this.tracker.set("&sc","end");
	
	}
	
	public void trackEvent (String category, String action, String label) {
		
		// The event's value is always null. Only the category, action and label are sent.
		this.tracker.send(MapBuilder.createEvent(category, action, label, null).build());
		
		Log.d ("events_tracker", category + " (" + action + ")");
		
	}
	
	public void trackPostOpen (Post post, String list) {
	     
		// Sets the screen name ("&cd") to the post URL before sending an app view. It then logs an
		// "article" event with the list name as the action and the URL as the label.
		this.tracker.set("&cd", post.url);
	    this.tracker.send(MapBuilder.createAppView().build());
		
		this.trackEvent ("article", list, post.url);
		
		Log.d("events_tracker", "article: " + post.url);
		
	}
	
	public void trackDownloadAllPosts () {
		
		this.trackEvent ("list_all", "all articles", "");
		
	}
	
	public void trackSearch (String query) {
		
		this.trackEvent("search", query, "");
		
	}
	
	public void trackFavorite (String val, String article) {
		
		this.trackEvent ("favorite", val, article);
		
	}
	
	public void trackShare (String method, String post) {
		
		this.trackEvent("sharing", method, post);
		
	}
	
}
