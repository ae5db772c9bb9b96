/*
 * Takes the SMS code for a sign-up and completes registration for the phone and password passed in
 * as intent extras. A 60-second countdown on the get-code text, driven by a task posted to a
 * Handler and by the isCountdown flag, starts on every resume and blocks new code requests while
 * it runs. getCode sends a phase-1 register request whose reply goes to codeRespListener, which
 * resets the countdown on failure. submitCode sends phase 2 with the 4-character code and the
 * password, and on result code 0 the returned user id and session key are saved before
 * MainActivity opens.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.evrovex.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入验证码页面, 验证码60秒倒计时
 */
public class ValidateActivity extends BaseActivity implements ProtocolRequestMgr.OnResponseListener {
	private EditText codeEdit;
	private TextView getCodeTxt;
	private TextView codeTxt;
	private Button submitBtn;
	private String phone;
	private String pwd;

	/* 60秒倒计时器 */
	boolean isCountdown = false;
	private Handler handler = new Handler();
	/**
	 * Seconds left. The text counts from 60 down to 1, and the tick that reaches 0 resets instead
	 * of showing it.
	 */
	private int countdown = 60;

	/**
	 * Restores the get-code label and pressed background. It does not cancel a posted tick, which
	 * then sees isCountdown false and stops.
	 */
	public void resetCountdow() {
		isCountdown = false;
		countdown = 60;
		getCodeTxt.setText(R.string.get_code);
		getCodeTxt.setBackgroundResource(R.drawable.code_press_bg);
	}

	/**
	 * Restarts from 60 even while a countdown runs, so each call resets the wait to a full minute.
	 */
	public void startCountdow() {
		/*-------60秒倒计时-----------*/
		isCountdown = true;
		countdown = 60;
		getCodeTxt.setText(countdown + "秒");
		// 避免重复启动时同时存在多个计时任务
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 1000L);
		getCodeTxt.setBackgroundResource(R.drawable.code_bg);
	}

	/**
	 * One tick per second. From 60, the 59th tick shows "1秒" and the 60th brings countdown to 0
	 * and resets, about 60 seconds after the start.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (isCountdown) {
				countdown--;
				if (countdown == 0) {
					resetCountdow();
				} else {
					getCodeTxt.setText(countdown + "秒");
					handler.postDelayed(countdownTask, 1000L);
				}
			}
		}
	};

	// 获取验证码返回结果
	private ProtocolRequestMgr.OnResponseListener codeRespListener = new ProtocolRequestMgr.OnResponseListener() {
		@Override
		public void onSuccess(Packet packet) {
			showProgressBar(false);
			IntType resultCode = IntType.create();
			// 解析数据包
			packet.parseAttributeTo(new BaseType[]{resultCode});

			int code = resultCode.getValue();
			// On failure or error the countdown is cleared, so the user can ask for a new code at
			// once instead of waiting out the minute.
			if (code == 0) {
				showTipsMsg("验证码短信已发送至你的手机,请注意查收");
			} else {
				String msg = ResultCodeUtil.getRespMsg(code);
				showTipsMsg(msg);
				resetCountdow();
			}
		}

		@Override
		public void onError(String error) {
			showTipsMsg(error);
			showProgressBar(false);
			resetCountdow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
		initData();
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.input_code);
		getCodeTxt = (TextView) findViewById(R.id.get_code_txt);
		getCodeTxt.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		codeTxt = (TextView) findViewById(R.id.code_txt);
		String phoneTxt = "<font color='#F88BB5'>" + phone + "</font>";
		String txt = getString(R.string.input_tips, phoneTxt);
		codeTxt.setText(Html.fromHtml(txt));
		codeEdit.requestFocus();
	}

	@Override
	public void initData() {
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		// A missing or empty phone extra falls back to placeholder text. The same field also feeds
		// the requests and the saved user_phone.
		if (TextUtils.isEmpty(phone)) {
			phone = "你手机";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen restarts the full 60 seconds without
		// sending a new request.
		startCountdow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag and removing the callback together keep a queued tick from running
		// after the activity is gone.
		resetCountdow();
		handler.removeCallbacks(countdownTask);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submitCode();
			MobclickAgent.onEvent(mContext, "ver_code");
			break;
		case R.id.get_code_txt:
			getCode();
			break;
		case R.id.back_btn:
			finish();
			break;
		default :
			break;
		}
	}

	public void getCode() {
		// Does nothing during the countdown. This phase-1 request carries an empty password, and
		// the countdown starts right after sending, before any reply.
		if (!isCountdown) {
			showProgressBar(true);
			IntType accountType = IntType.valueOf(1);
			StringType accountName = StringType.valueOf(phone);
			IntType signupPhase = IntType.valueOf(1);
			StringType validation = StringType.valueOf("");
			StringType password = StringType.valueOf("");
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_REGISTER_ID);
			request.addRequestParams(accountType, accountName, signupPhase, validation, password);
			ProtocolRequestMgr.sendRequest(request, codeRespListener);

			startCountdow();
		}
	}

	private void submitCode() {
		String code = codeEdit.getText().toString().trim();
		// Exactly four characters after trimming, and digits are not checked. This request shows
		// no progress bar.
		if (code.length() != 4) {
			showTipsMsg("请输入4位数字验证码");
		} else {
			IntType accountType = IntType.valueOf(1);
			StringType accountName = StringType.valueOf(phone);
			IntType signupPhase = IntType.valueOf(2);
			StringType validation = StringType.valueOf(code);
			StringType password = StringType.valueOf(pwd);
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_REGISTER_ID);
			request.addRequestParams(accountType, accountName, signupPhase, validation, password);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}

	@Override
	public void onSuccess(Packet packet) {
		IntType resultCode = IntType.create();
		UlongType userId = new UlongType();
		StringType userKey = StringType.create();
		// 解析数据包
		packet.parseAttributeTo(new BaseType[]{resultCode, userId, userKey});

		int code = resultCode.getValue();
		// pwd is stored as it came from the intent, the same value just sent as the password.
		if (code == 0) {
			showTipsMsg("注册成功");
			// 保存登录信息
			SharedPreferencesUtil.saveLongVal("user_id", userId.getValue());
			SharedPreferencesUtil.saveStringVal("session_key", userKey.getValue());
			SharedPreferencesUtil.saveStringVal("user_pwd", pwd);
			SharedPreferencesUtil.saveStringVal("user_phone", phone);

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			String msg = ResultCodeUtil.getRespMsg(code);
			showTipsMsg(msg);
		}
	}

	@Override
	public void onError(String error) {
		// Errors only show a tip, and the screen stays open for another submit.
		showTipsMsg(error);
	}
}
