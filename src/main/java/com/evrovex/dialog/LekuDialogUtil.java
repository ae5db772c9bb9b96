/*
 * Builds dialogs on one shared layout, base_dialog_layout, whose dialog_content container holds
 * the body. The public builders pass through the private crateDialog, which sets the window size,
 * a 30% dim behind, resizing for the keyboard, centring and the window animation. It then applies
 * the bottom-button rule: a visible bottom_btn stops outside touches from closing the dialog, and
 * any other value removes the button and lets outside touches or a tap on empty_title dismiss it.
 * createDialog inflates a layout into the container, crateListDialog puts a ListView there, and
 * the string-array builders wrap their items in an adapter.
 */
package com.evrovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.secret.R;

public class LekuDialogUtil {
	/**
	 * These are the list positions of the OK and Cancel items that createExitDialog adds in that
	 * order, for comparison with the position the item listener receives.
	 */
	public static final int INDEX_OK = 0;
	public static final int INDEX_CANCEL = 1;

	/***
	 * 创建自定义Dialog
	 * 
	 * @param context
	 * @param contentView
	 * @param theme
	 * @param bottomBtnVisiablity
	 * @return
	 */
	public static Dialog crateDialog(final Context context, View contentView,
			int theme, int bottomBtnVisiablity) {
		// Passes MATCH_PARENT width and WRAP_CONTENT height on to the private builder, which
		// replaces a theme of 0 with Theme_Translucent_NoTitleBar.
		Dialog rs = crateDialog(context, contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, theme,
				bottomBtnVisiablity);
		return rs;
	}

	/***
	 * 创建一个只能被点击取消的Dialog
	 * 
	 * @param context
	 * @param bottomBtnVisiablity
	 * @return
	 */
	public static IDialog crateCheckDialog(final Context context,
			int bottomBtnVisiablity) {
		// Unlike crateDialog, this adds no content view and wraps the window to its content;
		// because IDialog consumes Back, a visible bottom button leaves neither Back nor an
		// outside touch to close it.
		final IDialog d = new IDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wlps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wlps.dimAmount = 0.3f; // 背景变暗的程度
		wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		wlps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		wlps.windowAnimations = R.style.dialog_animation_style; // 设置窗口动画
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);
		// Any value other than View.VISIBLE, INVISIBLE included, hides the button with GONE and
		// turns on tap-to-dismiss.
		if (bottomBtnVisiablity == View.VISIBLE) {
			d.setCanceledOnTouchOutside(Boolean.FALSE);
			d.findViewById(R.id.bottom_btn).setVisibility(bottomBtnVisiablity);
		} else {
			d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(Boolean.TRUE);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	private static Dialog crateDialog(Context context, View contentView,
			int width, int height, int theme, int bottomBtnVisiablity) {
		if (theme == 0)
			theme = android.R.style.Theme_Translucent_NoTitleBar;
		final Dialog d = new Dialog(context, theme);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = LayoutParams.MATCH_PARENT;
		wlps.height = LayoutParams.MATCH_PARENT;
		wlps.dimAmount = 0.3f; // 背景变暗的程度
		wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		wlps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		wlps.windowAnimations = R.style.dialog_animation_style; // 设置窗口动画
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);
		// A null contentView leaves dialog_content empty, so callers such as createDialog can fill
		// it afterwards.
		if (contentView != null) {
			ViewGroup container = (ViewGroup) d
					.findViewById(R.id.dialog_content);
			container.addView(contentView);
		}
		if (bottomBtnVisiablity == View.VISIBLE) {
			d.setCanceledOnTouchOutside(Boolean.FALSE);
			d.findViewById(R.id.bottom_btn).setVisibility(bottomBtnVisiablity);
		} else {
			d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(Boolean.TRUE);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	/***
	 * 创建以指定布局为内容的Dialog
	 * 
	 * @param context
	 * @param inflater
	 * @param title
	 * @param layoutId
	 * @return
	 */
	public static Dialog createDialog(Context context,
			LayoutInflater inflater, CharSequence title, int layoutId) {
		// GONE hides the bottom button and makes empty_title dismiss on tap; that same view then
		// shows the title, so tapping the title closes the dialog.
		Dialog d = crateDialog(context, null,
				android.R.style.Theme_Translucent_NoTitleBar, View.GONE);
		ViewGroup container = (ViewGroup) d.findViewById(R.id.dialog_content);
		TextView titleTv = (TextView) d.findViewById(R.id.empty_title);
		d.findViewById(R.id.title_tv).setVisibility(View.GONE);
		titleTv.setText(title);
		// Passing attachToRoot false gives the view the container's layout params without
		// attaching it, so the addView below adds it once.
		View content = inflater.inflate(layoutId,
				container, Boolean.FALSE);
		container.addView(content);
		return d;
	}

	public static Dialog crateListDialog(Context context,
			LayoutInflater inflater, CharSequence title, ListAdapter adapter,
			final OnItemClickListener itemClickListener) {
		final Dialog d = createDialog(context, inflater, title,
				R.layout.list_layout);
		ListView list = (ListView) d.findViewById(R.id.content_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dismisses before forwarding the click, so a null itemClickListener throws
				// NullPointerException at the first click.
				d.dismiss();
				itemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
		return d;
	}

	/**
	 * 退出确认框
	 * 
	 * @param context
	 * @param inflater
	 * @param title
	 * @param itemClickListener
	 * @return
	 */
	public static Dialog createExitDialog(Context context,
			LayoutInflater inflater, CharSequence title,
			OnItemClickListener itemClickListener) {
		// OK takes position 0 and Cancel position 1, matching INDEX_OK and INDEX_CANCEL.
		String[] select = new String[] { context.getString(R.string.ok),
				context.getString(R.string.cancel) };
		Dialog d = createListDialog(context, inflater, title, select,
				itemClickListener);
		// Clearing the title's tap-to-dismiss and the outside-touch cancel leaves an item choice
		// or Back, which a plain Dialog still honours, to close it.
		d.findViewById(R.id.empty_title).setOnClickListener(null);
		d.setCanceledOnTouchOutside(Boolean.FALSE);
		return d;
	}

	/**
	 * 创建列表项
	 * 
	 * @param context
	 * @param inflater
	 * @param title
	 * @param project
	 * @param itemClickListener
	 * @return
	 */
	public static Dialog createListDialog(Context context,
			LayoutInflater inflater, CharSequence title, String[] project,
			OnItemClickListener itemClickListener) {
		// Each string is shown in the content_tv TextView of a list_item_text_layout row.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.list_item_text_layout, R.id.content_tv, project);
		return crateListDialog(context, inflater, title, adapter,
				itemClickListener);
	}

	public final static class IDialog extends Dialog {
		public IDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void show() {
			super.show();
			// The animation starts after super.show() so that the decor view already exists.
			getWindow().getDecorView().startAnimation(
					AnimationUtils.loadAnimation(getContext(),
							R.anim.dialog_enter));
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is always consumed here, so it never dismisses this dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}
	}
}
