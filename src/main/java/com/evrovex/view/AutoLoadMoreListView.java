/*
 * Adds pull-to-refresh and load-more callbacks to a ListView without header or footer views.
 * dispatchTouchEvent measures how far a finger is dragged down while the list sits at its top and
 * calls onRefresh on release; onScroll calls onLoadMore when the last item comes into view. Both
 * need a listener and their enable flag, and refresh stays blocked from the moment it fires until
 * stopRefresh.
 */
package com.evrovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 下拉超过该距离(dp)松手才刷新 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	/** 正在刷新，stopRefresh 之前不再触发 */
	private boolean mPullRefreshing = false;
	/** 最后一项是否可见，由不可见变为可见时加载更多 */
	private boolean mLastVisible = false;
	/** 列表位于顶部时手指的起点 */
	private float mStartY;

	public AutoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own scroll listener; a later setOnScrollListener call replaces it, and
		// load-more stops firing.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	/** 结束刷新状态 */
	public void stopRefresh() {
		mPullRefreshing = false;
	}

	/** 第一项贴在顶部（或列表为空） */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 未到顶部时不断重置起点，下拉距离从到达顶部时算起
			if (!isAtTop()) {
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			float pull = ev.getY() - mStartY;
			// Example: at density 2 the pull must exceed 120px, measured from where the list
			// reached its top.
			if (isAtTop() && pull > PULL_DISTANCE * getResources().getDisplayMetrics().density
					&& mEnablePullRefresh && !mPullRefreshing && mListener != null) {
				mPullRefreshing = true;
				mListener.onRefresh();
			}
			break;
		}
		// Events always pass on, so the list still scrolls normally.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 5, 6 visible and 11 in all gives 5 + 6 ≥ 11, so the last item shows; it
		// fires again only after the last item has left the view.
		boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (lastVisible && !mLastVisible && mEnablePullLoad && mListener != null) {
			mListener.onLoadMore();
		}
		mLastVisible = lastVisible;
	}
}
