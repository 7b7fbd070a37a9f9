/*
 * Opens a published post as a logged-in reader. The test checks that an empty comment sends
 * nothing, and that a typed one is stored on the server and shown in the shared comments list. It
 * also checks that the first comment can be voted up and that the report action files one report.
 */
package com.synerix.intention.n2detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends ServerTest {

	@Test
	public void commentsAreAddedVotedUpAndThePostReported() throws Exception {
		int id = publish("有评论的帖子");
		signupAndLogin("reader", "pw");
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postId", id)).setup().get();
		waitFor(() -> "有评论的帖子".equals(((TextView) detail.findViewById(R.id.title1)).getText().toString()));

		EditText comment = (EditText) detail.findViewById(R.id.pl_mycomment);
		detail.findViewById(R.id.pl_publish).performClick();
		// No text has been typed yet, so this click must leave the server's comment list empty.
		assertTrue(server.getStore().publishedPost(id).comments.isEmpty());
		comment.setText("沙发");
		detail.findViewById(R.id.pl_publish).performClick();
		waitFor(() -> server.getStore().publishedPost(id).comments.size() == 1);
		waitFor(() -> IntentionData.comments.size() == 1);
		assertEquals("沙发", IntentionData.comments.get(0).getContent());

		ListView list = (ListView) detail.findViewById(R.id.pd_list);
		waitFor(() -> list.findViewById(R.id.ll_comment_up) != null);
		list.findViewById(R.id.ll_comment_up).performClick();
		// The wait reads the up field of this stored comment until it reaches 1.
		Store.Comment onServer = server.getStore().publishedPost(id).comments.get(0);
		waitFor(() -> onServer.up == 1);

		detail.findViewById(R.id.ibtn_nav_right).performClick();
		detail.findViewById(R.id.pd_bad).performClick();
		// Exactly one report must be filed after the right nav button and the report item are
		// clicked.
		waitFor(() -> server.getStore().reports.size() == 1);
	}
}
