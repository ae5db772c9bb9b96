/*
 * Checks the guide's four-page pager, the dot that marks the current page, and the screens its
 * three buttons open.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.view.JazzyViewPager;

import org.junit.Test;

public class GuideActivityTest extends AppTestBase {

	@Test
	public void pagesTurnTheDotAndButtonsOpenTheirScreens() {
		GuideActivity guide = start(GuideActivity.class);
		JazzyViewPager pager = guide.findViewById(R.id.viewpager);
		LinearLayout dots = guide.findViewById(R.id.dot_container);
		assertEquals(4, pager.getAdapter().getCount());
		// The current page's dot is the disabled one, so moving to page 2 re-enables dot 0 and
		// disables dot 2: the disabled dot follows the page.
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		pager.setCurrentItem(3);
		assertTrue(dots.getChildAt(2).isEnabled());
		assertFalse(dots.getChildAt(3).isEnabled());

		// Join and login are started for a result, so their intents come from
		// getNextStartedActivityForResult. The experience screen is started plainly. None of the
		// three finishes the guide.
		click(guide, R.id.join_btn);
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(guide, R.id.login_btn);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(guide, R.id.experience_btn);
		assertEquals(ExperienceActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertFalse(guide.isFinishing());
	}
}
