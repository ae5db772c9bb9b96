/*
 * Plain FrameLayout; with only a Context constructor it cannot be inflated from XML.
 */
package com.evrovex.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 中包裹页面的容器
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
