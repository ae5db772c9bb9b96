/*
 * Screen for changing a six-character password. Three fields hold the current, new and confirmed
 * password, focus moves forward as each reaches six characters, and an arrow marks the focused
 * field. Submitting validates the fields, hashes old and new passwords with PwdDigestUtil and
 * sends them with the stored user id and session key through ProtocolRequestMgr. The new digest is
 * kept in a field between sending and onSuccess. On result code 0, onSuccess stores the returned
 * session key and that digest, then closes the screen.
 */
package com.evrovex.secret.activity;

import android.os.Bundle;
import android.os.Handler;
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
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity implements
		View.OnFocusChangeListener, ProtocolRequestMgr.OnResponseListener {

	private EditText currenPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button submitBtn;
	private ImageView oneArrowImg, twoArrowImg, threeArrowImg;
	private String newPwdDigest;
	/**
	 * Delays each automatic focus move by 300 ms instead of moving focus inside the text callback.
	 */
	private Handler handler = new Handler();

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When the current password reaches 6 characters and the new field is still empty,
			// focus jumps there after 300 ms; a filled new field keeps focus where it is.
			if(s.length()==6){
				String txt=newPwdEdit.getText().toString().trim();
				if(TextUtils.isEmpty(txt)){
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							newPwdEdit.requestFocus();
						}
					}, 300);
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

	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same rule one step on: 6 characters in the new field move focus to an empty confirm
			// field.
			if(s.length()==6){
				String txt=confirmPwdEdit.getText().toString().trim();
				if(TextUtils.isEmpty(txt)){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							confirmPwdEdit.requestFocus();
						}
					}, 300);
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

	private TextWatcher watcher3 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reaching 6 characters in the confirm field with both other fields non-empty hides
			// the keyboard, as nothing is left to type.
			if(s.length()==6){
				String pwd=currenPwdEdit.getText().toString();
				String pwdNew=newPwdEdit.getText().toString();
				if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(pwdNew)){
					hideSoftKeyboard(confirmPwdEdit);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		initView();
	}

	@Override
	public void initView() {

		// initTitleBar must run after setContentView so the title bar views exist for setTitle.
		initTitleBar();
		setTitle(R.string.change_pwd);
		oneArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd);
		twoArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd_new);
		threeArrowImg = (ImageView) findViewById(R.id.arrow_img_pwd_confirm);

		currenPwdEdit = (EditText) findViewById(R.id.current_pwd_edit);
		currenPwdEdit.addTextChangedListener(watcher);
		currenPwdEdit.setOnFocusChangeListener(this);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		newPwdEdit.addTextChangedListener(watcher2);
		newPwdEdit.setOnFocusChangeListener(this);
		confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
		confirmPwdEdit.addTextChangedListener(watcher3);
		confirmPwdEdit.setOnFocusChangeListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		
		currenPwdEdit.requestFocus();
	}

	@Override
	public void initData() {

	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// The request event is logged on every tap, whether or not validation lets a request
			// go out.
			submitChange();
			MobclickAgent.onEvent(mContext, "change_password_request");
			break;
		case R.id.back_btn:
			MobclickAgent.onEvent(mContext, "change_password_close");
			finish();
			break;
		}
	}

	private void submitChange() {

		String curPwd = currenPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();

		// Each field must hold exactly 6 characters after trimming. Fields are checked in order
		// and only the first failing one gets a toast and focus, e.g. 12345 in the current field
		// stops there even if the others are also wrong.
		if (TextUtils.isEmpty(curPwd) || curPwd.length() != 6) {
			showTipsMsg("当前密码不能为空或少于6位");
			currenPwdEdit.requestFocus();
		} else if (TextUtils.isEmpty(newPwd) || newPwd.length() != 6) {
			showTipsMsg("新密码不能为空或少于6位");
			newPwdEdit.requestFocus();
		} else if (TextUtils.isEmpty(confirmPwd) || confirmPwd.length() != 6) {
			showTipsMsg("确认密码不能为空或少于6位");
			confirmPwdEdit.requestFocus();
		} else if (!newPwd.equals(confirmPwd)) {
			showTipsMsg("两次输入的新密码不一致,请修改");
		} else {
			// Stays visible until onSuccess or onError hides it.
			showProgressBar(true);
			String oldPwdDigest = PwdDigestUtil.getPwdDigest(curPwd);
			// Kept in a field because onSuccess stores it once the server accepts the change.
			newPwdDigest = PwdDigestUtil.getPwdDigest(newPwd);

			// A missing id defaults to 0 here, unlike getUserId_2's -1.
			long id = SharedPreferencesUtil.getLongVal(
					"user_id", 0L);
			String session_key = SharedPreferencesUtil.getStringVal(
					"session_key", "");
			UlongType userId = UlongType.valueOf(id);
			StringType userKey = StringType.valueOf(session_key);
			StringType oldPassDigest = StringType.valueOf(oldPwdDigest);
			StringType newPassDigest = StringType.valueOf(newPwdDigest);
			// module 1, command 11: change password
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_PASSWORD_ID);
			// Parameter order is user id, session key, old digest, new digest.
			request.addRequestParams(userId, userKey, oldPassDigest,
					newPassDigest);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Only gaining focus matters: the field that gains focus sets all three arrows. INVISIBLE
		// keeps each arrow's space so the layout does not shift.
		if (hasFocus) {
			if (v == currenPwdEdit) {
				oneArrowImg.setVisibility(View.VISIBLE);
				twoArrowImg.setVisibility(View.INVISIBLE);
				threeArrowImg.setVisibility(View.INVISIBLE);
			} else if (v == newPwdEdit) {
				oneArrowImg.setVisibility(View.INVISIBLE);
				twoArrowImg.setVisibility(View.VISIBLE);
				threeArrowImg.setVisibility(View.INVISIBLE);
			} else if (v == confirmPwdEdit) {
				oneArrowImg.setVisibility(View.INVISIBLE);
				twoArrowImg.setVisibility(View.INVISIBLE);
				threeArrowImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		IntType resultCode = IntType.create();
		StringType userKey = StringType.create();
		// Response attributes are read in order as an int result code followed by a string session
		// key.
		packet.parseAttributeTo(new BaseType[]{resultCode, userKey});
		int code = resultCode.getValue().intValue();
		// Only code 0 counts as success; any other code shows a generic toast and leaves stored
		// values untouched.
		if (code == 0) {
			showTipsMsg("密码修改成功");

			// The server's new session key replaces the stored one, and user_pwd receives the
			// digest rather than the plain password.
			SharedPreferencesUtil.saveStringVal(
					"session_key", userKey.getValue());
			SharedPreferencesUtil.saveStringVal(
					"user_pwd", newPwdDigest);
			finish();
		} else {
			showTipsMsg("发生错误啦,稍后再试试呗");
		}
	}

	@Override
	public void onError(String error) {
		// An empty error text shows nothing, because showTipsMsg drops empty messages.
		showTipsMsg(error);
		showProgressBar(false);
	}
}
