/*
 * Collects an 11-character phone number and a 6-character password, hashes the password, sends a
 * login request, then handles the response. Text watchers move focus and hide the keyboard as the
 * fields fill, and focus changes move an arrow indicator between the two rows. On success, the
 * user id, session key, hashed password and phone are saved, and LauncherActivity sends them again
 * at the next start. The logout extra read in initData decides where a successful login leads and
 * whether onDestroy shuts down the protocol manager.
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
import android.widget.TextView;

import com.evrovex.log.LogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, ProtocolRequestMgr.OnResponseListener {
	private ImageView phoneArrowImg, pwdArrowImg;
	
	private EditText phoneEdit, pwdEdit;
	private Button loginBtn;
	private TextView forgetPwdTxt;

	private String phone, pwd;
	
	// 是否是从主界面注销登录的
	private boolean fromLogout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.login_title);

		phoneArrowImg = (ImageView) findViewById(R.id.arrow_img_phone);
		pwdArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd);
		
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		phoneEdit.addTextChangedListener(phoneWatcher);
		phoneEdit.setOnFocusChangeListener(this);
		
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		pwdEdit.addTextChangedListener(pwdWatcher);
		pwdEdit.setOnFocusChangeListener(this);
		
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		
		forgetPwdTxt = (TextView) findViewById(R.id.forget_pwd_txt);
		forgetPwdTxt.setOnClickListener(this);
		
		phoneEdit.requestFocus();
	}

	@Override
	public void initData() {
		fromLogout = getIntent().getBooleanExtra("logout", false);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving a screen opened by logout without logging in again quits the protocol manager;
		// after a successful login the flag is false and the quit is skipped.
		if(fromLogout) {
			// 注销登录
			ProtocolRequestMgr.quit();
		}
		super.onDestroy();
	}

	@Override
	public void handleClickEvent(View v) {
		switch(v.getId()) {
		case R.id.login_btn:
			// 登录
			MobclickAgent.onEvent(mContext, "login_id");
            login();
            break;
		case R.id.forget_pwd_txt:
			// 忘记密码
			Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(intent);
			// Finishing here means that returning from the forgot-password screen does not come
			// back to this one.
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each time the text length becomes exactly 11, focus jumps to the password field;
			// deleting from 12 down to 11 triggers it too.
			if(s.length() == 11) {
				pwdEdit.requestFocus();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher pwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// When the password reaches 6 characters and a phone number is present, the keyboard
			// is hidden because the form is complete.
			if(s.length() == 6) {
				if(!TextUtils.isEmpty(phoneEdit.getText().toString())) {
					hideSoftKeyboard(pwdEdit);
				}
			}			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void login() {
		phone = phoneEdit.getText().toString().trim();
		pwd = pwdEdit.getText().toString().trim();
		// Lengths are checked after trim, so " 12345678901 " passes as 11 characters; the content
		// is never checked to be digits.
		if(phone.length() != 11) {
			showTipsMsg("请输入完整的手机号码");
		} else if(pwd.length() != 6) {
			showTipsMsg("请输入6位数字密码");
		} else {
			// The progress bar is cleared again in both onSuccess and onError.
			showProgressBar(true);
			IntType accountType = IntType.valueOf(1);
			StringType accountName = StringType.valueOf(phone);

			// From here on, pwd holds the digest, and onSuccess saves that digest under user_pwd.
			pwd = PwdDigestUtil.getPwdDigest(pwd);
			StringType password = StringType.valueOf(pwd);
			
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_LOGIN_ID);
			request.addRequestParams(accountType, accountName, password);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is handled; the field that gains focus shows its own arrow and hides
		// the other, so the loss event needs no work.
		if(hasFocus) {
			if(v == phoneEdit) {
				phoneArrowImg.setVisibility(View.VISIBLE);
				pwdArrowImg.setVisibility(View.INVISIBLE);
			} else if(v == pwdEdit) {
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
		// Parsed in the same order as in LauncherActivity: result code, user id, session key.
		packet.parseAttributeTo(new BaseType[]{resultCode, userId, userKey});
		
		int code = resultCode.getValue().intValue();
		
		LogUtil.printOutInfo("ValidateActivity - userId", userId.getValue() + "");
		
		if(code == 0) {
			// 登录成功!
			showTipsMsg("登录成功");
			SharedPreferencesUtil.saveLongVal("user_id", userId.getValue().longValue());
			SharedPreferencesUtil.saveStringVal("session_key", userKey.getValue());
			SharedPreferencesUtil.saveStringVal("user_pwd", pwd);
			SharedPreferencesUtil.saveStringVal("user_phone", phone);

			// Coming from logout, there is no caller waiting, so the main screen is opened;
			// otherwise the caller receives result code 16 through setResult.
			if(fromLogout) {
				// 进入主界面
				fromLogout = false;
				
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
                setResult(16, new Intent());
                finish();
			}
		} else {
			// 登录失败!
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
