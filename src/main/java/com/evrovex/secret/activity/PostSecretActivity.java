/*
 * Lets the user write a secret and send it; the text action sends, and the image button is hidden.
 * post wraps the text in the same content JSON that SecretBean.setContentJson reads. onSuccess
 * closes the screen with RESULT_OK once the server accepts it, and MainActivity then refreshes its
 * list.
 */
package com.evrovex.secret.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * 发布秘密
 */
public class PostSecretActivity extends BaseActivity implements ProtocolRequestMgr.OnResponseListener {
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_secret);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.post_secret);
		setOperTxt(R.string.send);
		operBtn.setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.content_edit);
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
		case R.id.oper_txt:
			post();
			break;
		default:
			break;
		}
	}

	private void post() {
		String content = getEditTextStr(contentEdit);
		// Empty text is refused with a message before any request is sent.
		if(content.length() == 0) {
			showTipsMsg("说点什么吧");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// Only content and imgIdx are written, so with no imgUrl the card shows default
			// background imgIdx, a value 0 to 11 within the 12 that refreshSelf cycles through.
			json.put("content", content);
			// 随机一张默认背景
			json.put("imgIdx", new Random().nextInt(12));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressBar(true);
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_PUSH_SECTET_ID);
		// Parameters in order: user id, session key and the JSON string.
		request.addRequestParams(LongType.valueOf(getUserId_2()), StringType.valueOf(getUserKey()),
				StringType.valueOf(json.toString()));
		ProtocolRequestMgr.sendRequest(request, this);
	}

	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		IntType resultCode = IntType.create();
		UlongType feedId = UlongType.create();
		// The server returns the new feed id after the result code.
		packet.parseAttributeTo(new BaseType[]{resultCode, feedId});
		int code = resultCode.getValue();
		if(code == 0) {
			showTipsMsg("发布成功");
			setResult(RESULT_OK);
			finish();
		} else {
			// On a non-zero code the screen stays open with the text kept, so sending can be tried
			// again.
			showTipsMsg(ResultCodeUtil.getRespMsg(code));
		}
	}

	@Override
	public void onError(String error) {
		// A failed request also leaves the screen open with the text in place.
		showProgressBar(false);
		showTipsMsg(error);
	}
}
