/*
 * Collects a phone number and a password for sign-up, after first showing a two-choice gender
 * dialog whose male choice closes the screen. Text watchers move focus from the phone field to the
 * password field at 11 characters and hide the keyboard at 6 password characters, while the focus
 * listener moves the arrow beside whichever field is active. Pressing register checks both
 * lengths, digests the password and sends a phase-1 register request. On result code 0 the phone
 * and digest go back to the caller through setResult and the screen closes.
 */
package com.evrovex.secret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.log.LogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.view.LekuDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面, 输入手机号和密码
 */
public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener,
		ProtocolRequestMgr.OnResponseListener {
	private ImageView phoneArrowImg;
	private ImageView pwdArrowImg;
	private EditText phoneEdit;
	private EditText pwdEdit;
	private Button registerBtn;
	private TextView agreementTxt;
	/**
	 * Keeps the gender dialog to one showing per activity instance, because window focus callbacks
	 * repeat each time focus is lost or regained, including when the dialog itself appears.
	 */
	private boolean showPopup = false;
	/**
	 * Held so either gender choice can dismiss it, then set back to null so a repeated click does
	 * not dismiss twice.
	 */
	private LekuDialog myDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.join_guimi);
		phoneArrowImg = (ImageView) findViewById(R.id.arrow_img_phone);
		pwdArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		phoneEdit.setOnFocusChangeListener(this);
		phoneEdit.addTextChangedListener(phoneWatcher);
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		pwdEdit.setOnFocusChangeListener(this);
		pwdEdit.addTextChangedListener(pwdWatcher);
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		agreementTxt = (TextView) findViewById(R.id.agreement_txt);
		String txt = "你的手机号不会被展示, 仅用于识别你的朋友并展示他们的秘密, 查看<font color='#F88BB5'>使用协议</font>";
		agreementTxt.setText(Html.fromHtml(txt));
		agreementTxt.setOnClickListener(this);
		// 输入焦点在手机号上
		phoneEdit.requestFocus();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!showPopup) {
			showPopup();
			showPopup = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void showPopup() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.gender_layout, null);
		// Both images use this activity as their click listener, so handleClickEvent tells them
		// apart by view id.
		view.findViewById(R.id.female_img).setOnClickListener(this);
		view.findViewById(R.id.male_img).setOnClickListener(this);
		myDialog = new LekuDialog(this, false);
		myDialog.setContentView(view);
		myDialog.show();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		// Choosing male dismisses the dialog, records an analytics event and closes the sign-up
		// screen.
		case R.id.male_img:
			if (myDialog != null) {
				myDialog.dismiss();
				myDialog = null;
			}
			// 悄悄地放弃
			MobclickAgent.onEvent(mContext, "silently_give_up");
			finish();
			break;
		// Choosing female only dismisses the dialog and records an event, and the user stays on
		// the form.
		case R.id.female_img:
			if (myDialog != null) {
				myDialog.dismiss();
				myDialog = null;
			}
			// 不小意思
			MobclickAgent.onEvent(mContext, "no_small_tintin");
			break;
		case R.id.agreement_txt:
			Intent intent = new Intent(this, UseAgreementActivity.class);
			startActivity(intent);
			break;
		// The register event is recorded on every press, even when register() stops at a length
		// check.
		case R.id.register_btn:
			register();
			// 注册
			MobclickAgent.onEvent(mContext, "register");
			break;
		case R.id.back_btn:
			finish();
			break;
		default :
			break;
		}
	}

	/**
	 * Validation checks length only, after trimming the ends. An inner space still counts, so "138
	 * 0000 0000" is 13 characters and is rejected, and six letters pass the password check. The
	 * phone is checked first, so each press shows at most one tip.
	 */
	private void register() {
		String phone = phoneEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		if (phone.length() != 11) {
			showTipsMsg("请输入完整的手机号码");
		} else if (pwd.length() != 6) {
			showTipsMsg("请输入6位数字密码");
		} else {
			showProgressBar(true);
			IntType accountType = IntType.valueOf(1);
			StringType accountName = StringType.valueOf(phone);
			IntType signupPhase = IntType.valueOf(1);
			StringType validation = StringType.valueOf("");
			// 密码进行摘要
			pwd = PwdDigestUtil.getPwdDigest(pwd);
			// The digest, not the typed text, is kept for onSuccess to return. Both fields are
			// written only here and read only in onSuccess.
			pwdStr = pwd;
			phoneStr = phone;
			StringType password = StringType.valueOf(pwd);
			// Phase-1 request with an empty validation string. ValidateActivity sends the same
			// five-field layout with phase 2 and the entered code.
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_REGISTER_ID);
			request.addRequestParams(accountType, accountName, signupPhase, validation, password);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}
	/**
	 * Digest from the last press that passed validation, or null until such a press.
	 */
	private String pwdStr;
	/** The phone the code was sent to, set and read like pwdStr. */
	private String phoneStr;

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The raw text is measured, so spaces count toward 11. Reaching 11 moves focus forward
			// but never back.
			if (s.length() == 11) {
				pwdEdit.requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// At six characters the keyboard is hidden only when the phone field has text, so a
			// user who typed the password first can still go back to the phone.
			if (s.length() == 6) {
				String phone = phoneEdit.getText().toString();
				if (!TextUtils.isEmpty(phone)) { // 手机号码不为空
					hideSoftKeyboard(pwdEdit);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is handled, because the field that gains focus sets the state of both
		// arrows.
		if (hasFocus) {
			if (v == phoneEdit) {
				phoneArrowImg.setVisibility(View.VISIBLE);
				pwdArrowImg.setVisibility(View.INVISIBLE);
			} else if (v == pwdEdit) {
				phoneArrowImg.setVisibility(View.INVISIBLE);
				pwdArrowImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		LogUtil.printOutInfo("Act - Header", packet.getHeader().toString());

		IntType resultCode = IntType.create();
		// 解析数据包，并获取属性值到对应的对象中
		packet.parseAttributeTo(new BaseType[]{resultCode});

		int code = resultCode.getValue();
		LogUtil.printOutInfo("Act - ResultCode", code + "");
		// Code 0 means the phase-1 request was accepted, so the SMS tip is shown and result 15
		// carries the phone and digest to the activity that started this one.
		if (code == 0) {
			showTipsMsg("验证码短信已发送至你的手机,请注意查收");
			Intent data = new Intent();
			// The phone the code was sent to is returned, whatever was typed while the request
			// was pending.
			data.putExtra("phone", phoneStr);
			data.putExtra("pwd", pwdStr);
			setResult(15, data);
			finish();
		} else {
			// Any other code is mapped to a message and the form stays open for another try.
			String msg = ResultCodeUtil.getRespMsg(code);
			showTipsMsg(msg);
		}
	}

	@Override
	public void onError(String error) {
		// Hides the progress bar that register() showed, as onSuccess also does.
		showTipsMsg(error);
		showProgressBar(false);
	}
}
