/*
 * Renders each CommentBean as a comment row and lets the user toggle a like on it. getView fills a
 * recycled row through a ViewHolder with an avatar drawable looked up by index, a text color
 * chosen by ownership, a like icon chosen by like state, emoji-converted content and a
 * floor/time/author line. The like icon carries its row position as a tag. The shared
 * onClickListener reads that tag back, flips the bean's like state, redraws the list and then
 * tells the OnItemZanListener, if one was set.
 */
package com.evrovex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.bean.CommentBean;
import com.evrovex.emoji.EmojiParser;
import com.evrovex.emoji.ParseEmojiMsgUtil;
import com.evrovex.log.LogUtil;
import com.evrovex.secret.R;
import com.evrovex.utils.TimeUtil;

import java.util.List;

/**
 * 评论适配器
 * 
 */
public class CommentAdapter extends LekuBaseAdapter<CommentBean>{
	
	private Context context;
	
	/**
	 * Optional callback fired after a like toggle; it stays null until setOnItemZanListener is
	 * called, and clicks then only update the list.
	 */
	private OnItemZanListener listener;

	public CommentAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public CommentAdapter(Context context, List<CommentBean> dataList) {
		super(context, dataList);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommentBean bean = dataList.get(position);
		ViewHolder holder;
		
		// A new row is inflated only when there is nothing to recycle; its child views are looked
		// up once and kept in the ViewHolder stored as the view's tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder.avatarImg = (ImageView) convertView.findViewById(R.id.av_img);
			holder.likeImg = (ImageView) convertView.findViewById(R.id.like_img);
			holder.commentTxt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.infoTxt = (TextView) convertView.findViewById(R.id.info_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		int idx = bean.getAvatarIndex();
		int resId = getAvatarResId(idx);
		holder.avatarImg.setImageResource(resId);
		
		if(bean.isMyComment()){
			holder.commentTxt.setTextColor(0xffdd5482);//我的评论
		}else{
			holder.commentTxt.setTextColor(0xff7d7d7d);
		}
		
		holder.likeImg.setOnClickListener(onClickListener);
		// The position tag is reset on every call because a recycled row may have shown another
		// position; the click listener reads it back to find the bean.
		holder.likeImg.setTag(position);
		if(bean.isZan()){
			holder.likeImg.setImageResource(R.drawable.like_comm_foucs);
		}else{
			holder.likeImg.setImageResource(R.drawable.like_comm_def);
		}
		
		/*解析、转换表情字符串*/
		String unicode = EmojiParser.getInstance(context).parseEmoji(bean.getContent());
		// The content is first converted by EmojiParser, then turned into a SpannableString by
		// ParseEmojiMsgUtil before it is set on the text view.
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
		holder.commentTxt.setText(spannableString);
		
		String timeFmt = TimeUtil.computeHowLongAgo(context,bean.getPostTime());
		// Example: floor 3 gives "3楼." followed by the relative time, and ".作者" is appended when
		// the comment is the user's own.
		String info = bean.getFloor()+"楼."+timeFmt;
		if(bean.isMyComment()){
			info+=".作者";
		}
		
		holder.infoTxt.setText(info);
		
		return convertView;
	}
	
	/**
	 * 根据当前索引，得到头像的资源id
	 * 
	 * @return
	 */
	private int getAvatarResId(int index) {
		int resId = R.drawable.av_0;
		// Indices outside 0 to 207 keep the av_0 fallback; inside that range the drawable is
		// looked up by name, e.g. index 12 looks up av_12.
		if (index >= 0 && index <= 207) {
			String resName = "av_" + index;
			resId = context.getResources().getIdentifier(resName, "drawable",context.getPackageName());
		}

		return resId;
	}
	
	/**
	 * 内部类
	 */
	static class ViewHolder{
		ImageView avatarImg,likeImg;
		TextView commentTxt,infoTxt;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int pos = (Integer) v.getTag();
			LogUtil.printOutInfo("###>>>>>>>> "+pos);
			CommentBean bean = dataList.get(pos);
			// Beans whose isCanZan is false ignore the click entirely, with no redraw and no
			// callback.
			if(bean.isCanZan()){
				if(bean.isZan()){
					bean.cancelZan();
				}else{
					bean.doZan();
				}
				
				// The list is redrawn so getView picks the new like icon; the listener is told
				// afterwards, with the bean already changed.
				notifyDataSetChanged();
				
				if(listener != null){
					listener.onItemZan(pos);
				}
			}
		}
	};
	

	public void setOnItemZanListener(OnItemZanListener listener){
		this.listener = listener;
	}
	
	/**
	 * 点赞接口（点赞后回调）
	 */
	public interface OnItemZanListener{
		
		public void onItemZan(int position);
	}

}
