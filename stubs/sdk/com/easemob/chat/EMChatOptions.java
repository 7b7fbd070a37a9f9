/* Replacement for the Easemob chat SDK (com.easemob.chat): the notice options of new messages. */
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	/**
	 * Only stored, since nothing in this stub reads these flags; the real SDK uses them for sound
	 * and vibration notices.
	 */
	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}
}
