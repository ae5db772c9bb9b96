/*
 * Shared base for the app's screens, offering helpers for the title bar, toasts, progress
 * indicators, the soft keyboard, the secure window flag, and confirmation or input dialogs. Every
 * click this activity listens for is forwarded to the subclass's handleClickEvent. Subclasses call
 * initTitleBar after inflating a layout that holds the title bar ids, because the title setters
 * use the views it finds. The isLoading flag is written by both the inline progress bar and the
 * loading bar, so hiding either one clears it. Stored session values are read from
 * SharedPreferencesUtil by key.
 */
package com.evrovex.secret.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.dialog.LekuDialogUtil;
import com.evrovex.dialog.LoadingBar;
import com.evrovex.secret.R;
import com.evrovex.swipeback.activity.SwipeBackFragmentActivity;
import com.evrovex.utils.LekuAccountManager;
import com.evrovex.utils.SharedPreferencesUtil;

import java.io.IOException;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends SwipeBackFragmentActivity implements
		View.OnClickListener {

	// request code
	public final static int REQ_CODE = 11;
	// response code
	public final static int RESP_CODE = 12;

	/**
	 * Holds only the most recent dialog from showDialog; each call replaces it, so hideDialog
	 * dismisses just that one.
	 */
	protected Dialog mDialog;

	/**
	 * 标题栏组件
	 */
	protected TextView tipsTxt, titleTxt, operTxt;
	protected ImageView backBtn, operBtn;
	protected ProgressBar progressbar;

	/** 所有listview 对象 */
	protected ListView listView;
	/**
	 * 一些标准
	 */
	protected boolean isLoading = false;

	/**
	 * Result of the listener-less showInputDialog: the trimmed text on OK and "" on cancel. It is
	 * filled when the user taps, not by the time showInputDialog returns, since Dialog.show does
	 * not block.
	 */
	protected String userInputStr = "";

	@Override
	public void onClick(View v) {
		// This also receives clicks from the title bar views and from showDialog's ok and cancel
		// buttons.
		handleClickEvent(v);
	}

	/**
	 * 子类必须实现该方法来为自身layout填充组件设置监听器
	 */
	public abstract void handleClickEvent(View v);

	public abstract void initView();

	public abstract void initData();

	/**
	 * 设置自定义titlebar上元素
	 */
	protected void initTitleBar() {

		// These lookups need the current content view to contain the title bar ids; until this
		// runs the title bar fields are null and the setters below cannot be used.
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.title_txt);

		operTxt = (TextView) findViewById(R.id.oper_txt);
		operTxt.setOnClickListener(this);

		operBtn = (ImageView) findViewById(R.id.oper_btn);
		operBtn.setOnClickListener(this);

		// A layout may lack the progress view; showProgressBar checks for null before using it.
		progressbar = (ProgressBar) findViewById(R.id.progress);
		tipsTxt = (TextView) findViewById(R.id.tips_txt);
	}

	public void setTipsTxt(String tips){
		// Null or empty text hides the tips view and clears it so it takes no space; any other
		// text shows it.
		if(TextUtils.isEmpty(tips)){
			tipsTxt.setVisibility(View.GONE);
			tipsTxt.setText("");
		}else{
			tipsTxt.setVisibility(View.VISIBLE);
			tipsTxt.setText(tips);
		}
	}

	/**
	 * 设置返回按钮图标
	 */
	public void setBackBtnImg(int resId) {
		backBtn.setImageResource(resId);
	}

	/**
	 * 设置title标题
	 * 
	 * @param resId
	 */
	@Override
	public void setTitle(int resId) {
		titleTxt.setText(resId);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	/**
	 * 设置操作文字
	 * 
	 * @param resId
	 */
	public void setOperTxt(int resId) {
		operTxt.setText(resId);
	}

	public void setOperTxt(String txt) {
		operTxt.setText(txt);
	}

	/**
	 * 设置操作按钮图片显示
	 * 
	 * @param resId
	 */
	public void setOperBtnImg(int resId) {
		operBtn.setImageResource(resId);
	}

	/**
	 * 设置标题栏组件显示
	 * 
	 * @param resBackId
	 * @param resTitleId
	 * @param operStr
	 */
	public void setTitleBar(int resBackId, int resTitleId, String operStr) {
		// The text variant hides the image button so only one operation control shows.
		setBackBtnImg(resBackId);
		setTitle(resTitleId);
		setOperTxt(operStr);
		operBtn.setVisibility(View.GONE);
	}

	/**
	 * The image variant hides the operation text instead.
	 */
	public void setTitleBar(int resBackId, int resTitleId, int resOper) {
		setBackBtnImg(resBackId);
		setTitle(resTitleId);
		setOperBtnImg(resOper);
		operTxt.setVisibility(View.GONE);
	}

	/**
	 * progressbar 显示控制
	 * 
	 * @param isShow
	 */
	public void showProgressBar(boolean isShow) {
		// Also drives isLoading, which showLoadingBar and hideLoadingbar write too; without a
		// progress view the flag is left unchanged.
		if (progressbar != null) {
			if (isShow) {
				isLoading = true;
				progressbar.setVisibility(View.VISIBLE);
			} else {
				isLoading = false;
				progressbar.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 */
	public void showTipsMsg(String msg) {

		// Null or empty messages are dropped instead of showing an empty toast.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msgResId
	 */
	public void showTipsMsg(int msgResId) {
		Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
	}

	// ====== loadingBar start ======
	private LoadingBar loadingBar;

	/**
	 * 显示一个loading bar 提示给用户
	 * 
	 * @param msg
	 * @param cancelable
	 */
	public void showLoadingBar(String msg, boolean cancelable) {
		// The bar is built once and reused, so the cancelable value only takes effect on the first
		// call.
		if (loadingBar == null) {
			loadingBar = new LoadingBar(this, cancelable);
		}
		isLoading = true;
		loadingBar.setText(msg);
		loadingBar.show();
	}

	/**
	 * 关闭showLoadingBar 方法打开的loading bar
	 */
	public void hideLoadingbar() {
		if (loadingBar != null) {
			isLoading = false;
			loadingBar.cancel();
		}
	}

	// ====== loadingBar end ======

	public void chmod(String permission, String path) {
		try {
			// The command is one string that Runtime.exec splits on whitespace, e.g. permission
			// 755 and path f give the arguments chmod, 755 and f. exec starts the process and
			// returns without waiting for it, and only an IOException from starting it is caught
			// and printed.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard unconditionally; the view only supplies the window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, e.g. by
		// hideSoftKeyboard.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public void antiScreenshot() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 截屏时为空.
	}

	public void showDialog(String title, String content, String okBtnLabel,
			String cancelBtnLabel) {
		mDialog = LekuDialogUtil.crateDialog(this, null, 0, 0);
		ViewGroup content2 = (ViewGroup) mDialog.findViewById(R.id.content);

		DisplayMetrics m = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = content2.getLayoutParams();
		// The dialog body is sized to 90% of the screen width, truncated to int: a 1080-pixel-wide
		// screen gives 972.
		p.width = (int) (m.widthPixels * 0.9);
		content2.setLayoutParams(p);

		TextView titleTxt = (TextView) mDialog.findViewById(R.id.empty_title);
		titleTxt.setText(title);
		if (!TextUtils.isEmpty(content)) {
			TextView contentTV = (TextView) mDialog
					.findViewById(R.id.title_tv);
			contentTV.setText(content);
		} else {
			// Empty or null content hides the message view so only the title shows.
			mDialog.findViewById(R.id.title_tv).setVisibility(View.GONE);
		}

		Button ok = (Button) mDialog.findViewById(R.id.ok);
		ok.setText(okBtnLabel);
		// Both buttons use this activity as listener, so subclasses tell them apart in
		// handleClickEvent by R.id.ok and R.id.cancel.
		ok.setOnClickListener(this);
		Button cancle = (Button) mDialog.findViewById(R.id.cancel);
		cancle.setText(cancelBtnLabel);
		cancle.setOnClickListener(this);

		mDialog.show();

	}

	public void hideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void showInputDialog(String title, String inputPrefix) {
		// A fresh edit view is inflated on each call; a non-null prefix is placed in the field
		// with the cursor at its end.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_content_edit_layout, null, false);
		if(inputPrefix != null){
			((EditText)view.findViewById(R.id.dialog_edittext)).setText(inputPrefix);
			((EditText)view.findViewById(R.id.dialog_edittext)).setSelection(inputPrefix.length());
		}
		final Dialog d = LekuDialogUtil.crateDialog(this, view, 0, 0);
		ViewGroup content2 = (ViewGroup) d.findViewById(R.id.content);

		DisplayMetrics m = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = content2.getLayoutParams();
		p.width = (int) (m.widthPixels * 0.9);
		content2.setLayoutParams(p);

		TextView titleTxt = (TextView) d.findViewById(R.id.empty_title);
		titleTxt.getPaint().setFakeBoldText(true);
		titleTxt.setText(title);
		// Only the title and the edit field stay visible in the input dialog.
		d.findViewById(R.id.title_tv).setVisibility(View.GONE);
		d.findViewById(R.id.dialog_tips_txt).setVisibility(View.GONE);
		Button ok = (Button) d.findViewById(R.id.ok);
		ok.getPaint().setFakeBoldText(true);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edit = (EditText) d
						.findViewById(R.id.dialog_edittext);
				// The result is cleared first and then set only for non-blank trimmed text, so
				// blank input leaves an empty string.
				userInputStr = "";
				String inputStr = edit.getText().toString().trim();
				if (!TextUtils.isEmpty(inputStr)) {
					userInputStr = inputStr;
				} else {
					userInputStr = "";
				}
				hideSoftKeyboard(edit);
				d.dismiss();
			}
		});
		Button cancle = (Button) d.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInputStr = "";
				EditText edit = (EditText) d
						.findViewById(R.id.dialog_edittext);
				hideSoftKeyboard(edit);
				d.dismiss();
			}
		});
		cancle.setVisibility(View.VISIBLE);
		// Back press or an outside touch dismisses without running either listener, so
		// userInputStr keeps its previous value.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	/**
	 * Callback for the listener variant of showInputDialog; it receives the trimmed text on OK,
	 * which may be empty, and "" on cancel.
	 */
	public interface OnInputListener {
		void onInput(String input);
	}

	public void showInputDialog(String title, String inputPrefix, final OnInputListener onInputListener) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_content_edit_layout, null, false);
		if (inputPrefix != null) {
			((EditText) view.findViewById(R.id.dialog_edittext))
					.setText(inputPrefix);
			((EditText) view.findViewById(R.id.dialog_edittext))
					.setSelection(inputPrefix.length());
		}
		final Dialog d = LekuDialogUtil.crateDialog(this, view, 0, 0);
		ViewGroup content2 = (ViewGroup) d.findViewById(R.id.content);

		DisplayMetrics m = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = content2.getLayoutParams();
		p.width = (int) (m.widthPixels * 0.9);
		content2.setLayoutParams(p);

		TextView titleTxt = (TextView) d.findViewById(R.id.empty_title);
		titleTxt.getPaint().setFakeBoldText(true);
		titleTxt.setText(title);
		d.findViewById(R.id.title_tv).setVisibility(View.GONE);
		d.findViewById(R.id.dialog_tips_txt).setVisibility(View.GONE);
		Button ok = (Button) d.findViewById(R.id.ok);
		ok.getPaint().setFakeBoldText(true);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edit = (EditText) d.findViewById(R.id.dialog_edittext);
				String inputStr = edit.getText().toString().trim();
				// A null listener is allowed; the dialog still closes.
				if (onInputListener != null)
					onInputListener.onInput(inputStr);
				hideSoftKeyboard(edit);
				d.dismiss();
			}
		});
		Button cancle = (Button) d.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onInputListener != null) onInputListener.onInput("");
				EditText edit = (EditText) d.findViewById(R.id.dialog_edittext);
				hideSoftKeyboard(edit);
				d.dismiss();
			}
		});
		cancle.setVisibility(View.VISIBLE);
		// Dismissing by back or an outside touch calls no listener method, so callers may get no
		// callback at all.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	public String getUserAccountId() {
		return LekuAccountManager.getInstace().getAccount().getUserId();
	}

	public String getEditTextStr(EditText editTxt) {
		String resltStr = "";
		// A null field gives "" instead of throwing; text is trimmed.
		if (editTxt != null) {
			resltStr = editTxt.getEditableText().toString().trim();
		}
		return resltStr;
	}

	public static long getUserId_2() {
		// -1 means no user id is stored; ChangePwdActivity reads the same key with 0 as its
		// default.
		long id = SharedPreferencesUtil.getLongVal(
				"user_id", -1L);
		return id;
	}

	/**
	 * 
	 * 获取通行证
	 * 
	 * */
	public String getUserKey() {
		// Returns "" when no session key is stored; ChangePwdActivity sends this key with its
		// request and replaces it on success.
		String token = SharedPreferencesUtil.getStringVal(
				"session_key", "");
		return token;
	}

	/**
	 * 
	 * 获取地理位置
	 * 
	 * */
	public String getUserLocation() {
		String locationJson = SharedPreferencesUtil.getStringVal(
				"user_location", "");
		return locationJson;
	}

	/**
	 * 获取用户密码
	 * 
	 * @return
	 */
	public String getUserPwd() {
		// Returns whatever is stored under user_pwd; ChangePwdActivity writes the new password
		// digest there, not the plain text.
		String pwd = SharedPreferencesUtil.getStringVal(
				"user_pwd", "");
		return pwd;
	}

}
