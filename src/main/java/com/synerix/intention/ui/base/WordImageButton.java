/*
 * Draws the contentDescription as centered text over the button and makes the button large enough
 * for it. Setting the image or background by resource id looks up a string named word_ plus that
 * resource's entry name. When one exists, it becomes the new description and the view redraws;
 * when none exists, the old text stays. onMeasure and onDraw read the description on every pass,
 * so a description set elsewhere is shown too.
 */
package com.synerix.intention.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 只靠图片示意的按钮：在图片上写出它的字（contentDescription）。
 * 换上的图片若有字（字符串 word_图片名），字跟着图片换，如 播放/暂停。
 */
public class WordImageButton extends ImageButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is 12sp. The stroke is 3dp, so at density 2 it is 6 px, half of it outside
		// each glyph edge.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		word(resId);
	}

	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		word(resId);
	}

	private void word(int resId) {
		// getIdentifier returns 0 when no such string exists: for a drawable named play, this
		// looks up word_play.
		int id = getResources().getIdentifier("word_" + getResources().getResourceEntryName(resId), "string",
				getContext().getPackageName());
		if (id != 0) {
			setContentDescription(getResources().getString(id));
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence word = getContentDescription();
		if (word != null) {
			// Half the stroke sticks out on each side, so the full stroke width is added to the
			// text width. The max with the image's own size means the text never shrinks the
			// button.
			int width = (int) (paint.measureText(word.toString()) + paint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
			int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(width, widthMeasureSpec)),
					Math.max(getMeasuredHeight(), resolveSize(height, heightMeasureSpec)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		// Align.CENTER at half the width centers the text horizontally. The baseline y centers it
		// vertically: with height 100, ascent -28 and descent 7 it is (100+28-7)/2 = 60.5.
		if (word != null) {
			// 黑边白字，在什么颜色上都看得清
			float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
			// The stroke pass comes first so the white fill drawn over it hides the inner half,
			// leaving a black outline.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
		}
	}
}
