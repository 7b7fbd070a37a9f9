/*
 * Drives the daily merge list against the local test server: the first load shows three merges,
 * scrolling to the end pages in the rest, a broadcast brings the list back to the top, and tapping
 * a merge opens its detail screen with its id. A second case answers every later merge request
 * with an empty list and expects a pull-to-refresh after the last page to leave no merges. A third
 * case checks that destroying the screen leaves no receiver registered for the go-to-top
 * broadcast.
 */
package com.synerix.intention.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.discovery.n2find.MergeDetailActivity;
import com.synerix.intention.entity.Merge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DailyListActivityTest extends ServerTest {

	/**
	 * Counts only Merge items, so header, footer or other rows in the adapter never change the
	 * total.
	 */
	private int merges(ListView list) {
		int count = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			count += list.getAdapter().getItem(i) instanceof Merge ? 1 : 0;
		}
		return count;
	}

	@Test
	public void mergesArePagedGoToTheTopAndOpen() throws Exception {
		publish("收进合集的帖子");
		// The expected full count is read from the server's seed data, so the test follows however
		// many merges the seed holds.
		int total = server.getStore().seed.getJSONObject("discovery").getJSONArray("merges").size();
		DailyListActivity<?> daily = Robolectric.buildActivity(DailyListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) daily.findViewById(R.id.listhd);
		ListView list = pull.getRefreshableView();
		waitFor(() -> merges(list) == 3);
		scrollToEnd(pull);
		waitFor(() -> merges(list) == total);

		list.setSelection(list.getAdapter().getCount() - 1);
		daily.sendBroadcast(new Intent("gotop.daily.click"));
		// The refresh must have ended and the first visible row must be position 0 or 1 for the
		// list to count as back at the top.
		waitFor(() -> !pull.isRefreshing() && list.getFirstVisiblePosition() <= 1);

		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Merge) {
				adapter.getView(i, null, list).performClick();
				Intent detail = shadowOf(appContext).getNextStartedActivity();
				assertEquals(MergeDetailActivity.class.getName(), detail.getComponent().getClassName());
				assertEquals(((Merge) adapter.getItem(i)).getId(), detail.getStringExtra("id"));
				break;
			}
		}
	}

	@Test
	public void afterTheLastPageTheTopIsAskedForAgain() throws Exception {
		DailyListActivity<?> daily = Robolectric.buildActivity(DailyListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) daily.findViewById(R.id.listhd);
		ListView list = pull.getRefreshableView();
		waitFor(() -> merges(list) == 3);
		// from now on the server has no merges: the page after the last one, and then the first, come back empty
		int[] asked = { 0 };
		// Every later merge request, whatever page it asks for, is counted and answered with an
		// empty list that has no next page.
		server.route("/art_merge_list", req -> {
			asked[0]++;
			return emptyList();
		});
		scrollToEnd(pull);
		waitFor(() -> asked[0] == 1 && !pull.isRefreshing());
		// Lets 700 ms pass on both the looper clock and the real clock before the next request for
		// the same list.
		apart();
		pullDown(pull);
		waitFor(() -> merges(list) == 0);
	}

	@Test
	public void leavingTheScreenUnregistersItsReceiver() {
		ActivityController<DailyListActivity> controller = Robolectric.buildActivity(DailyListActivity.class).setup();
		controller.pause().stop().destroy();
		shadowOf(appContext).assertNoBroadcastListenersOfActionRegistered(controller.get(), "gotop.daily.click");
	}
}
