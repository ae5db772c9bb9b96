/*
 * Starts FeedbackActivity and checks PopupWindowHelper.showPopupWindow through the views held by
 * Robolectric's window manager shadow. The popup adds one window whose ListView lists the given
 * strings. Picking an item reports its index to the listener and removes that window. Near the
 * bottom of the screen the popup is placed above its anchor.
 */
package com.evrovex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowHelperTest extends AppTestBase {

	/**
	 * Every window the activity opens, the popup included, is a view added to this window manager,
	 * so the list's size counts the open windows.
	 */
	private static List<View> windows(FeedbackActivity a) {
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
	}

	@Test
	public void thePopupShowsTheItemsAndReportsThePickedIndex() {
		FeedbackActivity a = start(FeedbackActivity.class);
		// The activity may already own windows, so the test counts them first; the popup is the
		// first view added after that, at index before.
		int before = windows(a).size();
		final List<Integer> picked = new ArrayList<Integer>();
		PopupWindowHelper.showPopupWindow(a, a.findViewById(R.id.send_btn), new String[] { "Report", "Share", "Delete" },
				new PopupWindowHelper.OnItemSelectListener() {
					public void onItemSelect(int index) {
						picked.add(index);
					}
				});
		assertEquals(before + 1, windows(a).size());
		ListView list = (ListView) windows(a).get(before).findViewById(R.id.listview);
		assertEquals(3, list.getCount());
		assertEquals("Share", list.getAdapter().getItem(1));

		// Clicking position 2 ("Delete") must give the listener [2] and bring the window count
		// back to before, so one click both reports the pick and closes the popup.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("[2]", picked.toString());
		assertEquals(before, windows(a).size());
	}

	@Test
	public void nearTheBottomTheWholeListOpensAboveTheAnchor() {
		FeedbackActivity a = start(FeedbackActivity.class);
		View anchor = new View(a);
		// The 90 by 60 anchor is pinned to the bottom-left of the content, leaving no room below
		// it. The looper is idled so the anchor is laid out before the popup is shown, and idled
		// again so the popup has its size.
		a.addContentView(anchor, new FrameLayout.LayoutParams(90, 60, Gravity.BOTTOM | Gravity.LEFT));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindowHelper.showPopupWindow(a, anchor, new String[] { "Report", "Share", "Delete" }, null);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = windows(a).get(windows(a).size() - 1);
		int[] at = new int[2];
		anchor.getLocationOnScreen(at);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) popup.getLayoutParams();
		assertTrue(popup.getHeight() > 0);
		// Requires the popup's bottom edge (p.y plus its height) to equal the anchor's top minus
		// 60 minus 20. With the anchor's top at 1000, for example, the popup must end at 920.
		assertEquals(at[1] - 60 - 20, p.y + popup.getHeight());
	}
}
