/*
 * Shows the use-agreement screen: onCreate inflates the layout, then initView titles the shared
 * title bar and hides its extra text and button, leaving the back button, which finishes the
 * activity.
 */
package com.evrovex.secret.activity;

import android.os.Bundle;
import android.view.View;

import com.evrovex.secret.R;

/**
 * 使用协议
 */
public class UseAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_agreement);
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.use_agreement);
		operTxt.setVisibility(View.GONE);
		operBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
	}

	@Override
	public void handleClickEvent(View v) {
		if(v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
