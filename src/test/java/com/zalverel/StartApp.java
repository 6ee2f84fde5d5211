package com.zalverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zalverel.activity.HomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app in its host, for a person to run (README): the launcher activity that the manifest
 * names, then each activity that the app starts, with the site stand-in running; prints what the
 * home screen shows. Run alone with -Dtest=StartApp.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = start(intent);
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				screen = start(next);
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		if (screen instanceof HomepageActivity) {
			ActionBar bar = screen.getActionBar();
			for (int tab = 0; tab < bar.getTabCount(); tab++) {
				System.out.println((tab == bar.getSelectedNavigationIndex() ? "[Tab] " : " Tab  ") + bar.getTabAt(tab).getText());
			}
			for (String title : titles((FragmentActivity) screen, bar.getSelectedNavigationIndex())) {
				System.out.println("  " + title);
			}
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		System.out.println("Starting " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
