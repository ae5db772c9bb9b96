/*
 * Shows the logged-in user's secrets in a pull-to-refresh list and handles item taps, like
 * buttons, the post button and the side menu. Each refresh sends one request that uses startLongId
 * as a cursor, and onSuccess puts the returned secrets at the top of dataList, which the adapter
 * shares. A result from the details screen updates or removes the matching item by id, and
 * returning from the post screen triggers another refresh. A broadcast receiver, registered only
 * between onResume and onPause, refreshes the unread badge from the database.
 */
package com.evrovex.secret.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrovex.adapter.SecretAdapter;
import com.evrovex.bean.SecretBean;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.dialog.LekuDialogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.ArrayType;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;
import com.evrovex.utils.SharedPreferencesUtil;
import com.evrovex.view.AutoLoadMoreListView;

import java.util.ArrayList;

/**
 * 主界面: 登录用户的秘密列表
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, AutoLoadMoreListView.IXListViewListener, ProtocolRequestMgr.OnResponseListener {
	/** 新消息广播, 刷新小红点 */
	public static final String NOTIFACTION_MESSAGE = "com.evrovex.secret.NOTIFACTION_MESSAGE";

	/**
	 * Request code for the post screen, checked before any other result in onActivityResult.
	 */
	private static final int REQ_POST = 13;

	private AutoLoadMoreListView listview;
	private SecretAdapter adapter;
	/**
	 * Shared with the adapter, so changes here show only after notifyDataSetChanged.
	 */
	private ArrayList<SecretBean> dataList = new ArrayList<SecretBean>();
	/**
	 * Cursor for the next request: 0 at first, then the endId of each successful response.
	 */
	private long startLongId = 0;
	private TextView tipsNumTxt;

	private SecretAdapter.OnOperateListener onOperateListener = new SecretAdapter.OnOperateListener() {
		@Override
		public void onOperate(int optType, int pos, View anchor) {
			// pos indexes dataList directly; type 2 likes, 6 cancels a like, and any other value
			// opens the details screen.
			SecretBean secret = dataList.get(pos);
			if(optType == 2) {
				doZan(secret, SecretDetailsActivity.TYEP_OPER_ZAN);
			} else if(optType == 6) {
				doZan(secret, SecretDetailsActivity.TYEP_OPER_ZAN_CANCEL);
			} else {
				openDetails(secret);
			}
		}
	};

	private ProtocolRequestMgr.OnResponseListener zanRespListener = new ProtocolRequestMgr.OnResponseListener() {
		@Override
		public void onSuccess(Packet packet) {
			// Only the result code is read: a non-zero code is shown as a message, and success
			// shows nothing.
			IntType resultCode = IntType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode});
			if(resultCode.getValue() != 0) {
				showTipsMsg(ResultCodeUtil.getRespMsg(resultCode.getValue()));
			}
		}

		@Override
		public void onError(String error) {
			showTipsMsg(error);
		}
	};

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast re-reads the count from the database.
			showMessageCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initView must run before initData, which sets the adapter on the list that initView
		// found.
		initView();
		initData();

		// The first load runs right away, with startLongId still 0.
		getSecrets();
	}

	@Override
	public void initView() {
		initTitleBar();

		setTitle(R.string.app_name);
		setBackBtnImg(R.drawable.btn_menu);
		// The text action is hidden; the image button opens the post screen.
		operTxt.setVisibility(View.GONE);
		setOperBtnImg(R.drawable.post);

		tipsNumTxt = (TextView) findViewById(R.id.tip_txt);

		listview = (AutoLoadMoreListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// Only pull to refresh is enabled; onLoadMore does nothing.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
	}

	@Override
	public void initData() {
		adapter = new SecretAdapter(this, dataList);
		adapter.setOnOperateListener(onOperateListener);
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(NOTIFACTION_MESSAGE);
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it; older versions use the two-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
		// Reading the count on every resume covers messages that arrived while paused.
		showMessageCount();
	}

	@Override
	public void onPause() {
		// Unregistered here to pair with the registration in onResume.
		unregisterReceiver(messageReceiver);
		super.onPause();
	}

	/**
	 * 小红点: 当前账户的未读消息数, 为0时隐藏
	 */
	private void showMessageCount() {
		// The user id is turned into a string for the lookup; a count of 12 shows "12".
		int count = SQLiteUtils.getInstance(this).readFeedComment(getUserId_2() + "");
		setTipsTxt(count > 0 ? count + "" : null);
	}

	private void getSecrets() {
		showProgressBar(true);
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_GET_SECTET_ID);
		// Parameters in order: user id, session key, a time 48 hours ago (2*24*60*60*1000 =
		// 172,800,000 ms before now), the cursor, and at most 30 items.
		request.addRequestParams(LongType.valueOf(getUserId_2()), StringType.valueOf(getUserKey()),
				DateType.valueOf(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L),
				LongType.valueOf(startLongId), UintType.valueOf(30));
		ProtocolRequestMgr.sendRequest(request, this);
	}

	/**
	 * 点赞/取消赞, 与详情页相同的请求(2,2)
	 */
	private void doZan(SecretBean secret, int type) {
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_OPERATE_SECTET_ID);
		// The reply goes to zanRespListener, not to this activity's onSuccess, and nothing here
		// changes the bean's like count.
		request.addRequestParams(LongType.valueOf(getUserId_2()), StringType.valueOf(getUserKey()),
				UlongType.valueOf(secret.getId()), UlongType.valueOf(0), UintType.valueOf(type), StringType.valueOf(""));
		ProtocolRequestMgr.sendRequest(request, zanRespListener);
	}

	private void openDetails(SecretBean secret) {
		Intent intent = new Intent(this, SecretDetailsActivity.class);
		intent.putExtra("bean", secret);
		// The details screen may return an updated or removed bean, handled in onActivityResult.
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.oper_btn:
			startActivityForResult(new Intent(this, PostSecretActivity.class), REQ_POST);
			break;
		case R.id.back_btn:
			LekuDialogUtil.createListDialog(this, LayoutInflater.from(this), getString(R.string.app_name),
					getResources().getStringArray(R.array.menu_main), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 changes the password, 1 opens feedback, and any other position
					// asks to log out.
					if(position == 0) {
						startActivity(new Intent(MainActivity.this, ChangePwdActivity.class));
					} else if(position == 1) {
						startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
					} else {
						showLogoutDialog();
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		LekuDialogUtil.createExitDialog(this, LayoutInflater.from(this), getString(R.string.logout_tips),
				new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == LekuDialogUtil.INDEX_OK) {
					// 注销: 清除登录信息, 回到登录界面
					SharedPreferencesUtil.saveLongVal("user_id", -1L);
					SharedPreferencesUtil.saveStringVal("session_key", "");
					SharedPreferencesUtil.saveStringVal("user_pwd", "");
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					// finish removes this screen, so back does not return to the logged-out user's
					// list.
					finish();
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the post screen refreshes, whatever the result code, even back without
		// posting.
		if(requestCode == REQ_POST) {
			getSecrets();
			return;
		}
		// Other results need a bean extra; without one nothing changes.
		if(data == null || !data.hasExtra("bean")) {
			return;
		}
		// 14: 详情页返回更新后的秘密, 15: 秘密已移除
		SecretBean bean = (SecretBean) data.getSerializableExtra("bean");
		// Matched by id; only the first match is touched and the loop stops right after, so
		// removing item i cannot shift later checks.
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).getId() == bean.getId()) {
				if(resultCode == 14) {
					dataList.set(i, bean);
				} else if(resultCode == 15) {
					dataList.remove(i);
				}
				// Any other result code still finds the item but only redraws the unchanged list.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the item from the list view's own adapter, so any header rows the list adds are
		// allowed for in the position.
		openDetails((SecretBean) parent.getItemAtPosition(position));
	}

	@Override
	public void onRefresh() {
		// While isLoading is set, a pull sends no second request.
		if(!isLoading) {
			getSecrets();
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onSuccess(Packet packet) {
		// The progress bar and refresh indicator are stopped on both success and error.
		showProgressBar(false);
		listview.stopRefresh();

		IntType resultCode = IntType.create();
		LongType endId = LongType.create();
		// Each array element has these six fields in this order, which
		// ExperienceActivity.parseSecretData turns into beans.
		ArrayType<BaseType<?>> arys = ArrayType.valueOf(UlongType.create(), StringType.create(), UintType.create(), IntType.create(), UintType.create(), StringType.create());
		packet.parseAttributeTo(resultCode, endId, arys);

		int code = resultCode.getValue();
		if(code == 0) {
			// The cursor moves only on success, so a failed request repeats from the same point.
			startLongId = endId.getValue();
			if(arys.size() > 0) {
				ArrayList<SecretBean> list = ExperienceActivity.parseSecretData(arys);
				showTipTxt(list.size() + "");
				// New secrets go to the head, so 3 returned on top of 10 existing gives 13 with
				// those 3 first.
				dataList.addAll(0, list);
				adapter.notifyDataSetChanged();
			} else {
				showTipsMsg("暂时没有最新的秘密了");
			}
		} else {
			showTipsMsg(ResultCodeUtil.getRespMsg(code));
		}
	}

	@Override
	public void onError(String error) {
		showTipsMsg(error);
		showProgressBar(false);
		listview.stopRefresh();
	}

	/**
	 * 新秘密条数提示, 900ms 后隐藏
	 */
	private void showTipTxt(String tips) {
		tipsNumTxt.setText(getString(R.string.num_secret_tips, tips));
		tipsNumTxt.setVisibility(View.VISIBLE);
		tipsNumTxt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
		// The tip slides out and hides 900 ms after it appears.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tipsNumTxt.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.top_out));
				tipsNumTxt.setVisibility(View.INVISIBLE);
			}
		}, 900);
	}
}
