/*
 * Runs Weibo single sign-on as soon as the activity is created, saves the resulting access token
 * through WeiboTokenKeeper and then closes itself. The SDK's outcome comes back through
 * onActivityResult into SsoHandler, which reports to AuthListener. Every listener path ends in
 * finishAuth, which sets result code 1413 with an isAuth extra only on success.
 */
package com.evrovex.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovex.secret.R;
import com.evrovex.secret.activity.BaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博认证授权类,授权回调获取 Token
 */
public class WeiboAuthActivity extends BaseActivity {

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
    private Oauth2AccessToken mAccessToken;
    
    /** 微博授权认证类 */
    private WeiboAuth mWeiboAuth;
    
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_auth);
        initView();
        // initData starts authorization right away. initView is empty, so the layout alone forms
        // the screen.
        initData();
	}

	@Override
	public void handleClickEvent(View v) {
		
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		 // The last argument is the comma-separated list of permission scopes being requested.
		 mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				 "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		 mSsoHandler = new SsoHandler(WeiboAuthActivity.this, mWeiboAuth);
		 mSsoHandler.authorize(new AuthListener());
	}

	 /**
	 * 当 SSO 授权 Activity 退出时，该函数被调用。
	 * 
	 * @see {@link Activity#onActivityResult}
	 */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Forwarding here is what delivers the SSO outcome to AuthListener. Without it, none of
		 // the listener callbacks fire.
		 if (mSsoHandler != null) {
		        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		 }
	 }
	 
	 public void finishAuth(boolean isAuthSucc) {
		 // On failure no result is set, so the caller receives the default RESULT_CANCELED and
		 // must test for 1413 to detect success.
		 if(isAuthSucc) {
			 Intent data = new Intent();
		 	 data.putExtra("isAuth", isAuthSucc);
		 	 setResult(1413, data);
		 }
		 finish();
	 }
	 
	 class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onWeiboException(WeiboException e) {
			showTipsMsg("微博认证授权过程中发生错误了");
			finishAuth(false);
		}
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        // A token without a valid session counts as failure and is not saved.
	        if (mAccessToken.isSessionValid()) {
	        	// 保存 Token
	            WeiboTokenKeeper.writeAccessToken(WeiboAuthActivity.this, mAccessToken);
	            finishAuth(true);
	        } else {
	        	showTipsMsg("微博认证授权失败");
	        	finishAuth(false);
	        }
		}

		@Override
		public void onCancel() {
			showTipsMsg("微博认证授权取消");
        	finishAuth(false);
		}
	 }
}
