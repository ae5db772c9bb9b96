/*
 * Sends free-text feedback to the server. The trimmed text goes with the stored user id and
 * session key as request 2 of the help module. Sending is skipped while isLoading is set or the
 * trimmed text is empty. A zero result code shows a thank-you message and clears the field; any
 * other code, or a transport error, only shows a message.
 */
package com.evrovex.secret.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.secret.R;
import com.evrovex.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity implements ProtocolRequestMgr.OnResponseListener {
	private EditText feedbackEdit;
	private Button sendBtn;
	
	/**
	 * All three callbacks are empty, so typing in the field has no effect here.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		
		setTitle(R.string.feedback);
		
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		feedbackEdit.addTextChangedListener(watcher);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			sendFeedback();
			// The analytics event is logged on every click on send, including clicks that
			// sendFeedback ignores.
			MobclickAgent.onEvent(mContext, "feed_back_request");
			break;
		default:
			break;
		}
	}
	
	private void sendFeedback() {
		if(isLoading) {
			return;
		}
		String feedback = feedbackEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(feedback)) {
			showProgressBar(true);
			// Falls back to 0 and to an empty key when nothing was stored. Both values are sent as
			// they are.
			long id = SharedPreferencesUtil.getLongVal("user_id", 0);
			String session_key = SharedPreferencesUtil.getStringVal("session_key", "");
			UlongType userId = UlongType.valueOf(id);
			StringType userKey = StringType.valueOf(session_key);
			StringType content = StringType.valueOf(feedback);
			
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.MODLE_ID_HELP, 2);
			request.addRequestParams(userId, userKey, content);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}

	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		IntType resultCode = IntType.create();
		packet.parseAttributeTo(resultCode);
		
		int code = resultCode.getValue();
		if(code == 0) {
			showTipsMsg("你的宝贵意见我们会跟进和处理的, 多谢支持。");
			// The text is cleared only after the server confirms, so a failed send keeps what the
			// user wrote.
			feedbackEdit.setText("");
		} else {
			showTipsMsg("发生错误啦,再试试呗");
		}
	}

	@Override
	public void onError(String error) {
		showTipsMsg(error);
		showProgressBar(false);
	}
}
