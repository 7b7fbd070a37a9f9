/*
 * A Service that returns null from onBind, so binding clients get no binder.
 */
package com.synerix.intention.observer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动页开启的后台服务
 */
public class FileService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
