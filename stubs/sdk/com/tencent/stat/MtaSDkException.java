/* Stand-in for Tencent MTA analytics: does nothing. */
package com.tencent.stat;

public class MtaSDkException extends Exception {
	public MtaSDkException(String message) {
		super(message);
	}
}
