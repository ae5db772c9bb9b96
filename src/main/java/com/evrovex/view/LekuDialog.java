/*
 * Dialog using LekuDialogStyle; the single constructor flag sets both cancel modes together, so
 * one cannot be enabled alone.
 */
package com.evrovex.view;

import android.app.Dialog;
import android.content.Context;

import com.evrovex.secret.R;

/**
 * 应用统一样式的Dialog
 */
public class LekuDialog extends Dialog {

	/**
	 * @param cancelable 能否被返回键或点击外部取消
	 */
	public LekuDialog(Context context, boolean cancelable) {
		super(context, R.style.LekuDialogStyle);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}
}
