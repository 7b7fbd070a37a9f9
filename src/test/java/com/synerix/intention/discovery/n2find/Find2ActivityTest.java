/*
 * Opens the column list screen for two seeded columns and checks its paging and the screen each
 * item opens. open builds the screen from a column's cid, title and content_type extras.
 * openFirstItem taps the first row whose adapter item is a ColumnsItems and reports which activity
 * that tap started. The first column is expected to open radio screens and the second video
 * screens.
 */
package com.synerix.intention.discovery.n2find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.ColumnsItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Find2ActivityTest extends ServerTest {

	private Find2Activity<?> open(JSONObject column) {
		return Robolectric.buildActivity(Find2Activity.class, new Intent().putExtra("cid", column.getString("cid"))
				.putExtra("title", column.getString("title")).putExtra("content_type", column.getString("content_type")))
				.setup().get();
	}

	/** Taps the first item of the column's list and returns the screen it opens. */
	private String openFirstItem(Find2Activity<?> find) {
		ListView list = ((PullToRefreshListView) find.findViewById(R.id.listhd)).getRefreshableView();
		// Rows whose adapter item is not a ColumnsItems are skipped. The click goes to a freshly
		// built row view, and the loop stops at the first match. If nothing matches, no activity
		// is started and the chained call below fails on null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ColumnsItems) {
				list.getAdapter().getView(i, null, list).performClick();
				break;
			}
		}
		return shadowOf(find).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aColumnsItemsArePagedAndOpenTheirScreens() throws Exception {
		JSONObject radios = server.getStore().seed.getJSONArray("columns").getJSONObject(0);
		int items = radios.getJSONArray("items").size();
		Find2Activity<?> find = open(radios);
		// The first load is expected to hold three entries. Scrolling to the end loads the rest,
		// so the list ends one above the seeded item count: a column seeding 5 items goes from 3
		// entries to 6.
		waitFor(() -> find.columns.size() == 3);
		scrollToEnd(find.findViewById(R.id.listhd));
		waitFor(() -> find.columns.size() == items + 1);
		assertEquals(RadioActivity.class.getName(), openFirstItem(find));

		Find2Activity<?> videos = open(server.getStore().seed.getJSONArray("columns").getJSONObject(1));
		waitFor(() -> videos.columns.size() > 1);
		assertEquals(VideoActivity.class.getName(), openFirstItem(videos));
	}
}
