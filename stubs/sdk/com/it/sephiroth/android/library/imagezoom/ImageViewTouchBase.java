/* Stand-in for the app author's copy of sephiroth's ImageViewTouchBase: fits the drawable in the view with the image matrix. */
package com.it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	public enum DisplayType {
		/** the drawable's own size, centred */
		NONE,
		/** scaled to fit the view, centred */
		FIT_TO_SCREEN,
		/** scaled down to fit if bigger than the view, centred */
		FIT_IF_BIGGER,
		/** the author's own: scaled to the view's width; from the top if taller than the view */
		FIT_WANG_NHS
	}

	public interface OnDrawableChangeListener {
		void onDrawableChanged(Drawable drawable);
	}

	private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
	private OnDrawableChangeListener drawableChangeListener;
	/** zoom over the fitted picture, about (zoomX, zoomY) in view content coordinates */
	protected float zoom = 1f;
	protected float zoomX;
	protected float zoomY;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		displayType = type;
		zoom = 1f;
		updateMatrix();
	}

	public void setOnDrawableChangedListener(OnDrawableChangeListener listener) {
		drawableChangeListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoom = 1f;
		updateMatrix();
		if (drawableChangeListener != null) {
			drawableChangeListener.onDrawableChanged(drawable);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/** Sets the image matrix from the display type and the zoom. */
	protected void updateMatrix() {
		Drawable d = getDrawable();
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float fit = Math.min(vw / dw, vh / dh);
		DisplayType type = displayType == null ? DisplayType.FIT_TO_SCREEN : displayType;
		float scale = type == DisplayType.NONE ? 1f
				: type == DisplayType.FIT_IF_BIGGER ? Math.min(1f, fit)
				: type == DisplayType.FIT_WANG_NHS ? vw / dw
				: fit;
		float top = type == DisplayType.FIT_WANG_NHS && dh * scale > vh ? 0f : (vh - dh * scale) / 2f;
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((vw - dw * scale) / 2f, top);
		m.postScale(zoom, zoom, zoomX, zoomY);
		setImageMatrix(m);
	}
}
