/* Replacement for the Easemob chat SDK (com.easemob): the result of an operation such as sending a message. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
