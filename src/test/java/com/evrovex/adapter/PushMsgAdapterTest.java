/*
 * Checks PushMsgAdapter rows against notifications stored for the current account. Each row's
 * comment and like icons, mask visibility and background are compared with an expected table.
 */
package com.evrovex.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.bean.NotificationBean;
import com.evrovex.bean.SecretBean;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.secret.R;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PushMsgAdapterTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private SecretBean secret(long id, int imgIdx) {
		SecretBean s = new SecretBean();
		s.setId(id);
		s.setContentJson("{\"content\":\"post " + id + "\",\"imgIdx\":" + imgIdx + "}");
		return s;
	}

	private void stored(long srcFeed, long account, int isComment, int isZan) {
		NotificationBean b = new NotificationBean();
		b.setSrcFeed(srcFeed);
		b.setIsComment(isComment);
		b.setIsZan(isZan);
		// With the table name null, the row goes to the bean's own table, tagged with the account.
		SQLiteUtils.getInstance(app).insertOnlyClassData(b, null, account + "");
	}

	private static int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowTheAccountsMarkersAndTheBackground() {
		// Makes 7 the current account, so the notification stored under 8 for post 3 is not
		// matched.
		SharedPreferencesUtil.saveLongVal("user_id", 7L);
		stored(1, 7, 1, 0);
		stored(2, 7, 1, 1);
		stored(3, 8, 1, 1);
		List<SecretBean> posts = new ArrayList<SecretBean>();
		posts.add(secret(1, 2));
		posts.add(secret(2, 0));
		posts.add(secret(3, 11));
		PushMsgAdapter adapter = new PushMsgAdapter(app, posts);

		// Row 1 is commented but not liked, and imgIdx 2 gives bg_secret_3. Row 2 has both flags,
		// and imgIdx 0 gives bg_secret_1. Row 3 has no notification for account 7, so it shows
		// both reminder icons, and imgIdx 11 gives bg_secret_12 with the mask shown.
		int[][] expected = { { R.drawable.icon_comment_foucs, R.drawable.remind_like, View.INVISIBLE, R.drawable.bg_secret_3 },
				{ R.drawable.icon_comment_foucs, R.drawable.icon_like_foucs, View.INVISIBLE, R.drawable.bg_secret_1 },
				{ R.drawable.remind_comment, R.drawable.remind_like, View.VISIBLE, R.drawable.bg_secret_12 } };
		View row = null;
		for (int i = 0; i < 3; i++) {
			// One view is reused for all three rows, so each rebinding must overwrite the previous
			// row's icons and mask.
			row = adapter.getView(i, row, null);
			assertEquals("post " + (i + 1), ((TextView) row.findViewById(R.id.secret_txt)).getText().toString());
			assertEquals(expected[i][0], res(row.findViewById(R.id.comment_block)));
			assertEquals(expected[i][1], res(row.findViewById(R.id.like_block)));
			assertEquals(expected[i][2], row.findViewById(R.id.mask_img).getVisibility());
			assertEquals(expected[i][3], shadowOf(row.findViewById(R.id.secret_img).getBackground()).getCreatedFromResId());
		}
	}
}
