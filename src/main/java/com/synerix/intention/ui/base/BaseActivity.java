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
	private boolean slideLeft;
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
		this.slideLeft = slideLeft;
		if (slideLeft && gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 != null && e2.getX() - e1.getX() > getResources().getDisplayMetrics().widthPixels / 3
							&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
						finish();
						overridePendingTransition(0, R.anim.right_out);
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (slideLeft && gestureDetector.onTouchEvent(ev)) {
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
