/*
 * Exposes the theme's framework ActionBar as getSupportActionBar; it is null when the theme has
 * none.
 */
package com.evrovex.swipeback.activity;

import android.app.ActionBar;

/**
 * 带ActionBar的可滑动返回页面，ActionBar 由主题提供
 */
public class SwipeBackActionBarActivity extends SwipeBackFragmentActivity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
