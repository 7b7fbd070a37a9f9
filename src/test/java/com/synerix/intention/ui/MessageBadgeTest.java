/*
 * Checks that the unread count carried by any server answer reaches the tab badges. A published
 * post gives the user one message on the server. After an unrelated user-info request, the message
 * badge and the mine badge must become visible, and the app must hold 1 as its new-message count.
 */
package com.synerix.intention.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBadgeTest extends ServerTest {

	@Test
	public void unreadMessagesInAnyAnswerMarkMineAndMessages() throws Exception {
		publish("审核通过会有消息");
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		// Before any request returns, the message badge is hidden even though the server already
		// holds the message.
		assertEquals(View.GONE, tab.findViewById(R.id.iv_msg_badge).getVisibility());
		// any call to the server carries the unread count in its commondata
		appContext.getUserInfoRequest(new java.util.HashMap<String, Object>());
		// Only the badge is waited for; the mine badge and the count are then checked at once, so
		// the same answer must update all three.
		waitFor(() -> tab.findViewById(R.id.iv_msg_badge).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_mine_badge).getVisibility());
		assertEquals(1, appContext.getNewmsgnum());
	}
}
