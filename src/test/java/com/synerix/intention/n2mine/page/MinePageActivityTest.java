/*
 * Opens another user's page as a visitor. The author publishes one post and is logged out, then
 * the page is built from the author's uid and username passed as extras. It must show the post
 * count and the username. The private-message button must send a visitor to login, and a logged-in
 * user to a chat with the author's uid.
 */
package com.synerix.intention.n2mine.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.msg.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinePageActivityTest extends ServerTest {

	@Test
	public void aUsersPageShowsTheirPostsAndPrivateMessagesNeedALogin() throws Exception {
		publish("我的第一帖");
		User author = appContext.getUserInfo();
		// Logging out after publishing lets the same page test both the logged-out and the
		// logged-in paths.
		appContext.cleanLoginInfo();
		MinePageActivity page = Robolectric.buildActivity(MinePageActivity.class,
				new Intent().putExtra("uid", author.getUid()).putExtra("username", author.getUser())).setup().get();
		TextView posts = (TextView) page.findViewById(R.id.tv_mine_head_post_num);
		// The count is only required to contain "1", so any surrounding label text is allowed.
		waitFor(() -> posts.getText().toString().contains("1"));
		assertEquals(author.getUser(), ((TextView) page.findViewById(R.id.tv_mine_username)).getText().toString());

		page.findViewById(R.id.btn_pri_msg).performClick();
		// The start is recorded on the application's shadow, not the page's, so the page starts
		// the screen through the application context.
		assertEquals(LoginActivity.class.getName(), shadowOf(appContext).getNextStartedActivity().getComponent().getClassName());
		signupAndLogin("fan", "pw");
		page.findViewById(R.id.btn_pri_msg).performClick();
		Intent chat = shadowOf(appContext).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent must carry the page owner's uid, not the uid of the user who just logged
		// in.
		assertTrue(author.getUid().equals(chat.getStringExtra("uid")));
	}
}
