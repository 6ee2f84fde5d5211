/*
 * One instance can serve as both the tab listener and the list-navigation listener. Both map the
 * chosen position straight to a pager page, so tab order and list order must match the pager's
 * page order. Unselect and reselect do nothing.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

/**
 * Turns the action bar's tab and list navigation into pages of the pager.
 */
public class CompatActionBarNavHandler implements ActionBar.TabListener, ActionBar.OnNavigationListener {

	private ViewPager mViewPager;

	public CompatActionBarNavHandler(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mViewPager.setCurrentItem(itemPosition);
		// True tells the action bar that the selection was handled.
		return true;
	}
}
