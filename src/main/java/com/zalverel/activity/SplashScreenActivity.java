/*
 * Either asks for a login first or goes straight to LoadMenu. Login runs the check in the
 * background, shows the dialog again on failure and starts LoadMenu on success. LoadMenu leaves
 * its results in the static fields, then starts HomepageActivity and finishes, so this screen is
 * not left on the back stack.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.CommonFunctions;

/**
 * The launcher: asks for the subscription login where subscriptions are on, loads the left menu
 * and the first category's posts in the background, then hands them to HomepageActivity.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * Set only by LoadMenu on a background thread, before HomepageActivity starts. It is null when
	 * the menu failed to load.
	 */
	public static CategoryPage cat_pages_menu;
	/**
	 * True when either the menu or the first category's posts came back null.
	 */
	public static boolean nothing_to_display = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		// A login is needed only when subscriptions are on and no username is held yet.
		if (CommonFunctions.getSubscriptionsEnable()
				&& BaseApplication.getInstance().subscriptionUsername == null) {
			askLogin();
		} else {
			new LoadMenu().execute();
		}
	}

	private void askLogin() {
		final View form = getLayoutInflater().inflate(R.layout.dialog_login, null);
		// The dialog cannot be cancelled, so the only ways out are OK, which tries to log in, and
		// Cancel, which closes this screen.
		new AlertDialog.Builder(this).setView(form).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Login().execute(
								((EditText) form.findViewById(R.id.login_username)).getText().toString(),
								((EditText) form.findViewById(R.id.login_password)).getText().toString());
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private class Login extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... credentials) {
			// Runs off the main thread; credentials[0] is the username and credentials[1] the
			// password, in the order askLogin passes them.
			return CommonFunctions.subscriptionLogin(credentials[0], credentials[1]);
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			if (loggedIn) {
				new LoadMenu().execute();
			} else {
				// A failed login inflates a new form, so the dialog comes back with empty fields.
				askLogin();
			}
		}
	}

	/**
	 * The left menu first, then the first category's posts; either failing leaves
	 * nothing_to_display set, as HomepageActivity's own load does.
	 */
	private class LoadMenu extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			cat_pages_menu = CommonFunctions.getAllForLeftMenu(getApplicationContext());
			// The || stops early: when the menu is null the posts are not fetched at all.
			nothing_to_display = cat_pages_menu == null || CommonFunctions.getPostsForHomepage(
					getApplicationContext(), cat_pages_menu, null) == null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(SplashScreenActivity.this, HomepageActivity.class));
			// Finishing here means Back from the home screen does not return to the splash screen.
			finish();
		}
	}
}
