package com.evrovex.fading.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovex.secret.R;

/**
 * This root layout contains the header and listview background
 * and keeps the header from being moved by re-layouts.
 */
public class RootLayout extends FrameLayout {

    private View mHeaderContainer;
    private View mListViewBackground;
    private boolean mInitialized = false;

	public RootLayout(Context context) {
		super(context);
	}

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Until initialized, super.onLayout() is simply called. Initialization is
     * done once the listview background top equals the header height (or there
     * is no listview background). After that, super.onLayout() is called and
     * mHeaderContainer and mListViewBackground are offset back to their
     * previous top positions so they don't move.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mHeaderContainer == null) {
            mHeaderContainer = findViewById(R.id.fab__header_container);
        }
        if (mListViewBackground == null) {
            mListViewBackground = findViewById(R.id.fab__listview_background);
        }
        // With no header in the tree, this layout behaves like a plain FrameLayout.
        if (mHeaderContainer == null) {
            super.onLayout(changed, left, top, right, bottom);
        } else if (!mInitialized) {
            super.onLayout(changed, left, top, right, bottom);
            // Initialization waits until the list background sits directly under the header, e.g.
            // background top 120 with header height 120.
            if (mListViewBackground == null || mListViewBackground.getTop() == mHeaderContainer.getHeight()) {
                mInitialized = true;
            }
        }
        // from here and onwards, we're no longer initializing since the position of the header has been defined above
        else {
            int headerTopPrevious = mHeaderContainer.getTop();
            int listViewBackgroundTopPrevious = (mListViewBackground != null) ? mListViewBackground.getTop() : 0;
            super.onLayout(changed, left, top, right, bottom);
            int headerTopCurrent = mHeaderContainer.getTop();
            if (headerTopCurrent != headerTopPrevious) {
                // Example: if the header was at top 0 and the new layout puts it at 40, the offset
                // is -40, which returns it to 0.
                mHeaderContainer.offsetTopAndBottom(headerTopPrevious - headerTopCurrent);
            }

            // With no list background both values are 0, so the offset below is never reached on a
            // null view.
            int listViewBackgroundTopCurrent = (mListViewBackground != null) ? mListViewBackground.getTop() : 0;
            if (listViewBackgroundTopCurrent != listViewBackgroundTopPrevious) {
                    mListViewBackground.offsetTopAndBottom(listViewBackgroundTopPrevious - listViewBackgroundTopCurrent);
            }
        }
    }
}
