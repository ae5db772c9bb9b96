/*
 * Abstract base for the app's fragments that gives them a shared title bar, a loading dialog,
 * toasts and keyboard hiding. A subclass builds its layout in initView, calls initTitleBar on that
 * view to bind the back button, title, right-hand text, right-hand icon and progress bar, and then
 * fills them through the setters. Clicks on views registered with this fragment reach onClick,
 * which hands each one to the subclass's handleClickEvent, so that method must tell the views
 * apart.
 */
package com.evrovex.secret.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.dialog.LoadingBar;
import com.evrovex.secret.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected ImageView backBtn;// 左侧按钮
	protected TextView titleTxt;// 标题
	protected TextView operTxt;// 右侧操作文字
	protected ImageView operBtn;// 右侧操作按钮
	protected ListView listView;
	protected ProgressBar progressbar;

	/**
	 * Created on the first showLoadingBar call and then reused, so later calls only change its
	 * text.
	 */
	private LoadingBar loadingBar;

	@Override
	public void onClick(View v) {
		handleClickEvent(v);
	}

	public abstract void handleClickEvent(View v);

	public abstract View initView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * Must run before any title-bar setter, on a view that holds these ids, because the setters
	 * use these fields without a null check.
	 */
	protected void initTitleBar(View v) {
		progressbar = (ProgressBar) v.findViewById(R.id.progress);
		backBtn = (ImageView) v.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) v.findViewById(R.id.title_txt);
		operTxt = (TextView) v.findViewById(R.id.oper_txt);
		operTxt.setOnClickListener(this);
		operBtn = (ImageView) v.findViewById(R.id.oper_btn);
		operBtn.setOnClickListener(this);
	}

	/**
	 * 设置返回按钮的图片
	 * 
	 * @param resId
	 */
	public void setBackBtnImg(int resId) {
		backBtn.setImageResource(resId);
	}

	/**
	 * 设置标题栏中间标题内容
	 * 
	 * @param resId
	 */
	public void setTitle(int resId) {
		titleTxt.setText(resId);
	}

	/**
	 * 设置标题栏中间标题内容
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	/**
	 * 设置标题栏右侧文字
	 * 
	 * @param resId
	 */
	public void setOperTxt(int resId) {
		operTxt.setText(resId);
	}

	/**
	 * 设置标题栏右侧文字
	 * 
	 * @param txt
	 */
	public void setOperTxt(String txt) {
		operTxt.setText(txt);
	}

	/**
	 * 设置标题栏右侧按钮图标
	 * 
	 * @param resId
	 */
	public void setOperBtnImg(int resId) {
		operBtn.setImageResource(resId);
	}

	/**
	 * 设置按钮图标和标题内容
	 * 
	 * @param backBtnRes
	 * @param titleRes
	 * @param operTxt
	 */
	public void setTitleBar(int backBtnRes, int titleRes, String operTxt) {
		setBackBtnImg(backBtnRes);
		setTitle(titleRes);
		setOperTxt(operTxt);
		// Text mode: the right-hand icon is hidden so only the text shows. The overload below does
		// the reverse.
		operBtn.setVisibility(View.GONE);
	}

	public void setTitleBar(int backBtnRes, int titleRes, int operBtnRes) {
		setBackBtnImg(backBtnRes);
		setTitle(titleRes);
		setOperBtnImg(operBtnRes);
		operTxt.setVisibility(View.GONE);
	}

	/**
	 * 显示/隐藏标题栏进度条
	 * 
	 * @param isShow
	 */
	public void showProgressBar(boolean isShow) {
		// This is the only title-bar method that checks for null, so it is harmless before
		// initTitleBar.
		if (progressbar != null) {
			if (isShow) {
				progressbar.setVisibility(View.VISIBLE);
			} else {
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	public void showLoadingBar(String msg, boolean cancelAble) {
		// cancelAble only takes effect when the bar is first created. A later call with a
		// different flag keeps the first setting.
		if (loadingBar == null) {
			loadingBar = new LoadingBar(getActivity(), cancelAble);
		}
		loadingBar.setText(msg);
		loadingBar.show();
	}

	public void hideLoadingbar() {
		// If nothing was ever shown, this does nothing.
		if (loadingBar != null) {
			loadingBar.cancel();
		}
	}

	public void showTipsMsg(String msg) {
		// Null or empty text is skipped, so no blank toast appears. The resource overload has no
		// such check.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showTipsMsg(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token of the given view picks the window whose keyboard closes. Flag 0 requests no
		// special hide behaviour.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
