/*
 * Callback interface in the shape of an AIDL interface, through which the radio service reports
 * download progress, completion and failure, playback position and the end of a track to its
 * listeners. Stub supports only in-process lookup: asInterface returns the object registered under
 * the descriptor in this process.
 */
package com.synerix.intention.discovery.n2find.radio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 电台播放服务的回调：播放和下载的进度、结果（按AIDL生成的形式，服务在本进程内）
 */
public interface IAudioCallBack extends IInterface {

	void downloadProgress(String url, int progress) throws RemoteException;

	void downloadComplete(String url, String filename) throws RemoteException;

	void downloadFailed(String url) throws RemoteException;

	void showProgress(String url, long current, long total, int bufferPercent) throws RemoteException;

	void isComplete(String url) throws RemoteException;

	/**
	 * Implement the callbacks by subclassing Stub; its constructor registers the object under
	 * DESCRIPTOR so asInterface can find it.
	 */
	abstract class Stub extends Binder implements IAudioCallBack {
		private static final String DESCRIPTOR = "com.synerix.intention.discovery.n2find.radio.IAudioCallBack";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAudioCallBack asInterface(IBinder obj) {
			// Returns null for a null binder, and also when the binder has no local object
			// registered under DESCRIPTOR.
			return obj == null ? null : (IAudioCallBack) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
