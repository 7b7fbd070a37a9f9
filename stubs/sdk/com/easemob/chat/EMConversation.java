/* Replacement for the Easemob chat SDK (com.easemob.chat): one conversation kept on the device. */
package com.easemob.chat;

public class EMConversation {
	private int unreadMsgCount;

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
}
