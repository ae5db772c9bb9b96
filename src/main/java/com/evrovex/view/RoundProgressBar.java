/*
 * Draws a ring progress view: setProgress clamps the count and invalidates, and onDraw paints a
 * full background ring, then a clockwise arc from the top for the fraction progress/3.
 */
package com.evrovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：邀请卡片上已加入的好友数，满3位为一圈
 */
public class RoundProgressBar extends View {

	/** 需邀请的好友数 */
	private static final int MAX = 3;

	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getProgress() {
		return progress;
	}

	/** 超出 0~3 的值按边界处理 */
	public void setProgress(int progress) {
		// Example: 5 becomes 3 and -1 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float half = stroke / 2;
		// A stroke is centred on its path, so the oval is inset by half the stroke; a 100px square
		// gets a 10px ring inset 5px.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStrokeWidth(stroke);
		// 底环
		paint.setColor(0xffdddddd);
		canvas.drawOval(oval, paint);
		// 进度弧，从正上方顺时针
		paint.setColor(0xffdd5482);
		// Progress 2 sweeps 360·2/3 = 240 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
