/*
 * Renders each SecretBean the user has notifications for as a card with its text, a background
 * image and comment/like markers. The background is either a remote image loaded through Volley's
 * NetworkImageView with the shared ImageCacheManager loader, or a local drawable picked from
 * secret_bgs by the bean's image index. For every row, getView also runs two SQLite queries on
 * NotificationBean records for this secret and the current user id, one for comments and one for
 * likes. Any nonzero count switches that icon to its focused form and hides the mask view.
 */
package com.evrovex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.bean.NotificationBean;
import com.evrovex.bean.SecretBean;
import com.evrovex.cache.ImageCacheManager;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.BaseActivity;

import java.util.List;

/**
 * 推送消息适配器
 * 
 */
public class PushMsgAdapter extends LekuBaseAdapter<SecretBean> {
	
	private Context context;
	
    /**
     * Twelve local backgrounds addressed by index 0 to 11 through getResid; a fixed entry also
     * serves as the placeholder while a remote image loads.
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

	public PushMsgAdapter(Context context) {
		super(context);
		this.context=context;
	}
	
	public PushMsgAdapter(Context context, List<SecretBean> dataList) {
		super(context, dataList);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// Child views are looked up only when a row is inflated; recycled rows reuse the
		// ViewHolder kept in the view's tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_push_msg, null);
			viewHolder.contentTxt = (TextView) convertView.findViewById(R.id.secret_txt);
			viewHolder.secretImg = (NetworkImageView) convertView.findViewById(R.id.secret_img);
			viewHolder.commentImg = (ImageView) convertView.findViewById(R.id.comment_block);
			viewHolder.likeImg = (ImageView) convertView.findViewById(R.id.like_block);
			viewHolder.maskImg = (ImageView) convertView.findViewById(R.id.mask_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SecretBean secret = dataList.get(position);
		viewHolder.contentTxt.setText(secret.getContent());
		
		if(secret.isHaveSectetBg()){
			//获取秘密背景图
			String url = secret.getImgUrl();
			// The default image shows until the download finishes or if it fails; the transparent
			// background clears any drawable left on a recycled row that used a local background.
			viewHolder.secretImg.setDefaultImageResId(secret_bgs[7]);
			viewHolder.secretImg.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.secretImg.setBackgroundColor(Color.TRANSPARENT);
		}else{
			//生成默认背景图
			int resid = getResid(secret.getImgIdx());
			viewHolder.secretImg.setDefaultImageResId(resid);
			// A null URL makes NetworkImageView drop any request left from the row's previous use,
			// so only the local drawable shows; the same drawable is also set as the background.
			viewHolder.secretImg.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.secretImg.setBackgroundResource(resid);
		}
		
        /*是否有未读消息，有则隐藏遮罩*/
        boolean hasNews=false;
        
		/*获取当前用户的新评论数*/
    	String where = "srcFeed="+secret.getId()+" and accountId="+BaseActivity.getUserId_2()+" and isComment=1";
        // The where clause combines the secret id, the current user id and isComment=1; the count
        // comes from queryUnreadMessage on the table named after NotificationBean's simple class
        // name, keyed by srcFeed.
        int count = SQLiteUtils.getInstance(context).queryUnreadMessage(where, NotificationBean.class.getSimpleName(), "srcFeed");
        if(count>0){
        	viewHolder.commentImg.setImageResource(R.drawable.icon_comment_foucs);
        	hasNews=true;
        }else{
        	viewHolder.commentImg.setImageResource(R.drawable.remind_comment);
        }
        
        /*获取当前用户的未读赞数*/
        where = "srcFeed="+secret.getId()+" and accountId="+BaseActivity.getUserId_2()+" and isZan=1";
        // The same query with isZan=1 instead of isComment=1; hasNews stays true if either query
        // found something.
        count = SQLiteUtils.getInstance(context).queryUnreadMessage(where, NotificationBean.class.getSimpleName(), "srcFeed");
        if(count>0){
        	viewHolder.likeImg.setImageResource(R.drawable.icon_like_foucs);
            hasNews=true;
        }else{
        	viewHolder.likeImg.setImageResource(R.drawable.remind_like);
        }
        
        // The mask is hidden when there is any unread comment or like and shown otherwise;
        // INVISIBLE keeps its space in the layout.
        if(hasNews){//有未读消息
        	viewHolder.maskImg.setVisibility(View.INVISIBLE);
        }else{
        	viewHolder.maskImg.setVisibility(View.VISIBLE);
        }
		
		return convertView;
	}
	
	
    
    /**
     * 根据索引取出drawable资源id
     * 
     * @param idx
     * @return 
     */
    private int getResid(int idx){
    	
    	// Out-of-range indices fall back to 0: e.g. 12 or -1 return bg_secret_1, while 5 returns
    	// bg_secret_6.
    	if(idx<0||idx>11){
    		idx=0;
    	}
    	
        return secret_bgs[idx];
    }
	
	/**
	 * 内部类，缓存用
	 */
	static class ViewHolder{
		NetworkImageView secretImg;
		TextView contentTxt;
		ImageView commentImg,likeImg,maskImg;
	}
	
	
}
