/*
 * Drives the topic detail screen against the test server. Two posts are published, and only one is
 * tagged with the first seeded topic. The screen is then opened with that topic's id and tag. The
 * test checks that only the tagged post reaches the shared activity post list and that the title
 * shows the tag. It also checks that joining carries the tag id through the plus menu into the
 * editor intent.
 */
package com.synerix.intention.discovery.n2find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.n2menu.PublishTucaoActivity;
import com.synerix.intention.ui.PlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActiveDetailTest extends ServerTest {

	@Test
	public void aTopicShowsItsPostsAndPublishesIntoIt() throws Exception {
		JSONObject topic = server.getStore().seed.getJSONArray("topics").getJSONObject(0);
		publish("话题里的帖子", topic.getString("tag_id"));
		publish("别的帖子");
		Intent intent = new Intent().putExtra(ActiveDetailActivity.ACTIVE_ID, topic.getString("tag_id"))
				.putExtra(ActiveDetailActivity.ACTIVE_TAG, topic.getString("tag"));
		ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, intent).setup().get();
		// The untagged post must not count toward this list, so a size of exactly 1 tells the two
		// published posts apart.
		waitFor(() -> IntentionData.actPosts.size() == 1);
		assertEquals("话题里的帖子", IntentionData.actPosts.get(0).getTitle());
		assertEquals(topic.getString("tag"), ((TextView) detail.findViewById(R.id.tv_active_title)).getText().toString());

		detail.findViewById(R.id.rl_join).performClick();
		Intent plusIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(topic.getString("tag_id"), plusIntent.getStringExtra("tag_id"));
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class, plusIntent).setup().get();
		// Idling the main looper for two seconds lets any work the plus screen posted within that
		// time run before its item is clicked. The same wait after the click lets the editor start
		// be recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		plus.findViewById(R.id.myitem5).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent editor = shadowOf(plus).getNextStartedActivity();
		assertEquals(PublishTucaoActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(topic.getString("tag_id"), editor.getStringExtra("tag_id"));
	}
}
