/*
 * Base activity that hands itself to AppManager's addActivity on create and finishActivity on
 * destroy, and can close on a rightward fling: setSlideLeft builds or drops the detector that
 * dispatchTouchEvent feeds before normal dispatch.
 */
package com.synerix.intention.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.synerix.intention.AppManager;
import com.synerix.intention.R;

/**
 * 应用程序Activity的基类：可设置向右滑动返回
 */
public class BaseActivity extends Activity {
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 设置是否可以向右滑动关闭界面
	 */
	public void setSlideLeft(boolean slideLeft) {
		gestureDetector = slideLeft ? slideBackDetector(this) : null;
	}

	/**
	 * 向右滑过屏幕宽度三分之一时关闭界面
	 */
	static GestureDetector slideBackDetector(final Activity activity) {
		return new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the down event was missed. Example: on a 1080-pixel-wide
				// screen the fling needs over 360 pixels of rightward travel, and more horizontal
				// than vertical travel.
				if (e1 != null && e2.getX() - e1.getX() > activity.getResources().getDisplayMetrics().widthPixels / 3
						&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
					activity.finish();
					activity.overridePendingTransition(0, R.anim.right_out);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A handled fling returns true here, so child views never get it.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
