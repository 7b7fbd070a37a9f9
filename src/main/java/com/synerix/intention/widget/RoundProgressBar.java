/*
 * Ring progress view: setProgress clamps to 0–100 and uses postInvalidate, so any thread may call
 * it; onDraw paints a grey ring, then a coloured arc clockwise from the top.
 */
package com.synerix.intention.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：图片加载的进度
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a view 100 px wide gets a 10 px stroke and an oval inset by 10 px, and progress
		// 25 sweeps 90 degrees starting at -90, the top.
		float stroke = getWidth() / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF29A5E5);
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
	}
}
