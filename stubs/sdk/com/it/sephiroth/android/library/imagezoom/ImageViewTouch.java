/* Stand-in for the app author's copy of sephiroth's ImageViewTouch: single-tap and double-tap listeners, double tap zooms ×2 and back. */
package com.it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageViewTouch extends ImageViewTouchBase {
	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	public interface OnImageViewTouchDoubleTapListener {
		void onDoubleTap();
	}

	private GestureDetector gestureDetector;
	private OnImageViewTouchSingleTapListener singleTapListener;
	private OnImageViewTouchDoubleTapListener doubleTapListener;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom == 1f) {
					zoom = 2f;
					zoomX = e.getX() - getPaddingLeft();
					zoomY = e.getY() - getPaddingTop();
				} else {
					zoom = 1f;
				}
				updateMatrix();
				if (doubleTapListener != null) {
					doubleTapListener.onDoubleTap();
				}
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		singleTapListener = listener;
	}

	public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the tap detector gets events, so unlike sephiroth's ImageViewTouch there is no
		// pinch zoom, drag or fling here.
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
