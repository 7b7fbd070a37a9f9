/*
 * Drives sentence publishing end to end against the test server. After signing up and logging in,
 * the test waits until the template pager has one page per seed sentence, picks the second page,
 * types a text, opens and cancels the preview, and then publishes. The checks read the pending
 * post back from the server store, so the clicked pager page must line up with index 1 of the seed
 * "sentences" array.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishSentenceTest extends ServerTest {

	@Test
	public void templatesPreviewAndPublish() throws Exception {
		signupAndLogin("poet", "pw");
		PublishSentenceActivity activity = Robolectric.buildActivity(PublishSentenceActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_syj);
		// The expected page count comes from the same seed data the server serves, so the test
		// keeps working however many templates the seed holds.
		int templates = server.getStore().seed.getJSONArray("sentences").size();
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == templates);
		// the second template page
		pager.getChildAt(1).performClick();

		((EditText) activity.findViewById(R.id.et_syj)).setText("人生若只如初见");
		activity.findViewById(R.id.syj_sub_pre).performClick();
		View preview = activity.findViewById(R.id.pre_syj_rl);
		// The preview layout must be visible before its cancel control is clicked, or the cancel
		// step would act on nothing shown.
		waitFor(() -> preview.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.pre_cancel).performClick();

		activity.findViewById(R.id.syj_sub_sell).performClick();
		// Publishing finishes the activity, and only then is the pending list read; get(0) takes
		// the first pending post, which is this one when the store holds no earlier pending posts.
		waitFor(() -> activity.isFinishing());
		Store.Post post = server.getStore().pendingPosts().get(0);
		assertEquals("人生若只如初见", post.title);
		// Page 1 was clicked, so the post's tmpId must equal the id of seed sentence 1.
		assertEquals(server.getStore().seed.getJSONArray("sentences").getJSONObject(1).getString("id"), post.tmpId);
	}
}
