/*
 * Checks that each entry in the user's comment list opens the screen of what it was written on.
 * The commenter writes on a published post, on the first item of the first seed column and on the
 * first item of the second, each through its own ApiClient call. Once three comments are in
 * IntentionData.userCmt, every UserCmt row is clicked and the started activity is recorded by
 * comment text. The post must open PostDetailActivity, the first column's item RadioActivity and
 * the second column's item VideoActivity.
 */
package com.synerix.intention.n2mine.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.AddCmtRequest;
import com.synerix.intention.entity.User;
import com.synerix.intention.entity.UserCmt;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends ServerTest {

	/**
	 * Parameter map for the column comment calls: the user's credentials, the item id as art_id
	 * and the comment text.
	 */
	private Map<String, Object> comment(User user, String itemId, String text) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", user.getUid());
		params.put("user", user.getUser());
		params.put("pass", user.getPass());
		params.put("token", user.getToken());
		params.put("art_id", itemId);
		params.put("content", text);
		return params;
	}

	@Test
	public void myCommentsOpenWhatTheyAreOn() throws Exception {
		int post = publish("被评论的帖子");
		User me = signupAndLogin("commenter", "pw");
		AddCmtRequest onPost = new AddCmtRequest();
		onPost.setUid(me.getUid());
		onPost.setUser(me.getUser());
		onPost.setPass(me.getPass());
		onPost.setToken(me.getToken());
		// The post id is sent as a string, since AddCmtRequest takes art_id as text.
		onPost.setArt_id(String.valueOf(post));
		onPost.setContent("帖子不错");
		onPost.setReferuser("");
		ApiClient.addCmtRequest(appContext, "/add_cmt", onPost);
		// The radio and video items come from columns 0 and 1 of the seed, the ones the expected
		// activities below depend on.
		JSONObject radio = server.getStore().seed.getJSONArray("columns").getJSONObject(0).getJSONArray("items").getJSONObject(0);
		JSONObject video = server.getStore().seed.getJSONArray("columns").getJSONObject(1).getJSONArray("items").getJSONObject(0);
		ApiClient.colcmtRequest(appContext, comment(me, radio.getString("id"), "电台好听"));
		ApiClient.col_bobao_cmtRequest(appContext, comment(me, video.getString("id"), "视频好看"));

		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_comment)).getRefreshableView();
		waitFor(() -> IntentionData.userCmt.size() == 3);
		ListAdapter adapter = list.getAdapter();
		Map<String, String> opens = new HashMap<String, String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only rows whose item is a UserCmt are clicked; other rows in the adapter are
			// skipped.
			if (adapter.getItem(i) instanceof UserCmt) {
				UserCmt cmt = (UserCmt) adapter.getItem(i);
				adapter.getView(i, null, list).performClick();
				// A row may start its screen from the activity or from the application context, so
				// the activity is peeked first and the application is read only when the activity
				// recorded nothing.
				Intent intent = shadowOf(activity).peekNextStartedActivity() != null ? shadowOf(activity).getNextStartedActivity()
						: shadowOf(appContext).getNextStartedActivity();
				opens.put(cmt.getContent(), intent.getComponent().getClassName());
			}
		}
		assertEquals(PostDetailActivity.class.getName(), opens.get("帖子不错"));
		assertEquals(RadioActivity.class.getName(), opens.get("电台好听"));
		assertEquals(VideoActivity.class.getName(), opens.get("视频好看"));
	}
}
