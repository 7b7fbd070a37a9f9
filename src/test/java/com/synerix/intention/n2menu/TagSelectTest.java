/*
 * Follows a topic from selection to a published picture post. The publish screen starts with the
 * path of a generated 460 by 200 picture and opens the topic list for a result; the test builds
 * that list from the captured intent. After the first page loads and a pull-down refresh leaves
 * the row count unchanged, the second seed topic is tapped. Its result is handed back to the
 * publish screen by hand, which fills the tag field, and the published pending post must carry
 * that topic's tag_id.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TagSelectTest extends ServerTest {

	@Test
	public void theChosenTopicGoesWithThePost() throws Exception {
		signupAndLogin("tagger", "pw");
		Intent publishIntent = new Intent().putExtra("pathFromZoom", picture("tag.png", 460, 200).getPath());
		PublishPictureActivity publish = Robolectric.buildActivity(PublishPictureActivity.class, publishIntent).setup().get();
		publish.findViewById(R.id.add_tag).performClick();
		// getNextStartedActivityForResult keeps the request intent, which is needed later to
		// deliver the result back to the same request.
		ShadowActivity.IntentForResult forTag = shadowOf(publish).getNextStartedActivityForResult();

		TagSelectActivity tags = Robolectric.buildActivity(TagSelectActivity.class, forTag.intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) tags.findViewById(R.id.tag_list);
		ListView topics = list.getRefreshableView();
		// the first page of topics
		waitFor(() -> IntentionData.tags.size() == 6 && topics.getAdapter().getCount() > 6);
		int shown = topics.getAdapter().getCount();
		pullDown(list);
		// Refreshing must start on the pull and then finish; the row count taken before it must
		// stay the same, so a refresh replaces the page instead of adding it again.
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
		assertEquals(shown, topics.getAdapter().getCount());

		JSONObject second = server.getStore().seed.getJSONArray("topics").getJSONObject(1);
		// Adapter positions count header views, so the second topic sits at getHeaderViewsCount()
		// + 1.
		topics.getAdapter().getView(topics.getHeaderViewsCount() + 1, null, topics).findViewById(R.id.rl_tag).performClick();
		// The tag list returns the topic's tag text as the "data" extra of its result intent.
		assertEquals(second.getString("tag"), shadowOf(tags).getResultIntent().getStringExtra("data"));
		// Robolectric does not route results between activities built separately, so the tag
		// screen's result code and intent are passed to the publish screen by hand.
		shadowOf(publish).receiveResult(forTag.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals(second.getString("tag"), ((EditText) publish.findViewById(R.id.publish_tag)).getText().toString());

		((EditText) publish.findViewById(R.id.contribute_title)).setText("话题里的第一张图");
		publish.findViewById(R.id.ibtn_nav_right).performClick();
		waitFor(() -> publish.isFinishing());
		Store.Post post = server.getStore().pendingPosts().get(0);
		// The post must carry the chosen topic's tag_id, and its tag text must not be empty.
		assertEquals(second.getString("tag_id"), post.tagId);
		assertFalse(post.tag.isEmpty());
	}
}
