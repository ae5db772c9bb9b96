/*
 * Shows a preview list of recent posts to a visitor who has no account, and pushes them toward
 * registering. onCreate fetches the first batch, and each pull-to-refresh fetches again. Every
 * request sends startLongId, and every successful reply overwrites it with the reply's end id.
 * Each batch that has rows is placed at the top of the shared dataList, and a sliding banner shows
 * how many rows arrived. Tapping a row, or any operation reported by the adapter, opens a dialog
 * whose buttons come back to handleClickEvent.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrovex.adapter.SecretAdapter;
import com.evrovex.bean.SecretBean;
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
import com.evrovex.secret.R;
import com.evrovex.view.AutoLoadMoreListView;
import com.evrovex.view.LekuDialog;

import java.util.ArrayList;

public class ExperienceActivity extends BaseActivity implements AdapterView.OnItemClickListener, AutoLoadMoreListView.IXListViewListener, ProtocolRequestMgr.OnResponseListener {
	/**
	 * Only pull-to-refresh is enabled on this list; load-more stays off and onLoadMore is empty.
	 */
	private AutoLoadMoreListView listview;
	private SecretAdapter adapter;
	private ArrayList<SecretBean> dataList = new ArrayList<SecretBean>();
	/**
	 * Cursor passed to the server as startId, so each refresh continues from where the last
	 * successful reply ended.
	 */
	private long startLongId = 0;
	private TextView tipsNumTxt;
	
	/**
	 * Any adapter operation, whatever optType or position, only opens the registration prompt.
	 */
	private SecretAdapter.OnOperateListener onOperateListener = new SecretAdapter.OnOperateListener() {
		@Override
		public void onOperate(int optType, int pos, View anchor) {
			showTips();
		}
	};
	
	/**
	 * Holds only the most recently shown prompt, so the ok and cancel branches dismiss that one.
	 */
	private LekuDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		initData();

		getSecrets();
	}

	@Override
	public void initView() {
		initTitleBar();

		setTitle(R.string.app_name);
		operTxt.setVisibility(View.GONE);
		setOperBtnImg(R.drawable.post);
		operBtn.setVisibility(View.INVISIBLE);
		
		tipsNumTxt = (TextView) findViewById(R.id.tip_txt);
		
		listview = (AutoLoadMoreListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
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

	/**
	 * Sends five parameters in the order the server expects: id 0, a token, a start time in
	 * milliseconds, the cursor, and a limit of 30 rows. The reply arrives in onSuccess or onError.
	 */
	private void getSecrets() {
		showProgressBar(true);
		LongType id = LongType.valueOf(0);
		StringType token = StringType.valueOf("");
		// getDateVal returns seconds, so it is scaled to milliseconds here.
		DateType startTime = DateType.valueOf(getDateVal() * 1000);
		LongType startId = LongType.valueOf(startLongId);
		UintType limits = UintType.valueOf(30);

		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_GET_SECTET_ID);
		request.addRequestParams(id, token, startTime, startId, limits);
		ProtocolRequestMgr.sendRequest(request, this);

	}
	
	/**
	 * Returns the time two days ago in epoch seconds. Example: with now at 1,000,000 it subtracts
	 * 172,800 and returns 827,200.
	 */
	public long getDateVal() {
		long now = System.currentTimeMillis() / 1000;
		long day_2_seconds = 1 * 24 * 60 * 60 * 2;
		long startTime = now - day_2_seconds;
		return startTime;
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Leaving for registration also closes this preview, so it is not left on the back stack.
		case R.id.ok_btn:
			myDialog.dismiss();
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.cancel_btn:
			myDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showTips();
	}

	@Override
	public void onRefresh() {
		// isLoading is inherited; when it is set, a pull gesture sends no second request.
		if(!isLoading) {
			getSecrets();
		}
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onSuccess(Packet packet) {
		showProgressBar(false);
		// The refresh spinner is stopped before parsing, so it stops whatever the result code
		// turns out to be.
		listview.stopRefresh();
		
		IntType resultCode = IntType.create();
		
		LongType endId = LongType.create();
		// Template for one row with six columns. Their order and types must match the cell indexes
		// read in parseSecretData.
		ArrayType<BaseType<?>> arys = ArrayType.valueOf(UlongType.create(), StringType.create(), UintType.create(), IntType.create(), UintType.create(), StringType.create());
		packet.parseAttributeTo(resultCode, endId, arys);
		
		int code = resultCode.getValue();
		if(code == 0) {
			// The cursor advances on every zero code, even when the batch is empty.
			startLongId = endId.getValue();
			int count = arys.size();
			if(count > 0) {
				ArrayList<SecretBean> list = parseSecretData(arys);
				showTipTxt(list.size() + "", true);
				// Inserting at index 0 keeps each newer batch above the rows already shown.
				dataList.addAll(0, list);
				
				adapter.notifyDataSetChanged();
			} else {
				showTipsMsg("暂时没有最新的秘密了");
			}
		} else {
			showTipsMsg("发生错误啦,再试试呗");
		}
	}

	@Override
	public void onError(String error) {
		showTipsMsg(error);
		showProgressBar(false);
		listview.stopRefresh();
	}
	
	/**
	 * Builds one bean per row, reading column 0 as the id, 1 as the content JSON, 2 and 3 as like
	 * count and like flag, 4 as comment count and 5 as area. An empty array gives an empty list.
	 */
	static ArrayList<SecretBean> parseSecretData(ArrayType<BaseType<?>> arys) {
		ArrayList<SecretBean> list = new ArrayList<SecretBean>();
		
		int size = arys.size();
		for (int i = 0; i < size; i++) {
			SecretBean secret = new SecretBean();
			secret.setId(arys.getCell(i, 0, UlongType.class).getValue());
			secret.setContentJson(arys.getCell(i, 1, StringType.class).getValue());
			secret.setZanNum(arys.getCell(i, 2, UintType.class).getValue());
			secret.setZanFlag(arys.getCell(i, 3, IntType.class).getValue());
			secret.setCommentNum(arys.getCell(i, 4, UintType.class).getValue());
			secret.setFromArea(arys.getCell(i, 5, StringType.class).getValue());
			list.add(secret);
		}
		return list;
	}
	
	/**
	 * The banner shows and hides itself. Calling with show true sets the formatted count and
	 * slides it in. When that animation ends, the banner becomes visible and, 900 ms later, this
	 * method runs again with show false. That slides it out and leaves it invisible.
	 */
	public void showTipTxt(String tips, final boolean show) {
		Animation anim;
		if(show) {
			String tipsRs = getString(R.string.num_secret_tips, tips);	
			tipsNumTxt.setText(tipsRs);
			anim = AnimationUtils.loadAnimation(this, R.anim.top_in);
		} else {
			anim = AnimationUtils.loadAnimation(this, R.anim.top_out);
		}
		
		tipsNumTxt.startAnimation(anim);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(show) {
					tipsNumTxt.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showTipTxt("", false);
						}
					}, 900);
				} else {
					tipsNumTxt.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	
	/**
	 * Builds a new dialog on every call. Its buttons use this activity as their click listener.
	 */
	public void showTips() {
		myDialog = new LekuDialog(this, true);
		myDialog.setContentView(R.layout.reg_tips_layout);
		
		myDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);
		myDialog.findViewById(R.id.ok_btn).setOnClickListener(this);
		
		myDialog.show();
	}
}
