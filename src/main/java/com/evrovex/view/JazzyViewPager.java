/*
 * A ViewPager that can rotate pages while they scroll. Whoever fills it registers each position's
 * adapter object with setObjectForPosition, and findViewFromObject maps that object back to an
 * attached child through the adapter. When the Tablet effect is set, onPageScrolled turns the two
 * visible pages around their Y axis.
 */
package com.evrovex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换效果的ViewPager
 */
public class JazzyViewPager extends ViewPager {

	/** 切换效果，Tablet：翻页时左右两页绕Y轴转动 */
	public enum TransitionEffect {
		Tablet
	}

	/** Tablet 效果的最大转动角度 */
	private static final float ROT_MAX = 30.0f;

	private TransitionEffect mEffect;
	/** 位置 -> instantiateItem 返回的对象 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * 找到该位置的对象所对应的页面View，没有则返回null
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		// Also reached when the registered object's page is not a current child.
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Tablet) {
			// 左页随偏移转向0~30度，右页从-30度转回0度
			rotate(findViewFromObject(position), ROT_MAX * offset);
			rotate(findViewFromObject(position + 1), -ROT_MAX * (1 - offset));
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void rotate(View view, float rotation) {
		if (view != null) {
			// The pivot is at the centre, so each page turns about its own middle.
			view.setPivotX(view.getMeasuredWidth() * 0.5f);
			view.setPivotY(view.getMeasuredHeight() * 0.5f);
			view.setRotationY(rotation);
		}
	}
}
