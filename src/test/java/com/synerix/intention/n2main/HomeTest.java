/*
 * Drives the main screen's pager of post feeds against the test server. feed finds a page's
 * pull-to-refresh list through the pager adapter's fragment, so that fragment must already have a
 * view. The first test checks that the choice, fresh, hot and random lists fill from published
 * posts and that a pull reloads from the first page. It also checks that the message broadcast
 * shows a badge, the go-top broadcast scrolls up, and repeated taps on the New tab open the
 * configuration screen. The second test votes on a feed post, taps again and opens the post's
 * detail.
 */
package com.synerix.intention.n2main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.ConfigActivity;
import com.synerix.intention.n2detail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

	/** The list of the feed on the given page of the pager. */
	private PullToRefreshListView feed(MainViewActivity home, int page) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		Object item = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(page);
		// A fragment's getView is null until its view is created, so a page that has not been laid
		// out makes this call fail.
		return (PullToRefreshListView) ((android.support.v4.app.Fragment) item).getView().findViewById(R.id.list_n2post);
	}

	@Test
	public void theFourFeedsShowThePublishedPosts() throws Exception {
		publish("第一条新帖");
		publish("第二条新帖");
		MainViewActivity home = Robolectric.buildActivity(MainViewActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		waitFor(() -> IntentionData.choicePostV2.size() == 2);
		pager.setCurrentItem(0);
		pullDown(feed(home, 0));
		waitFor(() -> IntentionData.freshPostV2.size() == 2);
		// The fresh feed lists the newest post first, so the second post published leads it.
		assertEquals("第二条新帖", IntentionData.freshPostV2.get(0).getTitle());
		pager.setCurrentItem(2);
		pullDown(feed(home, 2));
		waitFor(() -> IntentionData.hotPostV2.size() == 2);
		pager.setCurrentItem(3);
		// Only selecting page 3 comes before this wait; no pull is made on it.
		waitFor(() -> IntentionData.randomPostV2.size() == 2);

		// with every page loaded, a pull still loads the feed again from its first page
		publish("第三条新帖");
		apart();
		pager.setCurrentItem(0);
		pullDown(feed(home, 0));
		// The two earlier posts plus the third make three. A count of 3 shows the pull started
		// over from the first page instead of paging on.
		waitFor(() -> IntentionData.freshPostV2.size() == 3);
		pager.setCurrentItem(2);
		pullDown(feed(home, 2));
		waitFor(() -> IntentionData.hotPostV2.size() == 3);

		pager.setCurrentItem(0);
		home.sendBroadcast(new Intent("main.have.msg").putExtra("hasMsg", true));
		waitFor(() -> home.findViewById(R.id.badge_new).getVisibility() == View.VISIBLE);
		// Selecting position 3 moves the list away from its top, so the go-top broadcast has
		// scrolling to undo.
		feed(home, 0).getRefreshableView().setSelection(3);
		home.sendBroadcast(new Intent("gotop.main.click"));
		// the top is the first post, under the list's own refreshing header
		waitFor(() -> feed(home, 0).getRefreshableView().getFirstVisiblePosition() <= 1);

		// tapping the New tab again and again opens the configuration
		for (int i = 0; i < 4 && shadowOf(home).peekNextStartedActivity() == null; i++) {
			// The loop taps at most four times and stops once any activity has been started. Each
			// tap is followed by 100 ms of idling.
			home.findViewById(R.id.top_new).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(ConfigActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPostIsVotedUpOnceAndOpensLarge() throws Exception {
		int id = publish("投票的帖子");
		signupAndLogin("voter", "pw");
		MainViewActivity home = Robolectric.buildActivity(MainViewActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(0);
		pullDown(feed(home, 0));
		ListView list = feed(home, 0).getRefreshableView();
		// Child 0 is taken to be the refreshing header, so the first post is child 1. The wait
		// also needs refreshing finished and that row's vote button present.
		waitFor(() -> !feed(home, 0).isRefreshing() && list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.rl_zan) != null);
		View post = list.getChildAt(1);
		TextView count = (TextView) post.findViewById(R.id.tv_zan_num);
		// The count is read first so the checks hold for any seeded value. One tap shows before
		// plus one, and a second tap, once clickable, shows before again while the server keeps
		// one like.
		int before = Integer.parseInt(count.getText().toString());
		post.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> server.getStore().publishedPost(id).likes.size() == 1);
		assertEquals(before + 1, Integer.parseInt(count.getText().toString()));
		waitFor(() -> post.findViewById(R.id.rl_zan).isClickable());
		post.findViewById(R.id.rl_zan).performClick();
		assertEquals(before, Integer.parseInt(count.getText().toString()));
		assertEquals(1, server.getStore().publishedPost(id).likes.size());

		post.findViewById(R.id.post_image_layout).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the published post's id as the int extra postId.
		assertEquals(id, detail.getIntExtra("postId", 0));
	}
}
