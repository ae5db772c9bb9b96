/*
 * First step of a password reset. It asks the server to text a code to an 11-digit phone number.
 * It then locks the get-code button behind a 60-second countdown. Finally it passes the phone and
 * the typed 4-digit code to ResetPwdActivity. The countdown uses isCountdown, countdown and
 * countdownTask together on one Handler. getCode starts it, and resetCountdow ends it when the
 * count runs out, the server rejects the request, the request fails, or the activity is destroyed.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;

public class ForgetPwdActivity extends BaseActivity implements View.OnFocusChangeListener, ProtocolRequestMgr.OnResponseListener {
	private ImageView phoneArrowImg, pwdArrowImg;
	private EditText phoneEdit, codeEdit;
	private Button nextBtn;
	private String phone, code;
	private TextView getCodeTxt;
	
	/**
	 * While true, getCode does nothing, so a second code request cannot be sent during the
	 * countdown.
	 */
	boolean isCountdown = false;
	private Handler handler = new Handler();
	private int countdown = 60;
	/**
	 * Runs once a second. getCode shows 60, the first tick shows 59, and so on. On the sixtieth
	 * tick the count reaches 0 and resetCountdow restores the button instead of posting again.
	 * Once isCountdown is cleared, a pending tick does nothing.
	 */
	private Runnable countdownTask = new Runnable() {
		
		@Override
		public void run() {
			if(isCountdown) {
				countdown--;
				if(countdown == 0) {
					resetCountdow();
				} else { //正在倒计时
					getCodeTxt.setText(countdown + "秒");
					handler.postDelayed(countdownTask, 1000);
				}
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Once exactly 11 characters are entered, focus jumps to the code field and the button
			// switches to its active background.
			if(s.length() == 11) {
				codeEdit.requestFocus();
				getCodeTxt.setBackgroundResource(R.drawable.code_press_bg);
			} else {
				getCodeTxt.setBackgroundResource(R.drawable.code_bg);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextWatcher watcher2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Hides the keyboard once 4 code characters are typed, but only if the phone field is
			// not empty.
			if(s.length() == 4 && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
				hideSoftKeyboard(codeEdit);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Cancels any pending tick first, so no stale tick can change the label after the reset, and
	 * then makes the button usable again.
	 */
	public void resetCountdow() {
		handler.removeCallbacks(countdownTask);
		isCountdown = false;
		countdown = 60;
		getCodeTxt.setText(R.string.get_code);
		getCodeTxt.setBackgroundResource(R.drawable.code_press_bg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		
		initData();
		initView();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		
		setTitle(R.string.forget_pwd);

		phoneArrowImg = (ImageView) findViewById(R.id.arrow_img_phone);
		pwdArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd);

		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		phoneEdit.addTextChangedListener(watcher);
		phoneEdit.setOnFocusChangeListener(this);
		
		codeEdit = (EditText) findViewById(R.id.code_edit);
		codeEdit.addTextChangedListener(watcher2);
		codeEdit.setOnFocusChangeListener(this);
		

		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		
		getCodeTxt = (TextView) findViewById(R.id.get_code_txt);
		getCodeTxt.setOnClickListener(this);
		
		phoneEdit.requestFocus();
	}

	@Override
	public void initData() {
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		resetCountdow();
		handler.removeCallbacks(countdownTask);//移除当前Runnable
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			nextStep();
			break;
		case R.id.get_code_txt:
			getCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks only the lengths: 11 digits for the phone and 4 for the code. The code itself is not
	 * verified by the server here; both values travel on as extras.
	 */
	private void nextStep() {
		phone = phoneEdit.getText().toString().trim();
		code = codeEdit.getText().toString().trim();
		
		if(phone.length() != 11) {
			showTipsMsg("请输入完整的手机号码");
		} else if(code.length() != 4) {
			showTipsMsg("请输入4位验证码");
		} else {
			Intent intent = new Intent(this, ResetPwdActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			startActivity(intent);
			finish();
		}
	}

	
	public void getCode() {
		if(!isCountdown) {
			phone = phoneEdit.getText().toString().trim();
			if(phone.length() != 11) {
				showTipsMsg("请输入完整的手机号码");
			} else {
				showProgressBar(true);
				
				// Sends account type 1, the phone, phase 1, and empty validation and password
				// fields to the register request of the info module.
				IntType accountType = IntType.valueOf(1);
				StringType accountName = StringType.valueOf(phone);
				IntType signupPhase = IntType.valueOf(1);
				StringType validation = StringType.valueOf("");
				StringType password = StringType.valueOf("");

				ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_REGISTER_ID);
				request.addRequestParams(accountType, accountName, signupPhase, validation, password);
				ProtocolRequestMgr.sendRequest(request, this);
				
				// The countdown starts as soon as the request is sent. It does not wait for the
				// reply; onSuccess or onError resets it if the request fails.
				isCountdown = true;
				getCodeTxt.setText(countdown + "秒");
				handler.postDelayed(countdownTask, 1000);
				getCodeTxt.setBackgroundResource(R.drawable.code_bg);
			}
		}
	}

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == phoneEdit) {
				phoneArrowImg.setVisibility(View.VISIBLE);
				pwdArrowImg.setVisibility(View.INVISIBLE);
			} else if (v == codeEdit) {
				phoneArrowImg.setVisibility(View.INVISIBLE);
				pwdArrowImg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
	
		IntType resultCode = IntType.create();
		packet.parseAttributeTo(resultCode);
		
		int code = resultCode.getValue();
		if(code == 0) {
			showTipsMsg("验证码短信已发送至你的手机,请注意查收");
		} else {
			// A non-zero code is mapped to a message, and the countdown is reset so the user can
			// ask again at once.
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
}
