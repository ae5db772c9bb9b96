/*
 * Builds a single row of face keys plus a delete key inside the given tool view and turns clicks
 * into listener calls. Each key's tag holds its face index or DELETE. onClick reads the tag back
 * to pick the face name, which it passes on already rendered as an image span.
 */
package com.evrovex.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovex.secret.R;

/**
 * 表情面板：在 addToolView 中排出全部表情和删除键，通过 OnFaceOprateListener 回报选择
 */
public class SelectFaceHelper implements View.OnClickListener {

	public interface OnFaceOprateListener {
		/** 选中表情，参数为显示成图片的 "[名称]" */
		public void onFaceSelected(SpannableString spanEmojiStr);

		/** 点击删除键 */
		public void onFaceDeleted();
	}

	/** 删除键的 tag */
	private static final int DELETE = -1;

	private Context context;
	private OnFaceOprateListener mListener;

	public SelectFaceHelper(Context context, View addToolView) {
		this.context = context;
		LinearLayout row = new LinearLayout(context);
		// The row height is 40 dp in pixels, for example 80 px at density 2.0.
		int height = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < EmojiParser.FACE_NAMES.length; i++) {
			addKey(row, height, i, EmojiParser.FACE_RES[i], EmojiParser.FACE_NAMES[i]);
		}
		// The delete key comes after all faces; addToolView must be a ViewGroup, since it is cast
		// to one when the row is added.
		addKey(row, height, DELETE, R.drawable.emoji_del, "删除");
		((ViewGroup) addToolView).addView(row, ViewGroup.LayoutParams.MATCH_PARENT, height);
	}

	private void addKey(LinearLayout row, int height, int tag, int resId, String desc) {
		ImageView key = new ImageView(context);
		key.setImageResource(resId);
		key.setContentDescription(desc);
		key.setTag(tag);
		key.setOnClickListener(this);
		// Width 0 with weight 1 gives every key an equal share of the row: nine keys for eight
		// faces plus delete.
		row.addView(key, new LinearLayout.LayoutParams(0, height, 1));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks are ignored.
		if (mListener == null) {
			return;
		}
		// The tag was stored as a boxed int, so unboxing gives back the face index or DELETE; -1
		// cannot clash with the indices 0 to 7.
		int idx = (Integer) v.getTag();
		if (idx == DELETE) {
			mListener.onFaceDeleted();
		} else {
			mListener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(context, EmojiParser.FACE_NAMES[idx]));
		}
	}
}
