/*
 * Decides at startup where to send the user. With no saved user id, it opens the guide screen
 * after a short delay. Otherwise it sends the saved phone and password as a login request and lets
 * the response choose the next screen. onCreate opens the protocol connection before login() so
 * the request has a manager to go through, and login() sets isNeedLogin before onResume reads it.
 * Every path ends in switchAct, which moves on 800 ms later and finishes this activity.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evrovex.log.LogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.secret.R;
import com.evrovex.utils.SharedPreferencesUtil;

public class LauncherActivity extends BaseActivity implements ProtocolRequestMgr.OnResponseListener {
	private Handler mHandler = new Handler();

	/**
	 * Stays true while a login request is pending, so onResume leaves navigation to onSuccess or
	 * onError; false means there is no saved account and onResume navigates by itself.
	 */
	private boolean isNeedLogin = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		initConnect();
		login();
		initData();
		initView();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void handleClickEvent(View v) {
	}
	
	private void initConnect() {
		ProtocolRequestMgr.init();
	}
	
	private void login() {
		// A value of -1 is taken as never logged in.
		long userId = getUserId_2();
		if(userId == -1) {
			// 未登录过
			isNeedLogin = false;
		} else {
			// 登录过
			String phone = SharedPreferencesUtil.getStringVal("user_phone", "");
			// The stored password is the digest that LoginActivity saved, so it is sent as is
			// without hashing it again.
			String pwd = SharedPreferencesUtil.getStringVal("user_pwd", "");
			IntType accountType = IntType.valueOf(1);
			StringType accountName = StringType.valueOf(phone);
			StringType password = StringType.valueOf(pwd);
			
			ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_INFO, ProtocolConstant.INFO_LOGIN_ID);
			request.addRequestParams(accountType, accountName, password);
			ProtocolRequestMgr.sendRequest(request, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isNeedLogin) {
			// Runs on every resume; with no pending login, the guide screen opens 800 ms later.
			switchAct(0, 800);
		}
	}
	
	/**
	 * Posting on mHandler delays the switch, so the launcher layout stays visible for delayMillis;
	 * type is passed to goMainAct unchanged.
	 */
	public void switchAct(final int type, int delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goMainAct(type);
			}
		}, delayMillis);

	}

	// type 0 opens the guide screen, any other value the main screen
	private void goMainAct(int type) {
		Intent intent;
		if(type == 0) {
			intent = new Intent(LauncherActivity.this, GuideActivity.class);
		} else {
			intent = new Intent(LauncherActivity.this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onSuccess(Packet packet) {
		IntType resultCode = IntType.create();
		UlongType userId = UlongType.create();
		StringType userKey = StringType.create();
		// Values are filled in the order result code, user id, session key, so the array order
		// must match the response layout.
		packet.parseAttributeTo(new BaseType[]{resultCode, userId, userKey});

		int code = resultCode.getValue().intValue();
		
		LogUtil.printOutInfo("ValidateActivity - userId", userId.getValue() + "");
		
		// Only code 0 counts as success; any other code, like onError, falls back to the guide
		// screen (type 0) rather than the main screen.
		if(code == 0) {
			// 登录成功
			LogUtil.printOutInfo("LauncherAct login success...");
			SharedPreferencesUtil.saveLongVal("user_id", userId.getValue().longValue());
			SharedPreferencesUtil.saveStringVal("session_key", userKey.getValue());
			
			switchAct(1, 800);
		} else {
			// 登录失败
			LogUtil.printOutInfo("LauncherAct login failure...");
			switchAct(0, 800);
		}
	}

	@Override
	public void onError(String error) {
		// 登录失败
		switchAct(0, 800);
	}
}
