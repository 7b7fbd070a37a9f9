/*
 * Receives ShareSDK share results and logs them with the platform name and action code: success
 * also prints the result map to standard output, failure prints the stack trace, and cancel only
 * logs. The constructor takes a handler, which must be non-null because a message is obtained from
 * it.
 */
package com.synerix.intention.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {

	private static final String TAG = "OneKeyShareCallback";
	private Context context;
	private Activity activity;

	private Handler handler;
	private Message msg;

	public OneKeyShareCallback(Activity activity, Context context, Handler handler) {
		this.context = context;
		this.activity = activity;
		msg = handler.obtainMessage();
	}

	@Override
	public void onComplete(Platform plat, int action,
						   HashMap<String, Object> res) {
		Log.i(TAG, plat.getName() + "分享成功!" + action);
		System.out.println(res.toString());
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {

		// Failures are logged at info level, the same as success and cancel.
		Log.i(TAG, plat.getName() + "分享失败!" + action);
		// 打印错误信息,print the error msg
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.i(TAG, plat.getName() + "分享取消!" + action);
	}

}
