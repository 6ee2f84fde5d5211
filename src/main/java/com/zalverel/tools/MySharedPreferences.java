/*
 * Wraps one private SharedPreferences file that each instance opens in its constructor. Getters
 * read a key and fall back to a default when it was never stored. Setters write with commit. The
 * subscription setter also copies the credentials into BaseApplication's fields, so those fields
 * match the stored values only for changes made through it. The name and e-mail used for a comment
 * are stored and read together as a User.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.User;

/**
 * The user's stored settings: subscription credentials, list view, push, and the name and e-mail
 * last used for a comment.
 */
public class MySharedPreferences {

	private static final String PREFERENCES = "zalverel_preferences";
	private static final String SUBSCRIPTION_USERNAME = "subscription_username";
	private static final String SUBSCRIPTION_PASSWORD = "subscription_password";
	private static final String EXTENDED_VIEW = "extended_view";
	private static final String PUSH = "push";
	private static final String USER_NAME = "user_name";
	private static final String USER_EMAIL = "user_email";

	/**
	 * Kept so the default list view can be read from the app's resources.
	 */
	private Context context;
	private SharedPreferences preferences;

	public MySharedPreferences(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getSubscriptionUsername() {
		// Null when nothing was stored, or after setSubscriptionProfile(null, null).
		return preferences.getString(SUBSCRIPTION_USERNAME, null);
	}

	public String getSubscriptionPassword() {
		return preferences.getString(SUBSCRIPTION_PASSWORD, null);
	}

	/**
	 * Stores the credentials and hands them to the application, whose fields every request sends.
	 * Null for both logs the user out.
	 */
	public void setSubscriptionProfile(String username, String password) {
		// commit writes synchronously on the calling thread, so the values are on disk before the
		// application fields change.
		preferences.edit().putString(SUBSCRIPTION_USERNAME, username)
				.putString(SUBSCRIPTION_PASSWORD, password).commit();
		BaseApplication.getInstance().subscriptionUsername = username;
		BaseApplication.getInstance().subscriptionPassword = password;
	}

	public boolean getPreferencesView() {
		// Until setPreferencesView is first called, the boolean resource decides the view.
		return preferences.getBoolean(EXTENDED_VIEW,
				context.getResources().getBoolean(R.bool.extended_view_by_default));
	}

	public void setPreferencesView(boolean extended_view) {
		preferences.edit().putBoolean(EXTENDED_VIEW, extended_view).commit();
	}

	public boolean getPreferencesPush() {
		// Push counts as on when it was never set.
		return preferences.getBoolean(PUSH, true);
	}

	public void setPreferencesPush(boolean push) {
		preferences.edit().putBoolean(PUSH, push).commit();
	}

	public User getUserPreferences() {
		// A name or e-mail that was never saved is read as an empty string, so a User is built
		// even on first use.
		return new User(preferences.getString(USER_NAME, ""), preferences.getString(USER_EMAIL, ""));
	}

	public void setUserPreferences(User user) {
		// user must not be null, since its getters are called directly.
		preferences.edit().putString(USER_NAME, user.getName())
				.putString(USER_EMAIL, user.getEmail()).commit();
	}
}
