/*
 * Lays a header over the top of a list and makes the ActionBar background fade in as the header
 * scrolls away. createView builds the layout and installs a scroll listener that turns the list
 * position into a scrolled distance. onScroll then moves the header and the list background and
 * sets the ActionBar alpha. The three resource ids must be set before createView, and createView
 * must run before any onScroll, which reads the header container. initActionBar may come later,
 * because onScroll skips the alpha until it has run.
 */
package com.evrovex.fading.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evrovex.secret.R;

/**
 * 渐变ActionBar：header 盖在列表顶部并随列表滚动，ActionBar 背景随 header 滚出由透明渐变为不透明。
 * 用法：actionBarBackground / headerLayout / contentLayout 设置后，
 * setContentView(createView(context))，再 initActionBar(activity)。
 */
public class FadingActionBarHelper implements OnScrollChangedCallback {

	private int mActionBarBackgroundResId;
	private int mHeaderLayoutResId;
	private int mContentLayoutResId;

	private Drawable mActionBarBackground;
	private FrameLayout mHeaderContainer;
	private View mListViewBackground;

	public FadingActionBarHelper actionBarBackground(int drawableResId) {
		mActionBarBackgroundResId = drawableResId;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layoutResId) {
		mHeaderLayoutResId = layoutResId;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutResId) {
		mContentLayoutResId = layoutResId;
		return this;
	}

	/**
	 * RootLayout 中依次为：列表背景 fab__listview_background、header 容器 fab__header_container（画在最上层）、内容布局。
	 * 内容布局须含 android:id/list 的ListView，它的第一个列表头是与 header 等高的透明占位，
	 * header 本身不在列表中，所以其中的控件随时可以 findViewById 到并响应点击
	 */
	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(mContentLayoutResId, null);
		// The content layout needs a ListView with id android.R.id.list; without one, listView is
		// null and the calls below fail.
		ListView listView = (ListView) content.findViewById(android.R.id.list);

		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.setId(R.id.fab__header_container);
		inflater.inflate(mHeaderLayoutResId, mHeaderContainer, true);

		View placeholder = new View(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The placeholder takes the header's measured height, so the first real row begins
				// just below the header.
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderContainer.getMeasuredHeight());
			}
		};
		// Added as not selectable, so tapping the blank area over which the header sits selects no
		// row.
		listView.addHeaderView(placeholder, null, false);

		// 列表背景移到其后，只铺在 header 下方
		mListViewBackground = new View(context);
		mListViewBackground.setId(R.id.fab__listview_background);
		mListViewBackground.setBackgroundDrawable(listView.getBackground());
		listView.setBackgroundDrawable(null);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 占位不是第一项时 header 已全部滚出
				View first = view.getChildAt(0);
				// While the placeholder is the first item, its negative top is how far the header
				// has scrolled, for example top -120 gives 120; otherwise the full header height
				// is used.
				int scrolled = firstVisibleItem == 0 && first != null ? -first.getTop() : mHeaderContainer.getMeasuredHeight();
				FadingActionBarHelper.this.onScroll(0, scrolled);
			}
		});

		RootLayout root = new RootLayout(context);
		// header 容器排在内容之前，findViewById 先找到 header 中的控件；translationZ 使它仍画在列表之上并先接收点击
		mHeaderContainer.setTranslationZ(1);
		root.addView(mListViewBackground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(mHeaderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return root;
	}

	/**
	 * 设置ActionBar背景，header 在顶部时透明
	 */
	public void initActionBar(Activity activity) {
		// mutate gives this drawable its own state, so changing its alpha does not affect other
		// users of the same resource.
		mActionBarBackground = activity.getResources().getDrawable(mActionBarBackgroundResId).mutate();
		mActionBarBackground.setAlpha(0);
		activity.getActionBar().setBackgroundDrawable(mActionBarBackground);
	}

	/**
	 * t 为 header 已滚出的高度：header 与列表背景随之上移，ActionBar 背景 0 时透明，header 全部滚出时不透明
	 */
	@Override
	public void onScroll(int l, int t) {
		int height = mHeaderContainer.getMeasuredHeight();
		// Clamped to 0..height, so for height 300, t -20 becomes 0 and 400 becomes 300.
		t = Math.min(Math.max(t, 0), height);
		mHeaderContainer.setTranslationY(-t);
		// The background sits at height - t, so it always starts at the header's bottom edge.
		mListViewBackground.setTranslationY(height - t);
		// height > 0 avoids dividing by zero before the header is measured; multiplying first
		// keeps integer precision, so t 150 of 300 gives 127, while 150 / 300 first would give 0.
		if (mActionBarBackground != null && height > 0) {
			mActionBarBackground.setAlpha(255 * t / height);
		}
	}
}
