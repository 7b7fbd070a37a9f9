/*
 * Checks the conversation list's unread counts. A friend account is created, and a text message is
 * put into the local chat conversation keyed by the friend's uid. The list must show an unread
 * count of 1 for that conversation. After a second message and a "com.have.msg" broadcast, it must
 * show 2.
 */
package com.synerix.intention.n2mine.msg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgAllSessionActivityTest extends ServerTest {

	/** A message from the friend, as the chat service delivers it. */
	private void receive(User friend, String text) {
		// A send-type message is created and its direction is switched to RECEIVE, so it counts as
		// incoming and unread.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.direct = EMMessage.Direct.RECEIVE;
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().getConversation(friend.getUid()).addMessage(message);
	}

	/**
	 * Builds a fresh row for the position and reads its unread-number text, so the value reflects
	 * the adapter's current data.
	 */
	private String unread(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.unread_msg_number)).getText().toString();
	}

	@Test
	public void conversationsShowTheirUnreadCountsAndRefresh() throws Exception {
		User friend = signupAndLogin("pal", "pw");
		publish("有消息的帖子");
		receive(friend, "你好");
		MsgAllSessionActivity sessions = Robolectric.buildActivity(MsgAllSessionActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) sessions.findViewById(R.id.lv_messages)).getRefreshableView();
		// The conversation row is expected three positions after the headers; with one header that
		// is adapter position 4.
		int conversation = list.getHeaderViewsCount() + 3;
		waitFor(() -> list.getAdapter().getCount() > conversation);
		assertEquals("1", unread(list, conversation));
		// The friend's name must be resolved from the uid before the refresh step.
		waitFor(() -> "pal".equals(appContext.getUsernameByUid(friend.getUid())));

		receive(friend, "在吗");
		// The broadcast makes the screen reload, so the second message raises the count to 2.
		sessions.sendBroadcast(new Intent("com.have.msg"));
		waitFor(() -> "2".equals(unread(list, conversation)));
	}
}
