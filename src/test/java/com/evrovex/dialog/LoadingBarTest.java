/*
 * Checks that back dismisses a LoadingBar only while it holds a request: with none, back is
 * ignored; once a Volley request is set, back cancels that request, dismisses the bar and runs the
 * cancel listener exactly once.
 */
package com.evrovex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.StringRequest;
import com.evrovex.AppTestBase;

import org.junit.Test;

public class LoadingBarTest extends AppTestBase {

	@Test
	public void backCancelsTheBarOnlyWithItsRequest() {
		LoadingBar bar = new LoadingBar(LekuDialogUtilTest.activity(), "Loading");
		final int[] cancelled = new int[1];
		bar.setOnCancelListener(() -> cancelled[0]++);
		bar.show();
		LekuDialogUtilTest.back(bar);
		assertTrue(bar.isShowing());

		StringRequest request = new StringRequest("http://127.0.0.1/feed", null, null);
		bar.setRequest(request);
		LekuDialogUtilTest.back(bar);
		assertTrue(request.isCanceled());
		assertFalse(bar.isShowing());
		assertEquals(1, cancelled[0]);
	}
}
