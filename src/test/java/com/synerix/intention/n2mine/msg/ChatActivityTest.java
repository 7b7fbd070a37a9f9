/*
 * Checks chat messaging. The test logs in as "me", stores one face entry pointing at the test
 * server, and opens a chat with another account. It sends a text and then the first face, and both
 * must land in the chat SDK's conversation for the friend's uid, the face as its URL wrapped in
 * [img] markers. A reopened chat must list both messages, and the report item of its popup must
 * show a feedback toast.
 */
package com.synerix.intention.n2mine.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ServerTest {

	/**
	 * The chat partner is passed as the uid and username extras.
	 */
	private ChatActivity open(User friend) {
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend.getUid()).putExtra("username", friend.getUser())).setup().get();
	}

	/**
	 * Reads message i as a text body; a message of another body type would fail this cast.
	 */
	private String text(EMConversation conversation, int i) {
		return ((TextMessageBody) conversation.getMessage(i).getBody()).getMessage();
	}

	@Test
	public void aTextAndAFaceAreSentAndStayInTheConversation() throws Exception {
		User friend = signupAndLogin("friend", "pw");
		signupAndLogin("me", "pw");
		// a face package the face page downloaded earlier
		SPUtil.setLocalInfo(appContext, "face_name_url", "smile.gif", server.getBase() + "/files/smile.gif");

		ChatActivity chat = open(friend);
		((EditText) chat.findViewById(R.id.pl_mycomment)).setText("在吗");
		chat.findViewById(R.id.ibtn_btm_publish).performClick();
		// ibtn_btm_left opens the face pager, whose first page is a GridView built from the face
		// entry saved above.
		chat.findViewById(R.id.ibtn_btm_left).performClick();
		ViewPager faces = (ViewPager) chat.findViewById(R.id.vPager_face);
		waitFor(() -> faces.getChildCount() > 0);
		GridView page = (GridView) faces.getChildAt(0);
		// performItemClick with a null view and position 0 selects the first face as if it were
		// tapped.
		page.performItemClick(null, 0, 0);

		EMConversation conversation = EMChatManager.getInstance().getConversation(friend.getUid());
		// The conversation is looked up by the friend's uid, so both messages must be stored under
		// that id.
		waitFor(() -> conversation.getMsgCount() == 2);
		assertEquals("在吗", text(conversation, 0));
		// A face is sent as text: the image URL placed between two [img] markers.
		assertEquals("[img]" + server.getBase() + "/files/smile.gif[img]", text(conversation, 1));

		chat.finish();
		ChatActivity again = open(friend);
		ListView list = (ListView) again.findViewById(R.id.lv_chat);
		// A new ChatActivity reads back the stored conversation, so its list shows both earlier
		// messages.
		waitFor(() -> list.getAdapter().getCount() == 2);

		again.findViewById(R.id.tv_right).performClick();
		// The popup opened by tv_right holds the report item tv_pop_1; its toast uses a custom
		// view, so the text is read from tv_info_title, or null when no toast exists.
		shadowOf(appContext).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_1).performClick();
		assertEquals("感谢你的反馈，我们会核实并及时处理举报内容", ShadowToast.getLatestToast() == null ? null
				: ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_info_title)).getText().toString());
	}
}
