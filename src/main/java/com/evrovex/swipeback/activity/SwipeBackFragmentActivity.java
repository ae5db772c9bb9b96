/*
 * Closes the activity on a rightward swipe that starts at the left edge, by watching every touch
 * in dispatchTouchEvent before the views see it. Down records the start, and up measures the
 * distance and speed.
 */
package com.evrovex.swipeback.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 从屏幕左边缘向右滑动即关闭页面的FragmentActivity
 */
public class SwipeBackFragmentActivity extends FragmentActivity {

	/** 左边缘宽度(dp)，手势须从这里开始 */
	private static final int EDGE = 20;
	/** 快速滑动的速度(dp/秒) */
	private static final int FLING_SPEED = 1000;

	protected Context mContext;

	private boolean mSwiping = false;
	private float mDownX;
	private long mDownTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 从左边缘开始、向右滑过屏幕宽度的三分之一或快速滑动时关闭页面，并吞掉这次抬起
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The edge is 20dp, so at density 2 a down at x ≤ 40px starts a swipe.
			mSwiping = ev.getX() <= EDGE * density;
			mDownX = ev.getX();
			mDownTime = ev.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// Clamped to 1 ms so the speed calculation never divides by zero.
			long dt = Math.max(1, ev.getEventTime() - mDownTime);
			boolean far = dx > getResources().getDisplayMetrics().widthPixels / 3f;
			// Example at density 2: dx 100px in 40 ms is 2500px/s, above 2000, so it counts as a
			// fling.
			boolean fling = dx > EDGE * density && dx * 1000 / dt > FLING_SPEED * density;
			if (mSwiping && (far || fling)) {
				mSwiping = false;
				finish();
				return true;
			}
			mSwiping = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
