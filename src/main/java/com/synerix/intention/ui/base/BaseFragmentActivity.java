/*
 * Gives activities that host support-library fragments the same AppManager registration and
 * optional right-fling close as BaseActivity, reusing its package-private detector factory.
 */
package com.synerix.intention.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.synerix.intention.AppManager;

/**
 * 带Fragment的Activity的基类：可设置向右滑动返回
 */
public class BaseFragmentActivity extends FragmentActivity {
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
		gestureDetector = slideLeft ? BaseActivity.slideBackDetector(this) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no detector set, touches go straight to normal dispatch; with one, a recognized
		// fling is consumed here.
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
