/*
 * Checks the ranking board of RankActivity against users and posts created on the test server.
 * Each test opens the screen, takes the first page of its ViewPager and finds that page's ListView
 * by searching the page's view tree. Because the list fills asynchronously, each test waits on
 * adapter counts before reading rows. Row positions are offset by the list's header count, since
 * the adapter's count and positions include headers.
 */
package com.synerix.intention.n2mine;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest extends ServerTest {

	/**
	 * Depth-first search that returns the first ListView met in child order, the view itself
	 * included; null when the subtree holds none.
	 */
	private ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String text(View row, int id) {
		// Throws if the row has no view with this id, so a layout change shows up as an exception
		// rather than a wrong value.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void usersAreRankedByTheirPublishedPosts() throws Exception {
		// User two publishes twice and user one once, so a ranking by post count must put two
		// first even though one signed up earlier.
		User one = signupAndLogin("one_post", "pw");
		server.getStore().publish(send("一帖", "0"));
		User two = signupAndLogin("two_posts", "pw");
		server.getStore().publish(send("二帖之一", "0"));
		server.getStore().publish(send("二帖之二", "0"));

		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ViewPager pager = (ViewPager) rank.findViewById(R.id.rank_vPager);
		Fragment board = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		waitFor(() -> board.getView() != null && list(board.getView()) != null);
		ListView users = list(board.getView());
		// Two ranked rows past the headers are needed before positions first and first + 1 can be
		// read.
		waitFor(() -> users.getAdapter().getCount() >= users.getHeaderViewsCount() + 2);
		int first = users.getHeaderViewsCount();
		View top = users.getAdapter().getView(first, null, users);
		View next = users.getAdapter().getView(first + 1, null, users);
		assertEquals(two.getUser(), text(top, R.id.tv_username));
		// The post count is shown as the post_num string with the number appended, e.g. the label
		// followed by "2".
		assertEquals(rank.getString(R.string.post_num) + "2", text(top, R.id.tv_post_num));
		assertEquals(one.getUser(), text(next, R.id.tv_username));
	}

	@Test
	public void aRecreatedScreenShowsItsBoardAndRefreshesIt() throws Exception {
		signupAndLogin("one_post", "pw");
		server.getStore().publish(send("一帖", "0"));
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().recreate().get();
		ViewPager pager = (ViewPager) rank.findViewById(R.id.rank_vPager);
		Fragment board = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		waitFor(() -> board.getView() != null && list(board.getView()) != null);
		ListView users = list(board.getView());
		// After the recreate only the one user with a post is ranked, so the expected count is the
		// headers plus one row.
		int shown = users.getHeaderViewsCount() + 1;
		waitFor(() -> users.getAdapter().getCount() == shown);
		signupAndLogin("second", "pw");
		server.getStore().publish(send("二帖", "0"));
		apart();
		// The right navigation button is expected to reload the board, so the second user appears
		// without reopening the screen.
		rank.findViewById(R.id.ibtn_nav_right).performClick();
		waitFor(() -> users.getAdapter().getCount() == shown + 1);
	}
}
