/*
 * Exception for network and file failures, created only through the static factories. Each factory
 * sets a type byte, and makeToast turns that type into a message for the user.
 */
package com.synerix.intention;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常类：网络连接或接口请求出错
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP_CODE = 0x02;
	public final static byte TYPE_HTTP_ERROR = 0x03;
	public final static byte TYPE_IO = 0x04;

	private byte type;
	/**
	 * Only TYPE_HTTP_CODE uses this, to carry the HTTP status; the other factories set 0.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}



	/**
	 * 提示异常信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			Toast.makeText(ctx, "网络异常，错误码：" + code, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_HTTP_ERROR:
			Toast.makeText(ctx, "网络异常，请求超时", Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, "文件读写错误", Toast.LENGTH_SHORT).show();
			break;
		// TYPE_NETWORK and any unknown type both get the general connection message.
		default:
			Toast.makeText(ctx, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}
}
