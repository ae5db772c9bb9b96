/*
 * Drives the dialogs built by LekuDialogUtil and the dialog helpers of BaseActivity inside a
 * Robolectric activity, checking which views each dialog shows, which actions close it and what
 * reaches the caller. DialogActivity supplies the title bar layout and records clicked view ids,
 * so button taps routed to handleClickEvent can be asserted in order. The static helpers activity
 * and back are shared with LoadingBarTest.
 */
package com.evrovex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LekuDialogUtilTest extends AppTestBase {

	/** A screen with the title bar that records what reaches handleClickEvent. */
	public static class DialogActivity extends BaseActivity {
		/**
		 * Ids of every view passed to handleClickEvent, in click order; compared later against the
		 * ok id then the cancel id.
		 */
		final List<Integer> clicks = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout is set before initTitleBar so its views exist; setTipsTxt later finds
			// tips_txt in this same layout.
			setContentView(R.layout.title_bar);
			initTitleBar();
		}

		@Override
		public void handleClickEvent(View v) {
			clicks.add(v.getId());
		}

		@Override
		public void initView() {
		}

		@Override
		public void initData() {
		}

		/**
		 * Exposes BaseActivity's userInputStr, which the ok and cancel buttons of the plain input
		 * dialog set.
		 */
		String input() {
			return userInputStr;
		}
	}

	/**
	 * setup takes the activity through create, start and resume, so dialogs can attach to a live
	 * window.
	 */
	static DialogActivity activity() {
		return Robolectric.buildActivity(DialogActivity.class).setup().get();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * The back key as a person presses it, once the dialog's window is attached (idle). Robolectric can't step
	 * an animation on a decor view (its parent is no View), so the check dialog's enter animation is cleared first.
	 */
	static void back(Dialog d) {
		d.getWindow().getDecorView().clearAnimation();
		shadowOf(Looper.getMainLooper()).idle();
		// Down then up, as a real key press: a dialog acts on back at key up, so sending only the
		// down event would exercise nothing.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ListView pick(Dialog d, int position) {
		ListView list = (ListView) d.findViewById(R.id.content_list);
		// performItemClick needs a row view, so one is built from the adapter; the position
		// doubles as the row id handed to the listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return list;
	}

	@Test
	public void checkAndContentDialogsCloseOnlyWhereTheySay() {
		DialogActivity a = activity();
		// With the bottom buttons gone, the check dialog ignores back but can be closed by an
		// outside touch or a tap on its title.
		Dialog check = LekuDialogUtil.crateCheckDialog(a, View.GONE);
		check.show();
		back(check);
		assertTrue(check.isShowing());
		assertEquals(View.GONE, check.findViewById(R.id.bottom_btn).getVisibility());
		assertTrue(shadowOf(check).isCancelableOnTouchOutside());
		check.findViewById(R.id.empty_title).performClick();
		assertFalse(check.isShowing());

		// With the buttons visible, outside touches no longer cancel it and the title has no click
		// listener, so performClick returns false.
		Dialog buttons = LekuDialogUtil.crateCheckDialog(a, View.VISIBLE);
		buttons.show();
		assertEquals(View.VISIBLE, buttons.findViewById(R.id.bottom_btn).getVisibility());
		assertFalse(shadowOf(buttons).isCancelableOnTouchOutside());
		assertFalse(buttons.findViewById(R.id.empty_title).performClick());

		// createDialog inflates the given layout under the title; title_tv stays hidden, the edit
		// text comes from the layout, and a title tap closes the dialog.
		Dialog content = LekuDialogUtil.createDialog(a, LayoutInflater.from(a), "Title", R.layout.dialog_content_edit_layout);
		content.show();
		assertEquals("Title", text(content, R.id.empty_title));
		assertEquals(View.GONE, content.findViewById(R.id.title_tv).getVisibility());
		assertTrue(content.findViewById(R.id.dialog_edittext) instanceof EditText);
		content.findViewById(R.id.empty_title).performClick();
		assertFalse(content.isShowing());
	}

	@Test
	public void listAndExitDialogsReportThePickedItemAndClose() {
		DialogActivity a = activity();
		final List<Integer> picked = new ArrayList<Integer>();
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked.add(position);
			}
		};
		// Picking row 1 of three reports position 1 to the listener and dismisses the list on its
		// own.
		Dialog list = LekuDialogUtil.createListDialog(a, LayoutInflater.from(a), "Pick", new String[] { "a", "b", "c" }, listener);
		list.show();
		assertEquals("Pick", text(list, R.id.empty_title));
		assertEquals(3, pick(list, 1).getCount());
		assertFalse(list.isShowing());

		Dialog exit = LekuDialogUtil.createExitDialog(a, LayoutInflater.from(a), "Log out?", listener);
		exit.show();
		assertFalse(exit.findViewById(R.id.empty_title).performClick());
		assertFalse(shadowOf(exit).isCancelableOnTouchOutside());
		// The exit dialog is a two-row list indexed by INDEX_OK and INDEX_CANCEL; tapping OK
		// reports INDEX_OK and closes it, and picked becoming [1, 0] shows that index is 0.
		ListView items = pick(exit, LekuDialogUtil.INDEX_OK);
		assertEquals(a.getString(R.string.ok), items.getAdapter().getItem(LekuDialogUtil.INDEX_OK));
		assertEquals(a.getString(R.string.cancel), items.getAdapter().getItem(LekuDialogUtil.INDEX_CANCEL));
		assertFalse(exit.isShowing());
		assertEquals("[1, 0]", picked.toString());
	}

	@Test
	public void baseActivityDialogsReachTheScreen() {
		DialogActivity a = activity();
		// Both buttons route to handleClickEvent without closing the dialog; only hideDialog
		// dismisses it.
		a.showDialog("Delete?", "It cannot be undone", "Yes", "No");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Delete?", text(d, R.id.empty_title));
		assertEquals("It cannot be undone", text(d, R.id.title_tv));
		d.findViewById(R.id.ok).performClick();
		d.findViewById(R.id.cancel).performClick();
		assertEquals("[" + R.id.ok + ", " + R.id.cancel + "]", a.clicks.toString());
		assertTrue(d.isShowing());
		a.hideDialog();
		assertFalse(d.isShowing());
		// An empty message hides title_tv.
		a.showDialog("Sure?", "", "Yes", "No");
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.title_tv).getVisibility());

		// The input dialog prefills the edit text; ok stores the trimmed text ("  bob  " becomes
		// "bob") and closes, while cancel leaves an empty string.
		a.showInputDialog("Name", "pre");
		d = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) d.findViewById(R.id.dialog_edittext);
		assertEquals("pre", edit.getText().toString());
		edit.setText("  bob  ");
		d.findViewById(R.id.ok).performClick();
		assertEquals("bob", a.input());
		assertFalse(d.isShowing());
		a.showInputDialog("Name", null);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("", a.input());

		final List<String> inputs = new ArrayList<String>();
		BaseActivity.OnInputListener listener = new BaseActivity.OnInputListener() {
			public void onInput(String input) {
				inputs.add(input);
			}
		};
		// With a listener, ok passes the trimmed text and cancel passes an empty string even after
		// a prefill of "x", giving [note, ].
		a.showInputDialog("Remark", null, listener);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edittext)).setText(" note ");
		d.findViewById(R.id.ok).performClick();
		a.showInputDialog("Remark", "x", listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("[note, ]", inputs.toString());

		// showLoadingBar shows a LoadingBar with its message in textView1, and hideLoadingbar
		// dismisses that same instance.
		a.showLoadingBar("Loading", true);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LoadingBar && d.isShowing());
		assertEquals("Loading", text(d, R.id.textView1));
		a.hideLoadingbar();
		assertFalse(d.isShowing());

		// setTipsTxt shows the tip bar with its text; null hides it and clears the text.
		TextView tips = (TextView) a.findViewById(R.id.tips_txt);
		a.setTipsTxt("No network");
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("No network", tips.getText().toString());
		a.setTipsTxt(null);
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals("", tips.getText().toString());
	}
}
