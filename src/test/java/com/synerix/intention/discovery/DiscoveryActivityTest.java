/*
 * Checks the discovery screen against the local server: once five banners and the list rows have
 * loaded, each banner tap must open a different screen, the post-detail one carrying the published
 * post's id. The first Column row and the first GroupOffice row of content type "1" must open
 * their own screens. It then refreshes by pulling and, with the banners emptied on the server, by
 * setRefreshing; a second case starts with no banners and swipes over the empty pager.
 */
package com.synerix.intention.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.discovery.n2find.ActiveDetailActivity;
import com.synerix.intention.discovery.n2find.Find2Activity;
import com.synerix.intention.discovery.n2find.GroupListActivity;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.entity.Column;
import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.n2detail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest extends ServerTest {

	@Test
	public void bannersColumnsAndGroupsOpenTheirScreens() throws Exception {
		// publish sends the post through the review queue with an author and three up-voting
		// reviewers, giving the published id the post-detail banner must carry.
		int post = publish("上了横幅的帖子");
		DiscoveryActivity<?> discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) discovery.findViewById(R.id.listhd);
		ListView rows = list.getRefreshableView();
		waitFor(() -> discovery.views.size() == 5 && rows.getAdapter().getCount() > 4);

		// Keyed by target class, so two banners opening the same screen would leave fewer than
		// five entries.
		Map<String, Intent> opened = new HashMap<String, Intent>();
		for (View banner : discovery.views) {
			banner.performClick();
			Intent intent = shadowOf(discovery).getNextStartedActivity();
			opened.put(intent.getComponent().getClassName(), intent);
		}
		assertEquals(5, opened.size());
		assertTrue(opened.containsKey(ActiveDetailActivity.class.getName()));
		assertTrue(opened.containsKey(WebActivity.class.getName()));
		assertTrue(opened.containsKey(RadioActivity.class.getName()));
		assertTrue(opened.containsKey(VideoActivity.class.getName()));
		assertEquals(post, opened.get(PostDetailActivity.class.getName()).getIntExtra("postId", 0));

		ListAdapter adapter = rows.getAdapter();
		boolean column = false, group = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only the first Column and the first GroupOffice whose content type is "1" are
			// clicked; once a flag is set, later rows of that kind are skipped.
			if ((item instanceof Column && !column) || (item instanceof GroupOffice && !group
					&& "1".equals(((GroupOffice) item).getContent_type()))) {
				adapter.getView(i, null, rows).performClick();
				String screen = shadowOf(appContext).getNextStartedActivity().getComponent().getClassName();
				if (item instanceof Column) {
					assertEquals(Find2Activity.class.getName(), screen);
					column = true;
				} else {
					assertEquals(GroupListActivity.class.getName(), screen);
					group = true;
				}
			}
		}
		assertTrue(column && group);

		pullDown(list);
		// A pull that goes far enough must start the refresh at once, before any server answer
		// arrives.
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());

		// a refresh finds the banner emptied: its turning stops
		server.getStore().seed.getJSONObject("discovery").put("banners", new JSONArray());
		// Lets 700 ms pass on both clocks so the second refresh request follows the first one at a
		// distance.
		apart();
		list.setRefreshing();
		waitFor(() -> discovery.views.isEmpty() && !list.isRefreshing());
		// Runs five seconds of looper time with the banner list empty, so any timed banner turn
		// still due runs against it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void noBannersLeaveNothingToScroll() {
		server.getStore().seed.getJSONObject("discovery").put("banners", new JSONArray());
		DiscoveryActivity<?> discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) discovery.findViewById(R.id.listhd)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > 4);
		// Any timed banner turn gets its chance to run while there is no banner at all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, discovery.views.size());
		// a swipe to the left and down over the empty banner
		View banner = discovery.findViewById(R.id.find_banner_pager);
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 120, 0));
	}
}
