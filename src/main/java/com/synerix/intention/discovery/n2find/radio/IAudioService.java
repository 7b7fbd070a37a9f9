/*
 * Control interface for the radio playback service, in AIDL form. Clients register IAudioCallBack
 * listeners, play a URL, pause, resume or stop, seek by percent, read the state code and start
 * downloads. asInterface only finds an implementation that lives in the same process.
 */
package com.synerix.intention.discovery.n2find.radio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 电台播放服务的接口（按AIDL生成的形式，服务在本进程内）。状态：0停止，1播放中，4暂停
 */
public interface IAudioService extends IInterface {

	void registerCallback(IAudioCallBack callback) throws RemoteException;

	void unregisterCallback(IAudioCallBack callback) throws RemoteException;

	void play(String url) throws RemoteException;

	void start() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	/**
	 * The position is a percent of the track, not a time in milliseconds.
	 */
	void seekTo(int percent) throws RemoteException;

	int getState() throws RemoteException;

	void download(String url, String filename) throws RemoteException;

	abstract class Stub extends Binder implements IAudioService {
		private static final String DESCRIPTOR = "com.synerix.intention.discovery.n2find.radio.IAudioService";

		public Stub() {
			// Registers this object under DESCRIPTOR so asInterface can return it from its binder.
			attachInterface(this, DESCRIPTOR);
		}

		public static IAudioService asInterface(IBinder obj) {
			// Null binder gives null; a binder with no local object under DESCRIPTOR also gives
			// null, because queryLocalInterface returns null there.
			return obj == null ? null : (IAudioService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
