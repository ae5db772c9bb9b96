/*
 * Tests CommentAdapter's like button on one reused row view. A comment with flag 0 toggles to
 * liked, flag 1 toggles back, and the -1 comment, shown as the author's own, ignores the click and
 * never reaches the listener.
 */
package com.evrovex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.bean.CommentBean;
import com.evrovex.secret.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentAdapterTest extends AppTestBase {

	static CommentBean comment(int zanFlag) {
		CommentBean bean = new CommentBean();
		bean.setContent("评论");
		bean.setFloor(1);
		bean.setZanFlag(zanFlag);
		// Three hours back, so the expected age is "3小时前": 3·3600000 / 3600000 = 3.
		bean.setPostTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
		return bean;
	}

	static int likeIcon(View row) {
		// Reads which drawable resource the like image was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.like_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void othersCommentsToggleOnTheirOwnRowAndOwnOnesCannotBeLiked() {
		Context c = RuntimeEnvironment.getApplication();
		List<CommentBean> list = new ArrayList<CommentBean>(Arrays.asList(comment(0), comment(1), comment(-1)));
		CommentAdapter adapter = new CommentAdapter(c, list);
		List<Integer> calls = new ArrayList<Integer>();
		adapter.setOnItemZanListener(calls::add);
		FrameLayout parent = new FrameLayout(c);

		View row = adapter.getView(0, null, parent);
		row.findViewById(R.id.like_img).performClick();
		assertTrue(list.get(0).isZan());
		// Rebinding position 0 onto the same view shows the liked icon, so the click changed the
		// bean itself.
		assertEquals(R.drawable.like_comm_foucs, likeIcon(adapter.getView(0, row, parent)));
		// the same row view reused for the next comment acts on that one
		row = adapter.getView(1, row, parent);
		row.findViewById(R.id.like_img).performClick();
		assertEquals(R.drawable.like_comm_def, likeIcon(adapter.getView(1, row, parent)));

		row = adapter.getView(2, row, parent);
		row.findViewById(R.id.like_img).performClick();
		row = adapter.getView(2, row, parent);
		assertEquals(R.drawable.like_comm_def, likeIcon(row));
		// Floor 1, the three-hour age and the author mark, joined by dots.
		assertEquals("1楼.3小时前.作者", ((TextView) row.findViewById(R.id.info_txt)).getText().toString());
		assertEquals(0xffdd5482, ((TextView) row.findViewById(R.id.content_txt)).getCurrentTextColor());
		// These values equal the positions of the two clickable rows; the author's own comment
		// added nothing.
		assertEquals(Arrays.asList(0, 1), calls);
	}
}
