/*
 * Sets a new password for a phone number whose SMS code was already obtained, both arriving as
 * intent extras that initData reads before initView builds the form. The user types the password
 * twice, and watchers move focus to the second field at six characters and hide the keyboard once
 * both are filled. resetPwd checks both entries, digests the first and sends it with the phone and
 * code. On result code 0, onSuccess stores the returned user id and session key together with the
 * digest and phone, then opens MainActivity.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestBuilder;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

/**
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnFocusChangeListener,
		ProtocolRequestMgr.OnResponseListener {
	private ImageView phoneArrowImg;
	private ImageView pwdArrowImg;
	private EditText pwdEdit;
	private EditText pwd2Edit;
	private Button okBtn;
	/**
	 * phone and code come from the launching intent and are sent unchanged, so either is null if
	 * its extra is missing.
	 */
	private String phone;
	private String code;
	/**
	 * Set in resetPwd just before sending and read in onSuccess, so the stored password is the
	 * digest that was actually sent.
	 */
	private String pwdDigest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initData();
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.reset_pwd);
		phoneArrowImg = (ImageView) findViewById(R.id.arrow_img_phone);
		pwdArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd);
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		pwdEdit.addTextChangedListener(pwdWatcher);
		pwdEdit.setOnFocusChangeListener(this);
		pwd2Edit = (EditText) findViewById(R.id.pwd_edit2);
		pwd2Edit.addTextChangedListener(pwd2Watcher);
		pwd2Edit.setOnFocusChangeListener(this);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);
		// 输入焦点在密码上
		pwdEdit.requestFocus();
	}

	@Override
	public void initData() {
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			resetPwd();
			break;
		case R.id.back_btn:
			finish();
			break;
		default :
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: first field length, then second field
	 * length, then equality. For example, "123456" and "123465" pass both length checks and fail
	 * on equality.
	 */
	private void resetPwd() {
		String pwd = pwdEdit.getText().toString().trim();
		if (pwd.length() != 6) {
			showTipsMsg("请输入6位数字密码");
		} else {
			String pwd2 = pwd2Edit.getText().toString().trim();
			if (pwd2.length() != 6) {
				showTipsMsg("请输入6位数字确认密码");
			} else if (!pwd.equals(pwd2)) {
				showTipsMsg("两次输入的新密码不一致,请修改");
			} else {
				showProgressBar(true);
				pwdDigest = PwdDigestUtil.getPwdDigest(pwd);
				ProtocolRequest request = ProtocolRequestBuilder.getResetPwdRequest(phone, code, pwdDigest);
				ProtocolRequestMgr.sendRequest(request, this);
			}
		}
	}

	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Six characters in the first field hand focus to the confirmation field.
			if (s.length() == 6) {
				pwd2Edit.requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private TextWatcher pwd2Watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The keyboard hides only when the first field also has text.
			if (s.length() == 6) {
				String pwd = pwdEdit.getText().toString();
				if (!TextUtils.isEmpty(pwd)) { // 密码不为空
					hideSoftKeyboard(pwd2Edit);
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
		if (hasFocus) {
			// Despite its name, phoneArrowImg marks the first password field here, and pwdArrowImg
			// marks the confirmation field.
			if (v == pwdEdit) {
				phoneArrowImg.setVisibility(View.VISIBLE);
				pwdArrowImg.setVisibility(View.INVISIBLE);
			} else if (v == pwd2Edit) {
				phoneArrowImg.setVisibility(View.INVISIBLE);
				pwdArrowImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		IntType resultCode = IntType.create();
		UlongType userId = UlongType.create();
		StringType userKey = StringType.create();
		// 解析数据包
		packet.parseAttributeTo(new BaseType[]{resultCode, userId, userKey});

		// A user id and a session key follow the result code, and they are read only when the code
		// is 0.
		int code = resultCode.getValue();
		if (code == 0) {
			showTipsMsg("密码重置成功");
			// 保存登录信息
			SharedPreferencesUtil.saveLongVal("user_id", userId.getValue());
			SharedPreferencesUtil.saveStringVal("session_key", userKey.getValue());
			SharedPreferencesUtil.saveStringVal("user_pwd", pwdDigest);
			SharedPreferencesUtil.saveStringVal("user_phone", phone);

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Any other code is mapped to a message and the user stays on the form to try again.
			String msg = ResultCodeUtil.getRespMsg(code);
			showTipsMsg(msg);
		}
	}

	@Override
	public void onError(String error) {
		showTipsMsg(error);
		showProgressBar(false);
	}
}
