/*
 * Shows a loading dialog from dialog_loading, keeping its message TextView hidden until text is
 * given. If the Activity is null or finishing, the constructor returns before inflating and tv
 * stays null, so setText and the text constructor check the same condition before they touch it.
 * setRequest attaches a Volley Request that Back cancels together with the dialog, and then the
 * listener from setOnCancelListener is told.
 */
package com.evrovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.evrovex.secret.R;

/**
 * 加载中浮动窗口
 * */
public class LoadingBar extends Dialog implements ViewTreeObserver.OnPreDrawListener {
	/** 取消监听接口，封装了一个取消的方法 */
	public interface onCancelListener {
		abstract void onCancel();
	}

	private onCancelListener listener = null;
	private View view;
	private Request request;
	private TextView tv;
	Activity mContext;

	@SuppressWarnings("deprecation")
	public LoadingBar(Activity context, boolean cancelable) {
		// R.style.loading：指明消息框背景色
		super(context, R.style.loading); 
		mContext = context;
		if(mContext == null || mContext.isFinishing()){
			return;
		}
		// requestFeature has to run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
		tv = (TextView) view.findViewById(R.id.textView1);
		setContentView(view);
		setCancelable(cancelable);
		tv.setVisibility(View.GONE);

	}

	/** 设置取消监听 */
	public void setOnCancelListener(onCancelListener listener) {
		this.listener = listener;
	}

	public LoadingBar(Activity context, String text) {
		// Builds the dialog with cancelable set to false, then shows the given text.
		this(context, false);
		if(mContext == null || mContext.isFinishing()){
			return;
		}
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);

	}

	public void setRequest(Request request) {
		this.request = request;
	}

	/**
	 * Returns this so calls can be chained, as in new LoadingBar(a, false).setText(msg).show().
	 */
	public LoadingBar setText(String text) {
		if(mContext == null || mContext.isFinishing()){
			return this;
		}
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Returning true lets the pending draw pass go ahead.
	 */
	@Override
	public boolean onPreDraw() {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key acts only once. Back is always consumed, so it
		// closes the bar only when a request is attached, and that request is cancelled too,
		// and the cancel listener is told.
		if(keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
			if (request != null) {
				request.cancel();
				cancel();
				if (listener != null) {
					listener.onCancel();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if(mContext != null){
			mContext.isFinishing();
		}
		super.onStop();
	}
}
