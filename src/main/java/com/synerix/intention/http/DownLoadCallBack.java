/*
 * Declares how a download task reports its result: 1 success, 0 failure.
 */
package com.synerix.intention.http;

public interface DownLoadCallBack {
	public final static int DOWNLOAD_SUCCESS = 1;
	public final static int DOWNLOAD_FAILD = 0;

	public abstract void notifydownload(DownLoadToolUtil downloadInstance,
			int resultStatus);

}
