/*
 * Exercises the merge detail screen in two cases. The first takes a seeded merge that has a group.
 * It checks that an empty comment is refused with a toast, a typed comment reaches the server and
 * can be voted up, and a second tap on the vote button adds nothing. It also checks that the share
 * and group buttons start the share and group list screens. The second case stores two posts in
 * one group, opens the later one and expects the earlier one as its related post.
 */
package com.synerix.intention.discovery.n2find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.n2main.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MergeDetailActivityTest extends ServerTest {

	@Test
	public void aMergeTakesCommentsVotesAndOpensItsGroup() throws Exception {
		publish("合集里的帖子");
		signupAndLogin("merger", "pw");
		JSONObject merge = null;
		// Each match overwrites merge, so the last merge with a group key wins. If none has one,
		// merge stays null and the getString below throws.
		for (Object o : server.getStore().seed.getJSONObject("discovery").getJSONArray("merges")) {
			if (((JSONObject) o).containsKey("group")) {
				merge = (JSONObject) o;
			}
		}
		String id = merge.getString("id");
		MergeDetailActivity detail = Robolectric.buildActivity(MergeDetailActivity.class, new Intent().putExtra("id", id))
				.setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.lv_merge_cmt_list);

		detail.findViewById(R.id.ibtn_btm_publish).performClick();
		assertEquals(detail.getString(R.string.publish_empty), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.pl_mycomment)).setText("这个合集不错");
		detail.findViewById(R.id.ibtn_btm_publish).performClick();
		waitFor(() -> server.getStore().mergeComments(id).size() == 1);
		waitFor(() -> comments.findViewById(R.id.ll_comment_up) != null);
		comments.findViewById(R.id.ll_comment_up).performClick();
		// The up counter of the first stored comment for this merge must reach 1 after the tap on
		// the comment row's up button.
		waitFor(() -> server.getStore().mergeComments(id).get(0).up == 1);

		detail.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> server.getStore().mergeVoteCount(id) == 1);
		// Once the first vote is stored and the button is clickable again, a second tap must leave
		// the server count at one.
		waitFor(() -> detail.findViewById(R.id.rl_zan).isClickable());
		detail.findViewById(R.id.rl_zan).performClick();
		assertEquals(1, server.getStore().mergeVoteCount(id));

		detail.findViewById(R.id.rl_share).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.rl_group_info).performClick();
		Intent group = shadowOf(detail).getNextStartedActivity();
		assertEquals(GroupListActivity.class.getName(), group.getComponent().getClassName());
		// Only the presence of a group id is checked, not its value.
		assertTrue(group.getStringExtra("group_id") != null);
	}

	@Test
	public void aGroupPostShowsTheOneOtherPostOfItsGroup() throws Exception {
		String cid = server.getStore().seed.getJSONObject("discovery").getJSONArray("groups").getJSONObject(0).getString("cid");
		Store.User author = server.getStore().findByName(signupAndLogin("grouper", "pw").getUser());
		server.getStore().addGroupPost(cid, author, "先写的", "<p>一</p>", new ArrayList<String>());
		int id = server.getStore().addGroupPost(cid, author, "后写的", "<p>二</p>", new ArrayList<String>()).id;
		// The id is sent as a string extra, matching the first case, where the seeded merge id is
		// read with getString.
		MergeDetailActivity detail = Robolectric.buildActivity(MergeDetailActivity.class, new Intent().putExtra("id", "" + id))
				.setup().get();
		((EditText) detail.findViewById(R.id.pl_mycomment)).setText("沙发");
		detail.findViewById(R.id.ibtn_btm_publish).performClick();
		TextView related = (TextView) detail.findViewById(R.id.tv_relate_art1);
		waitFor(() -> "先写的".equals(related.getText().toString()));
		detail.findViewById(R.id.tv_relate_art2).performClick();
		// The group's only other post already fills the first related slot, so tapping the second
		// slot starts nothing.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
