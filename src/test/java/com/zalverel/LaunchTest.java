/*
 * Checks that launching shows the three category tabs in order, with the first tab's 15 posts
 * newest first, and that choosing News shows that category's three posts.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;

import com.zalverel.activity.HomepageActivity;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends AppTest {

	@Test
	public void launcherOpensHomeWithCategoryTabsAndFirstCategoryPosts() {
		HomepageActivity home = launch();
		ActionBar bar = home.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals(Arrays.asList("All posts", "News", "Social Media"), Arrays.asList(
				bar.getTabAt(0).getText(), bar.getTabAt(1).getText(), bar.getTabAt(2).getText()));
		// 15 is the size of the first page, even when a category has more posts.
		assertEquals(15, titles(home, 0).size());
		assertEquals("Post 20: Museum opens its winter exhibition", titles(home, 0).get(0));
	}

	@Test
	public void choosingATabShowsThatCategorysPosts() {
		HomepageActivity home = launch();
		home.getActionBar().selectTab(home.getActionBar().getTabAt(1));
		// A tab's posts load only after it is selected, so the test waits for them.
		idleUntil("the News tab's posts", () -> titles(home, 1).size() == 3);
		assertEquals(1, home.getActionBar().getSelectedNavigationIndex());
		assertEquals("Post 20: Museum opens its winter exhibition", titles(home, 1).get(0));
	}
}
