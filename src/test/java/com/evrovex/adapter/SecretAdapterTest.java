/*
 * Lays out a system card and an invite card in a ListView and checks what each shows, and which
 * operation code and position its buttons report. The system card refreshes its background, opens
 * PostSecretActivity and reports 4 from invite_btn. The invite card shows its zan count as
 * progress and reports 5.
 */
package com.evrovex.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.bean.SecretBean;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.PostSecretActivity;
import com.evrovex.view.RoundProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SecretAdapterTest extends AppTestBase {

	private ListView list;

	private View row(int i, int id) {
		// Idling first lets the list lay out, so getChildAt finds the row views.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i).findViewById(id);
	}

	@Test
	public void systemAndInviteCardsRenderAndReportTheirOperations() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SecretBean system = new SecretBean();
		system.setType(1);
		system.setContentJson("{\"content\":\"ask\",\"imgIdx\":3}");
		SecretBean invite = new SecretBean();
		invite.setType(2);
		invite.setZanNum(2);
		List<SecretBean> data = new ArrayList<SecretBean>();
		data.add(system);
		data.add(invite);
		SecretAdapter adapter = new SecretAdapter(a, data);
		int[] reported = new int[2];
		adapter.setOnOperateListener((op, pos, v) -> {
			reported[0] = op;
			reported[1] = pos;
		});
		list = new ListView(a);
		list.setAdapter(adapter);
		a.setContentView(list);

		assertEquals("ask", ((TextView) row(0, R.id.secret_txt)).getText().toString());
		// imgIdx 3 shows bg_secret_4.
		assertEquals(R.drawable.bg_secret_4, shadowOf(row(0, R.id.secret_img).getBackground()).getCreatedFromResId());
		row(0, R.id.refresh_btn).performClick();
		assertTrue(shadowOf(row(0, R.id.refresh_btn)).getAnimations().get(0) instanceof RotateAnimation);
		// After the refresh click, with its rotate animation, the background moves one step to
		// bg_secret_5.
		assertEquals(R.drawable.bg_secret_5, shadowOf(row(0, R.id.secret_img).getBackground()).getCreatedFromResId());
		row(0, R.id.post_btn).performClick();
		assertEquals(PostSecretActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		row(0, R.id.invite_btn).performClick();
		assertArrayEquals(new int[] {4, 0}, reported);
		// The system card row is not enabled, so it takes no list item clicks.
		assertFalse(adapter.isEnabled(0));

		// zanNum 2 becomes progress 2 of 3, drawn as a 240° arc.
		assertEquals(2, ((RoundProgressBar) row(1, R.id.loadProgressBar)).getProgress());
		assertEquals("2", ((TextView) row(1, R.id.progress_txt)).getText().toString());
		row(1, R.id.invite_btn).performClick();
		assertArrayEquals(new int[] {5, 1}, reported);
	}
}
