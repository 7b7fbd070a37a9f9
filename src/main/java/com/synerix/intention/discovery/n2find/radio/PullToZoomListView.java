/*
 * ListView whose header is a frame holding a full-width image and a centered 24dp progress icon.
 * onTouchEvent keeps the last finger Y; while the list is scrolled to the top, a downward drag
 * grows the header by half the finger travel, and lifting or cancelling snaps it back to its
 * resting height. Every event is still passed to ListView, so normal scrolling keeps working.
 */
package com.synerix.intention.discovery.n2find.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 头部是一张图片的列表：在顶部下拉时图片随之放大，松手后复原；图片上有加载进度图标
 */
public class PullToZoomListView extends ListView {
	private final FrameLayout headerContainer;
	private final ImageView headerView;
	private final ImageView progressView;
	private int headerHeight;
	private float lastY = -1;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The resting height is a 16:9 box across the screen width, e.g. 1080px wide gives
		// 1080*9/16 = 607px.
		headerHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		headerView = new ImageView(context);
		headerContainer.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		progressView = new ImageView(context);
		// 24dp in pixels, e.g. 72px at density 3.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		headerContainer.addView(progressView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		addHeaderView(headerContainer);
	}

	public ImageView getHeaderView() {
		return headerView;
	}

	public ImageView getProgressView() {
		return progressView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 until an earlier event has been seen, so a move with no recorded start
			// only records its position; growing applies only while the first row is visible and
			// the header top is not above the list top.
			if (lastY >= 0 && getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0) {
				// Half the finger movement is added, so a 100px drag down grows the header by 50px
				// and a drag up shrinks it.
				int height = headerContainer.getHeight() + (int) ((ev.getY() - lastY) / 2);
				// Results at or below the resting height are ignored, so the header never becomes
				// smaller than at rest.
				if (height > headerHeight) {
					headerContainer.getLayoutParams().height = height;
					headerContainer.requestLayout();
				}
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing lastY makes the next gesture start fresh, and the header returns to its
			// resting height at once, with no animation.
			lastY = -1;
			headerContainer.getLayoutParams().height = headerHeight;
			headerContainer.requestLayout();
			break;
		default:
			// ACTION_DOWN and the other actions only record the position that later moves measure
			// from.
			lastY = ev.getY();
			break;
		}
		return super.onTouchEvent(ev);
	}
}
