package com.synerix.intention.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.synerix.intention.AppManager;

/**
 * 应用程序Activity的基类
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
