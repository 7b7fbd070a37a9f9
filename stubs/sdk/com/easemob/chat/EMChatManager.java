/* Replacement for the Easemob chat SDK (com.easemob.chat), whose server can't be had: conversations are kept on the device. */
package com.easemob.chat;

import java.util.Hashtable;

public class EMChatManager {
	private static EMChatManager instance;
	private final EMChatOptions chatOptions = new EMChatOptions();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}
}
