/*
 * Shows one post passed in the launching intent under "bean", loads its comments from the server
 * and lets the user like it, comment on it, like comments, share, collect, report or blacklist it.
 * onCreate builds the fading-header layout, reads the bean, wires the views, and then calls
 * getComments, whose reply respListener parses into dataList for CommentAdapter. Each user action
 * builds a protocol request and sends it with its own OnResponseListener, which updates the shared
 * secret bean, the local SecretDbUtil store and the views. A posted comment triggers a silent
 * collect and a comment reload, coordinated through the isCommentCollect and refresh flags. On
 * back or blacklist, the bean goes back to the caller with result code 14 or 15.
 */
package com.evrovex.secret.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.adapter.CommentAdapter;
import com.evrovex.bean.CommentBean;
import com.evrovex.bean.SecretBean;
import com.evrovex.cache.ImageCacheManager;
import com.evrovex.db.SecretDbUtil;
import com.evrovex.dialog.LoadingBar;
import com.evrovex.emoji.ParseEmojiMsgUtil;
import com.evrovex.emoji.SelectFaceHelper;
import com.evrovex.fading.actionbar.FadingActionBarHelper;
import com.evrovex.log.LogUtil;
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
import com.evrovex.protocol.ProtocolRequestBuilder;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ProtocolRequestMgr.OnResponseListener;
import com.evrovex.secret.R;
import com.evrovex.share.WeiboAuthActivity;
import com.evrovex.share.WeiboShareUtil;
import com.evrovex.swipeback.activity.SwipeBackActionBarActivity;
import com.evrovex.utils.ShareWeiXinUtils;
import com.evrovex.utils.SharedPreferencesUtil;
import com.evrovex.view.LekuDialog;
import com.evrovex.view.PopupWindowHelper;
import com.evrovex.view.PopupWindowHelper.OnItemSelectListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 帖子详情
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SecretDetailsActivity extends SwipeBackActionBarActivity implements OnClickListener, OnItemSelectListener,
		ProtocolRequestMgr.OnResponseListener, CommentAdapter.OnItemZanListener {
	
	/**
	 * Operation codes sent as the operation field of the USER_OPERATE_SECTET_ID request.
	 * doZanOrComment also uses them to choose the reply listener, and a type other than these five
	 * builds a request but sends nothing.
	 */
	public static final int TYEP_OPER_ZAN = 1;
	public static final int TYEP_OPER_ZAN_CANCEL = 2;
	public static final int TYEP_OPER_COMMENT = 4;
	public static final int TYEP_OPER_ZAN_COMMENT = 6;
	public static final int TYEP_OPER_ZAN_COMMENT_CANCEL = 7;
	
	/**
	 * Inflated from item_header in initView and added as the list header before the adapter is
	 * set.
	 */
	private View headerView;
	/**
	 * The emoji picker panel; its visibility is kept in step with isVisbilityFace.
	 */
	private View addFaceToolView;
	
	private TextView postTxt, noCommentTxt;
	private EditText postEdit;
	
	private ListView listview;
	private SecretBean secret;
	private CommentAdapter adapter;
	
	private ImageButton mFaceBtn;
	private SelectFaceHelper mFaceHelper ;
	
	/**
	 * True while the emoji panel is shown. The face button, back press, a touch on the edit field
	 * and posting a comment all change it together with addFaceToolView.
	 */
	private boolean isVisbilityFace;
	/**
	 * The same list object is handed to CommentAdapter, so changes here show only after
	 * notifyDataSetChanged. onItemZan indexes into it by adapter position.
	 */
	private ArrayList<CommentBean> dataList = new ArrayList<CommentBean>();
	
	/**
	 * Becomes true only when a comments reply carries commentFlag 1. Until then the face button
	 * does nothing; otherwise the edit field is made unfocusable.
	 */
	private boolean commentAble = false;
	/**
	 * Replaced by each showShareDialog call and null before the first one, which is why the share
	 * listener checks it before dismissing.
	 */
	private LekuDialog myDialog = null;
	/**
	 * Created lazily by showLoadingBar and reused for every later load.
	 */
	private LoadingBar loadingBar;
	
	/**
	 * Each share icon dismisses the dialog and then starts its share; del_img only dismisses. The
	 * SMS option passes an empty number, so no recipient is filled in.
	 */
	private OnClickListener shareOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_img:
				if(myDialog != null) {
					myDialog.dismiss();
				}
				
				break;
			case R.id.weixin_img:
				if(myDialog != null) {
					myDialog.dismiss();
				}
				shareToWeiXinFriends();
				break;
			case R.id.circle_img:
				if(myDialog != null) {
					myDialog.dismiss();
				}
				shareToWeiXinCircle();
				break;
			case R.id.weibo_img:
				if(myDialog != null) {
					myDialog.dismiss();
				}
				shareToWeibo();
				break;
			case R.id.sms_img:
				if(myDialog != null) {
					myDialog.dismiss();
				}
				sendSms("");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The SelectFaceHelper is built on the first click and bound to the emoji panel and the face
	 * listener; each later click toggles the panel.
	 */
	View.OnClickListener faceClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Until the server allows commenting, the click is ignored and no helper is created.
			if(!commentAble) return;
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(
						SecretDetailsActivity.this, addFaceToolView);
				mFaceHelper
						.setFaceOpreateListener(mOnFaceOprateListener);
			}
			if (isVisbilityFace) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			} else {
				isVisbilityFace = true;
				// Opening the panel focuses the edit field and hides the soft keyboard, so the
				// panel takes the keyboard's place.
				postEdit.requestFocus();
				addFaceToolView.setVisibility(View.VISIBLE);
				hideSoftKeyboard(postEdit);
			}

		}
	};

	/**
	 * Receives picks from SelectFaceHelper. A selected emoji is appended at the end of the text,
	 * whatever the cursor position, while deletion works at the cursor.
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				postEdit.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = postEdit.getSelectionStart();
			String text = postEdit.getText().toString();
			// If the cursor is at 0, or there is no selection (-1), nothing is deleted.
			if (selection > 0) {
				// This substring runs from the character before the cursor to the end. It equals
				// "]" only when the cursor sits right after a final "]". In that case, if the text
				// holds a "[", the whole bracketed emoji token from the last "[" is removed.
				// Example: "hi[smile]" with the cursor at 9 leaves "hi". Otherwise only the one
				// character before the cursor is removed.
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.contains("[")) {
					int start = text.lastIndexOf("[");
					int end = selection;
					postEdit.getText().delete(start, end);
					return;
				}
				postEdit.getText().delete(selection - 1, selection);
			}
		}
	};

	/**
	 * Outcome of a Weibo share; it only shows a toast either way.
	 */
	private RequestListener mListener = new RequestListener() {
		
		@Override
		public void onWeiboException(WeiboException e) {
			showTipsMsg("信息分享失败");
		}
		
		@Override
		public void onComplete(String response) {

			showTipsMsg("成功分享到微博");
		}
	};
	
	/**
	 *  秘密默认背景图
	 */
	private int secret_bgs[] = new int[]{R.drawable.bg_secret_1, R.drawable.bg_secret_2, R.drawable.bg_secret_3,
			R.drawable.bg_secret_4, R.drawable.bg_secret_5, R.drawable.bg_secret_6,
			R.drawable.bg_secret_7, R.drawable.bg_secret_8, R.drawable.bg_secret_9,
			R.drawable.bg_secret_10, R.drawable.bg_secret_11, R.drawable.bg_secret_12};
	
	/**
	 * Allows exactly one silent retry of getComments after a reply whose code is neither 0 nor -1;
	 * errors after that show a toast.
	 */
	private boolean isFirst = true;
	
	/**
	 * Parses a reply laid out as result code, like count, like flag, comment flag and then a table
	 * of comment rows. parseAttributeTo fills the holders in array order, so this order must match
	 * the server's.
	 */
	private OnResponseListener respListener = new OnResponseListener() {
		
		@Override
		public void onSuccess(Packet packet) {
			hideLoadingbar();
			IntType resultCode = IntType.create();
			UintType zanNum = UintType.create();
			IntType zanFlag = IntType.create();
			UintType commentFlag = UintType.create();
			
			// The eight column types must match the getCell indices 0 to 7 used in
			// parseCommentData: parent id, id, content, floor, avatar index, like count, like flag
			// and post time.
			ArrayType<BaseType<?>> arys = ArrayType.valueOf(
					UlongType.create(), UlongType.create(),StringType.create(),UintType.create(),
					UintType.create(),UintType.create(),IntType.create(),DateType.create());
			packet.parseAttributeTo(new BaseType[]{resultCode,zanNum,zanFlag,commentFlag,arys});
			int code = resultCode.getValue();
			if(code == 0) {
				int count = arys.size();
				
				TextView reviewTxt = (TextView) findViewById(R.id.review_txt);//comment
				TextView likeTxt = (TextView) findViewById(R.id.like_txt);//zan
				// The like count shown and stored in the bean is taken from the server, which
				// replaces any local count.
				likeTxt.setText(""+String.valueOf(zanNum.getValue()));
				secret.setZanNum(zanNum.getValue());
				
				if(commentFlag.getValue() == 1){
					commentAble = true;
				}else{
					postEdit.setFocusable(false);
					postEdit.setHint("仅朋友才可以评论");
				}
				
				// An empty table only reveals the no-comments text; dataList and the comment count
				// label are left untouched.
				if(count > 0) {
					ArrayList<CommentBean> list = parseCommentData(arys);
					reviewTxt.setText(list.size() + "");
					secret.setCommentNum(list.size());
					// After a posted comment, only rows at or beyond the current list size are
					// treated as new. Example: with 3 rows shown and 4 returned, only row index 3
					// is appended; with 4 or fewer returned, nothing is added.
					if(refresh) {
						int newSize = list.size();
						int oldSize = dataList.size();
						if(newSize > oldSize){
							for(int i=oldSize;i < newSize;i++){
								dataList.add(list.get(i));
							}
						}
						list.clear();
					} else {
						// On a normal load the whole list is inserted at the front. On the first
						// load dataList is empty, so this simply fills it.
						dataList.addAll(0, list);
					}
					adapter.notifyDataSetChanged();
				} else {
					noCommentTxt.setVisibility(View.VISIBLE);
				}
				
			} else if(code == -1) {
				showTipsMsg("帖子已经不存在啦...");
			} else {
				if(isFirst) {
					isFirst = false;
					getComments();
					// refresh is kept for the retried reply.
					return;
				} else {
					showTipsMsg("发生错误啦,退出后再进来试试呗>" + code);
				}
			}
			
			// Cleared after every reply but the silent retry, and in onError, so only the reload
			// right after a posted comment takes the append path.
			refresh = false;
		}
		
		@Override
		public void onError(String result) {
			hideLoadingbar();
			refresh = false;
		}
	};
	
	/**
	 * The like count and icon were already changed in onClick before the request went out. On
	 * success the flag is stored in the bean and in the database, keyed by the feed id echoed in
	 * the reply. On failure only a toast appears and the optimistic display stays.
	 */
	private OnResponseListener zanRespListener = new OnResponseListener() {
		
		@Override
		public void onSuccess(Packet packet) {
			IntType resultCode = IntType.create();
			UlongType feedId = UlongType.create();
			UlongType commentFeedId = UlongType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode,feedId,commentFeedId});
			int code = resultCode.getValue();
			if(code == 0) {
				secret.setZanFlag(1);
				secret.setZan(true);
				SecretDbUtil.updateZanFlag(1, feedId.getValue());//feedid
			} else {
				showTipsMsg("点赞失败啦,再试试呗>" + code);
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
/**
 * Comment likes keep no local state here; this listener only shows a toast when the result code is
 * non-zero.
 */
private OnResponseListener zanCommentRespListener = new OnResponseListener() {
		
		@Override
		public void onSuccess(Packet packet) {
			IntType resultCode = IntType.create();
			UlongType feedId = UlongType.create();
			UlongType commentFeedId = UlongType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode,feedId,commentFeedId});
			int code = resultCode.getValue();
			if(code != 0) {
				showTipsMsg("为评论点赞失败啦,再试试呗>" + code);
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
/**
 * Like the comment-like listener, it only reports a failed cancel and changes nothing locally.
 */
private OnResponseListener zanCommentCancelRespListener = new OnResponseListener() {
		
		@Override
		public void onSuccess(Packet packet) {
			IntType resultCode = IntType.create();
			UlongType feedId = UlongType.create();
			UlongType commentFeedId = UlongType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode,feedId,commentFeedId});
			int code = resultCode.getValue();
			if(code != 0) {
				showTipsMsg("取消评论点赞失败啦,再试试呗>" + code);
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
	
	/**
	 * Mirror of zanRespListener. On success it clears the like flag in the bean and in the
	 * database for the echoed feed id, and on failure it keeps the optimistic display.
	 */
	private OnResponseListener zanCancelRespListener = new OnResponseListener() {
		
		@Override
		public void onSuccess(Packet packet) {
			hideLoadingbar();
			IntType resultCode = IntType.create();
			UlongType feedId = UlongType.create();
			UlongType commentFeedId = UlongType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode,feedId,commentFeedId});
			int code = resultCode.getValue();
			if(code == 0) {
				secret.setZanFlag(0);
				secret.setZan(false);
				SecretDbUtil.updateZanFlag(0, feedId.getValue());
			} else {
				showTipsMsg("取消点赞失败啦,再试试呗>" + code);
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FadingActionBarHelper helper = new FadingActionBarHelper()
				.actionBarBackground(R.drawable.bg_titlebar2)
				.headerLayout(R.layout.secret_header)
				.contentLayout(R.layout.activity_secret_details);
		setContentView(helper.createView(this));
		helper.initActionBar(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initData();
		initView();
		getComments();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		} else {
			Intent data = new Intent();
			data.putExtra("bean", secret);
			setResult(14, data);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.display_options_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.simple_item) {
			showShareDialog();
		} else if(id == android.R.id.home){
            onBackPressed();
        }
		return true;
	}

	/**
	 * Builds a fresh dialog from invite_layout on each call, sets its title and wires every share
	 * icon to shareOnClickListener.
	 */
	public void showShareDialog() {
		myDialog = new LekuDialog(this, true);
		myDialog.setContentView(R.layout.invite_layout);
		myDialog.findViewById(R.id.del_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.weixin_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.circle_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.weibo_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.sms_img).setOnClickListener(
				shareOnClickListener);
		TextView txt = (TextView) myDialog.findViewById(R.id.title_txt);
		txt.setText(R.string.share);
		myDialog.findViewById(R.id.del_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.weixin_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.circle_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.weibo_img).setOnClickListener(
				shareOnClickListener);
		myDialog.findViewById(R.id.sms_img).setOnClickListener(
				shareOnClickListener);
		myDialog.show();
	}

	/**
	 * 发短信
	 * 
	 * @param phoneNum
	 */
	public void sendSms(String phoneNum) {
		Uri smsToUri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		String content = secret.getContent();
		intent.putExtra("sms_body", content + " @[闺秘],猛戳下载http://");
		startActivity(intent);
	}
	
	/**
	 * 微信分享至好友
	 */
	public void shareToWeiXinFriends(){
		ShareWeiXinUtils weixin = new ShareWeiXinUtils(this);
		String content = secret.getContent();
		weixin.sendTextWeXin(content + " @[闺秘],猛戳下载http://");
	}
	
	/**
	 * 分享至朋友圈
	 */
	public void shareToWeiXinCircle(){
		ShareWeiXinUtils weixin = new ShareWeiXinUtils(this);
		String title = "[闺秘] " + secret.getContent();
		String content = secret.getContent() + " @[闺秘],猛戳下载http://";
		String url = "http://203.0.113.30:12015/message/detail?from=wx&id=" + secret.getId();
		String viaUrl = url;
		
		Bitmap bmp = null;
		// A bitmap is attached only when the post has its own image. It is read from the drawable
		// the NetworkImageView currently holds; posts with a preset background share without an
		// image, because that background is not the view's drawable.
		if(secret.isHaveSectetBg()){
			NetworkImageView secretImg = (NetworkImageView) findViewById(R.id.secret_img);
			bmp = ((BitmapDrawable) secretImg.getDrawable()).getBitmap();
		}
		weixin.shareWeiXinFreind(title, content, url, viaUrl,bmp);
	}
	
	
	/**
	 * 
	 * 分享至微博
	 */
	public void shareToWeibo() {
		
		Bitmap bmp = null;
		String content = secret.getContent() + " @[闺秘],猛戳下载" + "http://www.download.example"; 
		if(secret.isHaveSectetBg()){
			NetworkImageView secretImg = (NetworkImageView) findViewById(R.id.secret_img);
			bmp = ((BitmapDrawable) secretImg.getDrawable()).getBitmap();
		}
		if (WeiboShareUtil.isTokenValid(SecretDetailsActivity.this)) {
			WeiboShareUtil.sendTextAndImgMsg(this, content, bmp, mListener);
		} else {
			Intent intent = new Intent(this, WeiboAuthActivity.class);
			startActivityForResult(intent, 1314);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == 1413 && data != null) {
			shareToWeibo();
			LogUtil.printOutInfo("用户授权, 开始进行微博分享");
		}
	}
	
	private void initData(){
		// The bean may be absent from the intent, and then secret is null. initView and
		// getComments both check for this and do nothing.
		secret = (SecretBean) getIntent().getSerializableExtra("bean");
	}
	
	private void initView(){
		
		if(secret != null){
			NetworkImageView secretImg = (NetworkImageView) findViewById(R.id.secret_img);
			// A post with its own image loads it by URL through the shared image loader, with
			// bg_secret_8 as both placeholder and error image. Other posts get one of the twelve
			// preset backgrounds chosen by index.
			if(secret.isHaveSectetBg()){
				String url = secret.getImgUrl();
				secretImg.setDefaultImageResId(R.drawable.bg_secret_8);
				secretImg.setErrorImageResId(R.drawable.bg_secret_8);
				secretImg.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
			}else{
				int resid = getResid(secret.getImgIdx());
				secretImg.setBackgroundResource(resid);
			}
			
			TextView secretTxt = (TextView) findViewById(R.id.secret_txt);
			secretTxt.setText(secret.getContent());
			
			// The header is added before setAdapter, which ListView requires on older platform
			// versions.
			headerView = LayoutInflater.from(this).inflate(R.layout.item_header, null);
			listview = (ListView) findViewById(android.R.id.list);
			listview.addHeaderView(headerView);
			
			TextView fromTxt = (TextView) findViewById(R.id.from_txt);//distance
			fromTxt.setText(secret.getFromArea());
			
			ImageView menuImg = (ImageView) findViewById(R.id.menu_img);//menu
			menuImg.setOnClickListener(this);
			
			ImageView reviewImg = (ImageView) findViewById(R.id.review_img);//comment
			if(secret.isComment()){
				reviewImg.setImageResource(R.drawable.icon_comment_foucs);
			}
			TextView reviewTxt = (TextView) findViewById(R.id.review_txt);//comment
			reviewTxt.setText(secret.getCommentNum() + "");
			
			ImageView likeImg = (ImageView) findViewById(R.id.like_img);//zan
			if(secret.isZan()){
				likeImg.setImageResource(R.drawable.icon_like_foucs);
			}
			likeImg.setOnClickListener(this);
			
			TextView likeTxt = (TextView) findViewById(R.id.like_txt);//zan
			likeTxt.setText(secret.getZanNum() + "");
			
			addFaceToolView = findViewById(R.id.add_tool);
			postEdit = (EditText) findViewById(R.id.post_edit);//comment
			// Touching the edit field closes the emoji panel. Returning false lets the touch still
			// reach the EditText, so it gains focus and can raise the keyboard.
			postEdit.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isVisbilityFace = false;
					addFaceToolView.setVisibility(View.GONE);
					return false;
				}
			});
			mFaceBtn = (ImageButton) findViewById(R.id.btn_to_face);
			mFaceBtn.setOnClickListener(faceClick);
			postTxt = (TextView) findViewById(R.id.post_txt);//post
			postTxt.setOnClickListener(this);
			
			// The adapter gets dataList itself, so every later change to that list shows in the
			// list view.
			adapter = new CommentAdapter(this, dataList);
			adapter.setOnItemZanListener(this);
			listview.setAdapter(adapter);
			
			noCommentTxt = (TextView) findViewById(R.id.no_comment_txt);
		}
	}
	
	/**
	 * An index outside 0 to 11 falls back to 0. Example: 5 gives bg_secret_6, and 12 or -1 gives
	 * bg_secret_1.
	 */
	private int getResid(int idx){
		if(idx < 0 || idx > 11){
			idx = 0;
		}
		return secret_bgs[idx];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_edit:
			if(!commentAble){
				postEdit.setHint("仅朋友才可以评论");
			}
			break;
		case R.id.post_txt:
			// The emoji spans in the edit text are converted back to text form before sending. An
			// empty result sends nothing, but the analytics event below is still logged.
			String comment = ParseEmojiMsgUtil.convertToMsg(postEdit.getText(), this);
			hexStringToBytes(comment);
			if(!TextUtils.isEmpty(comment)){
				hideSoftKeyboard(postEdit);
				if (isVisbilityFace) {
					isVisbilityFace = false;
					addFaceToolView.setVisibility(View.GONE);
				}
				doZanOrComment(TYEP_OPER_COMMENT, 0, comment);
			}
			MobclickAgent.onEvent(mContext, "comment_send");
			break;
		// The like is applied locally first, with the count and icon changed before the request is
		// sent, and only when the bean reports isCanZan. A second tap on a liked post cancels it
		// the same way.
		case R.id.like_img://点赞
			if(secret != null){
				if(!secret.isZan()){
					if(secret.isCanZan()){
						secret.doZan();
						TextView likeTxt = (TextView) findViewById(R.id.like_txt);
						likeTxt.setText(secret.getZanNum() + "");
						ImageView likeImg = (ImageView) findViewById(R.id.like_img);
						likeImg.setImageResource(R.drawable.icon_like_foucs);
						doZanOrComment(TYEP_OPER_ZAN, 0, "");
						MobclickAgent.onEvent(mContext, "some_praise");
					}
				}else{
					if(secret.isCanZan() && secret.isZan()){
						secret.cancelZan();
						TextView likeTxt = (TextView) findViewById(R.id.like_txt);
						likeTxt.setText(secret.getZanNum() + "");
						ImageView likeImg = (ImageView) findViewById(R.id.like_img);
						likeImg.setImageResource(R.drawable.icon_like_def);
						doZanOrComment(TYEP_OPER_ZAN_CANCEL, 0, "");
					}
				}
			}
			
			break;
		// The menu list depends on the collect flag: menu_secret when not collected, otherwise
		// menu_secret2. onItemSelect receives the chosen index.
		case R.id.menu_img://显示菜单
			String[] titles = null;
			if(secret.getCollect() == 0){
				titles = getResources().getStringArray(R.array.menu_secret);
			}else{
				titles = getResources().getStringArray(R.array.menu_secret2);
			}
			PopupWindowHelper.showPopupWindow(this, v, titles, this);
			break;
		default:
			break;
		}
	}
	
	/** 
     * 将16进制字符串转换为字节数组
     */  
    public static byte[] hexStringToBytes(String hexString) {  
        byte[] d;  
        if (hexString == null || hexString.equals("")) {  
            d = null;  
        } else {  
        	String s = hexString.toUpperCase();
            int length = s.length() / 2;  
            char[] hexChars = s.toCharArray();  
            d = new byte[length];  
            for (int i = 0; i < length; i++) {  
                int pos = i * 2;  
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));  
            }  
        }  
        return d;  
    }  
  
    /**
     * Returns the character's index in the upper-case hex digit string, or -1 if it is not there,
     * which is why the caller upper-cases first. As a low nibble, -1 sets every bit and gives byte
     * -1.
     */
    private static byte charToByte(char c) {  
        return (byte) "0123456789ABCDEF".indexOf(c);  
    }  
	
	
	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Null or empty messages are skipped, so an error callback with an empty result shows nothing.
	 */
	public void showTipsMsg(String msg) {
		if(!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showTipsMsg(int msgResId) {
		Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Creates the bar on first use, then updates its text and shows it; hideLoadingbar cancels the
	 * same instance.
	 */
	public void showLoadingBar(String msg) {
		if(loadingBar == null) {
			loadingBar = new LoadingBar(this, true);
		}
		loadingBar.setText(msg);
		loadingBar.show();
	}
	
	public void hideLoadingbar() {
		if(loadingBar != null) {
			loadingBar.cancel();
		}
	}
	
	/**
	 * 获取评论列表
	 */
	public void getComments() {
		if(secret == null) return;
		showLoadingBar("加载中...");
		LongType id = LongType.valueOf(getUserId_2());
		StringType token = StringType.valueOf(getUserKey());
		UlongType feedId = UlongType.valueOf(secret.getId());
		
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_GET_COMMENT_ID);
		request.addRequestParams(id,token,feedId);
		ProtocolRequestMgr.sendRequest(request, respListener);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList<CommentBean> parseCommentData(ArrayType<BaseType<?>> arys){
		 ArrayList<CommentBean> list = new ArrayList<CommentBean>();
		 int size = arys.size();
		 arys.column();
		 for (int i = 0; i < size; i++) {
			 CommentBean bean = new CommentBean();
			 bean.setParentId(arys.getCell(i, 0, UlongType.class).getValue());
			 bean.setId(arys.getCell(i, 1, UlongType.class).getValue());
			 bean.setContent(arys.getCell(i, 2, StringType.class).getValue());
			 bean.setFloor(arys.getCell(i, 3, UintType.class).getValue());
			 bean.setAvatarIndex(arys.getCell(i, 4, UintType.class).getValue());
			 bean.setZanNum(arys.getCell(i, 5, UintType.class).getValue());
			 bean.setZanFlag(arys.getCell(i, 6, IntType.class).getValue());
			 bean.setPostTime(arys.getCell(i, 7, DateType.class).getTime());
			 list.add(bean);
		 }
		 return list;
	 }
	
	/**
	 * 点赞或评论
	 * 
	 * @param type
	 * @param commentId
	 * @param content
	 */
	public void doZanOrComment(int type,long commentId,String content){
		if(secret == null) return;
		LongType id = LongType.valueOf(getUserId_2());
		StringType token = StringType.valueOf(getUserKey());
		UlongType feedId = UlongType.valueOf(secret.getId());
		UlongType commentFeedId = UlongType.valueOf(commentId);
		UintType operation = UintType.valueOf(type);
		StringType comment = StringType.valueOf(content);
		ProtocolRequest request = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_OPERATE_SECTET_ID);
		request.addRequestParams(id,token,feedId,commentFeedId,operation,comment);
		if(type == TYEP_OPER_COMMENT) {
			ProtocolRequestMgr.sendRequest(request, SecretDetailsActivity.this);
		}else if(type == TYEP_OPER_ZAN){
			MobclickAgent.onEvent(mContext, "some_praise");
			ProtocolRequestMgr.sendRequest(request, zanRespListener);
		}else if(type == TYEP_OPER_ZAN_CANCEL){
			MobclickAgent.onEvent(mContext, "cancel_praise");
			ProtocolRequestMgr.sendRequest(request, zanCancelRespListener);
		}else if(type == TYEP_OPER_ZAN_COMMENT){
			ProtocolRequestMgr.sendRequest(request, zanCommentRespListener);
		}else if(type == TYEP_OPER_ZAN_COMMENT_CANCEL){
			ProtocolRequestMgr.sendRequest(request, zanCommentCancelRespListener);
		}
	}
	
	/**
	 * Returns -1 when no user id is stored.
	 */
	public long getUserId_2() {
		long id = SharedPreferencesUtil.getLongVal("user_id", -1L);
		return id;
	}
	
	/**
	 * 获取user_key
	 * @return
	 */
	public String getUserKey(){
		String token = SharedPreferencesUtil.getStringVal("session_key", "");
		return token;
	}
	
	@Override
	public void onItemSelect(int index) {
		LogUtil.printOutInfo("select at >>> "+index);
		ProtocolRequest request = null;
		if(index == 0){
			if(secret.getCollect() == 0){
				request = ProtocolRequestBuilder.getCollectRequest(secret.getId(),false);
			}else{
				request = ProtocolRequestBuilder.getCollectRequest(secret.getId(),true);
			}
			ProtocolRequestMgr.sendRequest(request,collectRespListener);
		}else if(index == 1){
			//举报
			showReportDialog();
		}else{
			//加入黑名单
			request = ProtocolRequestBuilder.getBlacklistRequest(secret.getId());
			ProtocolRequestMgr.sendRequest(request,blacklistRespListener);
		}
	}
	
	/**
	 * Replaced by each showReportDialog call; reportListener dismisses it after any click.
	 */
	private LekuDialog reporDialog;
	
	/**
	 * Wires all six reason options and the close icon to reportListener, then pins the dialog to
	 * the top-left corner at the full display width.
	 */
	private void showReportDialog() {
		reporDialog = new LekuDialog(this, true);
		reporDialog.setContentView(R.layout.report_layout);
		reporDialog.findViewById(R.id.del_img).setOnClickListener(reportListener);
		TextView txt = (TextView) reporDialog.findViewById(R.id.attack_txt);
		txt.setOnClickListener(reportListener);
		TextView txt1 = (TextView) reporDialog.findViewById(R.id.male_txt);
		txt1.setOnClickListener(reportListener);
		TextView txt2 = (TextView) reporDialog.findViewById(R.id.illegal_txt);
		txt2.setOnClickListener(reportListener);
		TextView txt3 = (TextView) reporDialog.findViewById(R.id.ads_txt);
		txt3.setOnClickListener(reportListener);
		TextView txt4 = (TextView) reporDialog.findViewById(R.id.rumor_txt);
		txt4.setOnClickListener(reportListener);
		TextView txt5 = (TextView) reporDialog.findViewById(R.id.other_txt);
		txt5.setOnClickListener(reportListener);
		
		Window dialogWindow = reporDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕
		lp.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(lp);
		reporDialog.show();
	}
	
	/**
	 * Maps each option to reason index 0 to 5, which report uses to look up menu_report. The
	 * dialog closes after every click, and the close icon sends nothing.
	 */
	private OnClickListener reportListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attack_txt:
				report(0);
				break;
			case R.id.male_txt:
				report(1);
				break;
			case R.id.illegal_txt:
				report(2);
				break;
			case R.id.ads_txt:
				report(3);
				break;
			case R.id.rumor_txt:
				report(4);
				break;
			case R.id.other_txt:
				report(5);
				break;

			default:
				break;
			}

			reporDialog.dismiss();
		}
	};
	
	/**
	 * reasonId must be a valid index into menu_report; that entry is sent as the description
	 * together with the id and the post id.
	 */
	public void report(int reasonId){
		String[] reasons = getResources().getStringArray(R.array.menu_report);
		String desc = reasons[reasonId];
		ProtocolRequest request = ProtocolRequestBuilder.getReportRequest(secret.getId(), reasonId, desc);
		ProtocolRequestMgr.sendRequest(request,reportRespListener);
	}
	
	private OnResponseListener reportRespListener = new OnResponseListener() {
		@Override
		public void onSuccess(Packet packet) {
			IntType resultCode = IntType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode});
			int code = resultCode.getValue();
			if(code == 0) {
				showTipsMsg("举报成功");
			} else {
				showTipsMsg("举报失败啦,再试试呗>" + code);
			}
		}
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
	/**
	 * Handles both the silent collect after a comment and the collect or cancel chosen from the
	 * menu.
	 */
	private OnResponseListener collectRespListener = new OnResponseListener() {
		@Override
		public void onSuccess(Packet packet) {
			// This is the silent collect that follows a posted comment. It is consumed once, shows
			// no message, and stores the collect flag when the result code is 0.
			if(isCommentCollect){//is commment
				isCommentCollect = false;
				IntType resultCode = IntType.create();
				packet.parseAttributeTo(new BaseType[]{resultCode});
				if(resultCode.getValue() == 0) {
					secret.setCollect(1);
					SecretDbUtil.updateCollectFlag(1, secret.getId());
				}
			}else{
				IntType resultCode = IntType.create();
				packet.parseAttributeTo(new BaseType[]{resultCode});
				
				int code = resultCode.getValue();
				// The flag is read when the reply arrives and flipped on success. Example: with
				// flag 0 and code 0, a toast appears and 1 is stored in the bean and the database.
				int collectFlag = secret.getCollect();
				if(code == 0) {
					if(collectFlag == 0){
						showTipsMsg("收藏成功");
						//收藏
						secret.setCollect(1);
						SecretDbUtil.updateCollectFlag(1, secret.getId());
					}else{
						showTipsMsg("成功取消收藏");
						//取消收藏
						secret.setCollect(0);
						SecretDbUtil.updateCollectFlag(0, secret.getId());
					}
				} else {
					if(collectFlag == 0){
						showTipsMsg("收藏失败啦,再试试呗>" + code);
					}else{
						showTipsMsg("取消收藏失败啦,再试试呗>" + code);
					}
				}
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
	/**
	 * On success the post is deleted from the local database, and the activity finishes with
	 * result code 15 and the bean.
	 */
	private OnResponseListener blacklistRespListener = new OnResponseListener() {
		@Override
		public void onSuccess(Packet packet) {
			IntType resultCode = IntType.create();
			packet.parseAttributeTo(new BaseType[]{resultCode});
			
			int code = resultCode.getValue();
			if(code == 0) {
				showTipsMsg("移除成功");
				
				//本地删除
				SecretDbUtil.deleteSecret(secret.getId());
				Intent data = new Intent();
				data.putExtra("bean", secret);
				setResult(15, data);
				finish();
			} else {
				showTipsMsg("移除失败啦,再试试呗>" + code);
			}
		}
		
		@Override
		public void onError(String result) {
			showTipsMsg(result);
		}
	};
	
	/**
	 * Set just before the silent collect that follows a posted comment. Only a success reply to
	 * collectRespListener clears it; its onError leaves it set.
	 */
	private boolean isCommentCollect = false;
	/**
	 * Set after a posted comment so that the next comments reply appends only new rows instead of
	 * inserting the whole list.
	 */
	private boolean refresh = false;
	
	@Override
	public void onSuccess(Packet packet) {
		hideLoadingbar();
		IntType resultCode = IntType.create();
		UlongType feedId = UlongType.create();
		UlongType commentFeedId = UlongType.create();
		packet.parseAttributeTo(new BaseType[]{resultCode,feedId,commentFeedId});
		int code = resultCode.getValue();
		if(code == 0) {
			showTipsMsg("评论成功");
			noCommentTxt.setVisibility(View.GONE);
			// Must be set before getComments below, because respListener reads it when the reload
			// arrives.
			refresh = true;
			postEdit.setText("");
			secret.setComment(true);
			ImageView reviewImg = (ImageView) findViewById(R.id.review_img);
			reviewImg.setImageResource(R.drawable.icon_comment_foucs);
			SecretDbUtil.updateCommentFlag(1, secret.getId());
			//收藏贴子
			isCommentCollect = true;
			// Forcing the flag to 0 makes onItemSelect send the collect request, not the cancel,
			// even for a post already collected. collectRespListener then stores 1.
			secret.setCollect(0);
			onItemSelect(0);
			getComments();
		} else {
			showTipsMsg("发生错误啦,再试试呗>" + code);
		}
	}
	
	@Override
	public void onError(String result) {
		hideLoadingbar();
		showTipsMsg(result);
	}

	@Override
	public void onItemZan(int position) {
		CommentBean bean = dataList.get(position);
		if(bean.isZan()){
			doZanOrComment(TYEP_OPER_ZAN_COMMENT, bean.getId(), "");
		}else{
			doZanOrComment(TYEP_OPER_ZAN_COMMENT_CANCEL, bean.getId(), "");
		}
	}
	
}
