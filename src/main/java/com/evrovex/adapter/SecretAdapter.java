/*
 * Drives a feed list holding three kinds of rows, chosen by each SecretBean's type: ordinary
 * secrets, system rows with post/refresh/invite buttons, and invite rows with a progress counter.
 * Each kind has its own layout and holder class. Declaring three view types keeps the list from
 * handing getView a recycled view of another kind. Buttons carry their row position as a tag, and
 * three click listeners read it back, change the bean where needed and report to an
 * OnOperateListener with a numeric operation code. The refresh button sets the bean's animation
 * flag and calls refresh; getView then spins the icon, and animListener clears the flag when the
 * rotation ends.
 */
package com.evrovex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.bean.SecretBean;
import com.evrovex.cache.ImageCacheManager;
import com.evrovex.log.LogUtil;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.PostSecretActivity;
import com.evrovex.view.RoundProgressBar;

import java.util.List;

/**
 * 秘密列表适配器
 * 
 */
public class SecretAdapter extends LekuBaseAdapter<SecretBean> {
	
	/**
	 * Receives the operation codes 1 to 6 listed on OnOperateListener; while it is null, like
	 * clicks still change the bean locally but nothing is reported.
	 */
	private OnOperateListener onOperateListener;
	
	/*列表项类型*/
	private static final int TYPE_ITEM_SECRET=0;
	private static final int TYPE_ITEM_SYSTEM=1;
	private static final int TYPE_ITEM_INVITE=2;
	/*类型总数 0-2*/
	private static final int TYPE_MAX_COUNT=TYPE_ITEM_INVITE+1;

	public SecretAdapter(Context context) {
		super(context);
	}
	
	public SecretAdapter(Context context, List<SecretBean> dataList) {
		super(context, dataList);
	}
	
    @Override
    public int getItemViewType(int position) {
    	
    	// Bean types must lie in 0 to 2, below getViewTypeCount, because the list keeps one
    	// recycle pool per type and expects types under that count; an empty list falls back to
    	// the base type.
    	if(dataList!=null&&!dataList.isEmpty()){
    		return dataList.get(position).getType();
    	}else{
    		return super.getItemViewType(position);
    	}
    }

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, which leaves only secret rows
		// clickable.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		if(type==TYPE_ITEM_SECRET){
			return true;//只有秘密可点击
		}else{
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SecretBean secretItem = dataList.get(position);
		// The type picks both the layout and the holder cast below; because view types are
		// declared, a convertView passed in here always came from a row of the same type, so the
		// getTag casts match.
		int type = getItemViewType(position);
		
		if(type==TYPE_ITEM_SECRET){//秘密
			
			SecretItemViewHolder secretHolder;
			
			if(convertView==null){
				secretHolder = new SecretItemViewHolder();
				convertView = inflater.inflate(R.layout.item_secret_one, null);
				secretHolder.parent_img_view = (View) convertView.findViewById(R.id.parent_img_view);
				secretHolder.item_progressbar = (View) convertView.findViewById(R.id.item_progressbar);
				secretHolder.secretImg = (NetworkImageView) convertView.findViewById(R.id.secret_img);
				secretHolder.contentTxt = (TextView) convertView.findViewById(R.id.secret_txt);
				secretHolder.shareImg = (ImageView) convertView.findViewById(R.id.share_btn);
				secretHolder.hotImg = (ImageView) convertView.findViewById(R.id.hot_img);
				secretHolder.fromTxt = (TextView) convertView.findViewById(R.id.from_txt);
				secretHolder.menuImg = (ImageView) convertView.findViewById(R.id.menu_img);
				secretHolder.reviewImg = (ImageView) convertView.findViewById(R.id.review_img);
				secretHolder.reviewTxt = (TextView) convertView.findViewById(R.id.review_txt);
				secretHolder.likeImg = (ImageView) convertView.findViewById(R.id.like_img);
				secretHolder.likeTxt = (TextView) convertView.findViewById(R.id.like_txt);
				convertView.setTag(secretHolder);
			}else{
				secretHolder = (SecretItemViewHolder) convertView.getTag();
			}
			
			secretHolder.contentTxt.setText(secretItem.getContent());
			secretHolder.fromTxt.setText(secretItem.getFromArea());
			secretHolder.reviewTxt.setText(secretItem.getCommentNum()+"");
			secretHolder.likeTxt.setText(secretItem.getZanNum()+"");
			
			// The icons show whether the current user has commented on or liked this secret; the
			// numbers next to them come straight from the bean's counts.
			if(secretItem.isComment()){
				secretHolder.reviewImg.setImageResource(R.drawable.icon_comment_foucs);
			}else{
				secretHolder.reviewImg.setImageResource(R.drawable.icon_comment_def);
			}
			
			if(secretItem.isZan()){
				secretHolder.likeImg.setImageResource(R.drawable.icon_like_foucs);
			}else{
				secretHolder.likeImg.setImageResource(R.drawable.icon_like_def);
			}
			
			if(secretItem.isHaveSectetBg()){
				//获取秘密背景图
				String url = secretItem.getImgUrl();
				// The placeholder shows until the remote image arrives; the transparent background
				// removes a local drawable left on a recycled row.
				secretHolder.secretImg.setDefaultImageResId(secret_bgs[7]);
				try {
					secretHolder.secretImg.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
				} catch (Exception e) {
					System.out.println(secretHolder.secretImg+"====="+url);
				}
				secretHolder.secretImg.setBackgroundColor(Color.TRANSPARENT);
			}else{
				//生成默认背景
				int resid = getResid(secretItem.getImgIdx());
				secretHolder.secretImg.setDefaultImageResId(resid);
				// An empty URL, with the local drawable as both default and background, shows the
				// built-in image instead of a stale download from the row's previous position.
				secretHolder.secretImg.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
				secretHolder.secretImg.setBackgroundResource(resid);
			}
			
			// Position tags are reset on every call because rows are recycled;
			// sectetItemOnClickListener tells the three buttons apart by view id.
			secretHolder.menuImg.setOnClickListener(sectetItemOnClickListener);
			secretHolder.menuImg.setTag(position);
			secretHolder.likeImg.setOnClickListener(sectetItemOnClickListener);
			secretHolder.likeImg.setTag(position);
			secretHolder.shareImg.setOnClickListener(sectetItemOnClickListener);
			secretHolder.shareImg.setTag(position);
			
		}else if(type==TYPE_ITEM_SYSTEM){//操作类型
			
			SystemItemViewHolder sysHolder;
			
			if(convertView==null){
				sysHolder=new SystemItemViewHolder();
				convertView = inflater.inflate(R.layout.item_secret_two, null);
				sysHolder.secretImg = (NetworkImageView) convertView.findViewById(R.id.secret_img);
				sysHolder.contentTxt = (TextView) convertView.findViewById(R.id.secret_txt);
				sysHolder.refreshImg = (ImageView) convertView.findViewById(R.id.refresh_btn);
				sysHolder.postBtn = (ImageView) convertView.findViewById(R.id.post_btn);
				sysHolder.inviteBtn = (ImageView) convertView.findViewById(R.id.invite_btn);
				convertView.setTag(sysHolder);
			}else{
				sysHolder = (SystemItemViewHolder) convertView.getTag();
			}
			
			sysHolder.contentTxt.setText(secretItem.getContent());
			
			if(secretItem.isHaveSectetBg()){
				//获取秘密背景图
				String url = secretItem.getImgUrl();
				sysHolder.secretImg.setDefaultImageResId(secret_bgs[7]);
				sysHolder.secretImg.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
				sysHolder.secretImg.setBackgroundColor(Color.TRANSPARENT);
			}else{
				//生成默认背景
				int resid = getResid(secretItem.getImgIdx());
				sysHolder.secretImg.setDefaultImageResId(resid);
				sysHolder.secretImg.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
				sysHolder.secretImg.setBackgroundResource(resid);
			}
			
			// postBtn gets no tag because its click only opens PostSecretActivity and never reads
			// a position.
			sysHolder.postBtn.setOnClickListener(sysItemOnClickListener);
			sysHolder.inviteBtn.setOnClickListener(sysItemOnClickListener);
			sysHolder.inviteBtn.setTag(position);
			
			sysHolder.refreshImg.setOnClickListener(sysItemOnClickListener);
			sysHolder.refreshImg.setTag(position);
			
			// isAnim is set by the refresh click and cleared by animListener, so every redraw
			// while it is set restarts the rotation; other rows clear any animation left on a
			// recycled refresh icon.
			if(secretItem.isAnim()){
				loadRotateAnim(sysHolder.refreshImg);
			}else{
				sysHolder.refreshImg.clearAnimation();
			}
			
		}else{//邀请
			InviteItemViewHolder inviteHolder;
			
			if(convertView==null){
				inviteHolder=new InviteItemViewHolder();
				convertView = inflater.inflate(R.layout.item_secret_three, null);
				inviteHolder.delImg = (ImageView) convertView.findViewById(R.id.del_btn);
				inviteHolder.numTxt = (TextView) convertView.findViewById(R.id.progress_txt);
				inviteHolder.inviteBtn = (ImageView) convertView.findViewById(R.id.invite_btn);
				inviteHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.loadProgressBar);
				convertView.setTag(inviteHolder);
			}else{
				inviteHolder = (InviteItemViewHolder) convertView.getTag();
			}
			
			inviteHolder.delImg.setOnClickListener(inviteItemOnClickListener);
			inviteHolder.delImg.setTag(position);
			inviteHolder.inviteBtn.setOnClickListener(inviteItemOnClickListener);
			inviteHolder.inviteBtn.setTag(position);
			// The invite row reuses the bean's like count as its progress: e.g. a count of 3 sets
			// the RoundProgressBar to 3 and shows "3".
			int num = secretItem.getZanNum();
			inviteHolder.progressBar.setProgress(num);
			inviteHolder.numTxt.setText(num+"");
			
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds the child views of item_secret_one so a recycled secret row skips the findViewById
	 * lookups.
	 */
	static class SecretItemViewHolder{
		//uiRoot
		View parent_img_view;
		//imgView
		NetworkImageView secretImg;
		//textView
		TextView contentTxt;
		//imgBtn
		ImageView shareImg;
		//imgView
		ImageView hotImg;
		//textView
		TextView fromTxt;
		//imgBtn
		ImageView menuImg;
		//imgBtn
		ImageView reviewImg;
		//textView
		TextView reviewTxt;
		//imgBtn
		ImageView likeImg;
		//textView
		TextView likeTxt;
		//progressView
		View item_progressbar;
	}
	
	/**
	 * Holds the child views of item_secret_three for recycled invite rows.
	 */
	static class InviteItemViewHolder{
		//imgBtn
		ImageView delImg;
		//textView
		TextView numTxt;
		//id: loadProgressBar
		RoundProgressBar progressBar;
		//imgBtn
		ImageView inviteBtn;
	}
	
	/**
	 * Holds the child views of item_secret_two for recycled system rows.
	 */
	static class SystemItemViewHolder{
		//imgView
		NetworkImageView secretImg;
		//textView
		TextView contentTxt;
		//imgBtn R.id.post_btn
		ImageView postBtn;
		//imgBtn R.id.refresh_btn
		ImageView refreshImg;
		//imgBtn R.id.invite_btn
		ImageView inviteBtn;
	}
	
	/**
	 * 内容item--处理点击事件
	 */
	private View.OnClickListener sectetItemOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int pos;
			SecretBean secretItem;
			
			// Codes sent: 1 for the menu button, 2 for a new like, 6 for a removed like and 3 for
			// share, each with the row position and the clicked view.
			switch (v.getId()) {
			case R.id.menu_img://举报、删除
				pos = (Integer) v.getTag();
				if(onOperateListener!=null){
					onOperateListener.onOperate(1, pos, v);
				}
				break;
			case R.id.like_img://点赞
				pos = (Integer) v.getTag();
				secretItem = dataList.get(pos);
				
				// Both branches require isCanZan, so otherwise the click does nothing; the bean is
				// changed and the list redrawn before the listener is told.
				if(secretItem.isCanZan()&&!secretItem.isZan()){//点赞
					secretItem.doZan();
					notifyDataSetChanged();
					if(onOperateListener!=null){
						onOperateListener.onOperate(2, pos, v);
					}
				}else if(secretItem.isCanZan()&&secretItem.isZan()){//取消点赞
					secretItem.cancelZan();
					notifyDataSetChanged();
					if(onOperateListener!=null){
						onOperateListener.onOperate(6, pos, v);
					}
				}
				break;
			case R.id.share_btn://分享btn
				pos = (Integer) v.getTag();
				if(onOperateListener!=null){
					onOperateListener.onOperate(3, pos, v);
				}
				break;
			}
		}
	};
	
	/**
	 * 系统item--处理点击事件
	 */
	private View.OnClickListener sysItemOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int pos;
			
			switch (v.getId()) {
			case R.id.refresh_btn://更换
				pos = (Integer) v.getTag();
				// animPos remembers this row so animListener knows which bean's flag to clear when
				// the rotation ends.
				animPos=pos;
				// The flag is set and the list redrawn first so getView starts the rotation;
				// refresh then calls refreshSelf on the bean and redraws again.
				dataList.get(pos).setAnim(true);
				notifyDataSetChanged();
				refresh(pos);
				break;
			case R.id.invite_btn://邀请
				pos = (Integer) v.getTag();
				LogUtil.printOutInfo("让朋友来回答>>>");
				if(onOperateListener!=null){
					onOperateListener.onOperate(4, pos, v);
				}
				break;
			case R.id.post_btn://发布
				// Opens PostSecretActivity directly through the adapter's context, without
				// involving onOperateListener.
				Intent i = new Intent(context, PostSecretActivity.class);
				context.startActivity(i);
				break;
			}
		}
	};
	
	/**
	 * 邀请item--处理点击事件
	 */
	private View.OnClickListener inviteItemOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int pos;
			
			switch (v.getId()) {
			// Only the invite button is handled here and is reported as code 5; the system row's
			// invite button goes through sysItemOnClickListener as code 4 instead.
			case R.id.invite_btn://邀请btn
				LogUtil.printOutInfo("邀请朋友>>>");
				pos = (Integer) v.getTag();
				if(onOperateListener!=null){
					onOperateListener.onOperate(5, pos, v);
				}
				break;
			}
		}
	};
	
	/**
	 * Background table shared by secret and system rows, indexed 0 to 11 through getResid.
	 */
	private int[] secret_bgs = {
			R.drawable.bg_secret_1,
			R.drawable.bg_secret_2,
			R.drawable.bg_secret_3,
			R.drawable.bg_secret_4,
			R.drawable.bg_secret_5,
			R.drawable.bg_secret_6,
			R.drawable.bg_secret_7,
			R.drawable.bg_secret_8,
			R.drawable.bg_secret_9,
			R.drawable.bg_secret_10,
			R.drawable.bg_secret_11,
			R.drawable.bg_secret_12};
	
	
    /**
     * 根据索引取出drawable资源id
     * 
     * @param idx
     * @return 
     */
    private int getResid(int idx){
    	
    	// Example: index 11 gives bg_secret_12, while 12 or -3 fall back to index 0, bg_secret_1.
    	if(idx<0||idx>11){
    		idx=0;
    	}
    	
        return secret_bgs[idx];
    }
    
    /**
     * 记录当前动画item的位置
     */
    private int animPos;
    
    /**
     * 刷新item
     * 
     * @param pos
     */
    public void refresh(int pos){
		// Calls refreshSelf on the bean at pos and redraws; the animation flag is left unchanged,
		// so a spin started by the refresh button goes on until animListener clears it.
		SecretBean secretItem = dataList.get(pos);
		secretItem.refreshSelf();
		notifyDataSetChanged();
	}
    
    /**
     * 加载动画
     * 
     * @param v
     */
    private void loadRotateAnim(View v){
		// The listener is attached right after the start; only its end callback does anything,
		// clearing the flag of the row at animPos.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		v.startAnimation(animation);
		animation.setAnimationListener(animListener);
	}
    
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the flag before redrawing makes the next getView call clearAnimation on
			// that row instead of starting another rotation.
			dataList.get(animPos).setAnim(false);
			notifyDataSetChanged();
		}
	};
	
	public void setOnOperateListener(OnOperateListener onOperateListener){
		this.onOperateListener = onOperateListener;
	}
	
	/**
	 * 对外部开放的接口：举报，点赞，分享，邀请，取消赞
	 */
	public interface OnOperateListener{
		/** 1-举报,2-点赞，3-分享，4-让朋友来回答，5-邀请，6-取消赞*/
		public void onOperate(int operation,int position,View v);
	}

}
