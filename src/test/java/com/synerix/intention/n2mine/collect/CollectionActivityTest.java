/*
 * Checks the favourites list. Two posts are published, a new reader favourites both through
 * appContext, and the list must hold both with the later one first. The list must still hold two
 * after a pull-down refresh and must show the empty view for an account without favourites.
 * IntentionData.myCollections is the static list the screen fills, so the test reads it directly.
 */
package com.synerix.intention.n2mine.collect;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends ServerTest {

	/**
	 * Sends a collect request with the user's credentials and the post id as art_id.
	 */
	private void favourite(User user, int post) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", user.getUid());
		params.put("user", user.getUser());
		params.put("pass", user.getPass());
		params.put("token", user.getToken());
		params.put("art_id", post);
		appContext.collectionRequest(params);
	}

	@Test
	public void myFavouritesAreListedAndRefreshedAndNoneShowsTheEmptyView() throws Exception {
		int first = publish("收藏一");
		int second = publish("收藏二");
		User reader = signupAndLogin("collector", "pw");
		favourite(reader, first);
		favourite(reader, second);

		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) collection.findViewById(R.id.list_n2post);
		waitFor(() -> IntentionData.myCollections.size() == 2);
		// The post favourited second is at index 0, so the list shows the newest favourite first.
		assertEquals("收藏二", IntentionData.myCollections.get(0).getTitle());
		apart();
		pullDown(list);
		waitFor(() -> !list.isRefreshing());
		// Refreshing must replace the list rather than append to it, keeping the size at 2.
		assertEquals(2, IntentionData.myCollections.size());

		signupAndLogin("nothing", "pw");
		apart();
		CollectionActivity empty = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// Because myCollections is static, the empty account's screen must also reset it to zero,
		// besides showing the empty view.
		waitFor(() -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, IntentionData.myCollections.size());
	}
}
