/*
 * Exercises ReleaseActivity, the list of the user's own posts, with one post in each review state:
 * published, refused and still pending. It checks that the row of each state offers the right
 * actions. It also checks that a delete made while offline fails and keeps the post, and that the
 * same delete with the network back removes it on the server and in IntentionData.userArtPost.
 * Finally it checks that opening the screen while logged out starts LoginActivity.
 */
package com.synerix.intention.n2mine.release;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.n2mine.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest extends ServerTest {

	/** The row of the list that shows the post with the given status, in the reused view if one is given. */
	private View row(ListView list, String status, View reused) {
		// Linear scan over the adapter, headers included: the first Post whose status equals the
		// given one wins. The result is null when none matches, and the caller then fails on
		// findViewById.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.synerix.intention.entity.Post
					&& status.equals(((com.synerix.intention.entity.Post) item).getStatus())) {
				// Passing a previously built row as the reused view checks that the adapter
				// rebinds every part of it for the new post.
				return list.getAdapter().getView(i, reused, list);
			}
		}
		return null;
	}

	@Test
	public void myPostsShowTheirReviewStateAndARefusedOneIsDeleted() throws Exception {
		publish("通过的帖子");
		User me = appContext.getUserInfo();
		server.getStore().refuse(send("没通过的帖子", "0"));
		// Sending without publishing or refusing leaves this post in its pending state.
		send("还在审核的帖子", "0");

		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) release.findViewById(R.id.lv_release)).getRefreshableView();
		waitFor(() -> IntentionData.userArtPost.size() == 3);
		Set<String> states = new HashSet<String>();
		for (com.synerix.intention.entity.Post post : IntentionData.userArtPost) {
			states.add(post.getStatus());
		}
		// Three distinct statuses show that each post keeps its own review state in the list.
		assertEquals(3, states.size());

		row(list, "1", null).findViewById(R.id.ll_share).performClick();
		// getNextStartedActivity consumes the recorded intent, so the null check after the next
		// click sees only what that click started.
		assertEquals(ShareActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());
		// the picture menu's share on a pending post, in a row reused from the published one, shares nothing
		row(list, "2", row(list, "1", null)).findViewById(R.id.ll_share).performClick();
		assertEquals(null, shadowOf(release).getNextStartedActivity());

		// offline, a delete says it failed and keeps the post
		ConnectivityManager network = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored once the offline delete has
		// been checked.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Status "3" is the refused post, as the final check on the deleted post's status
		// confirms; the delete only runs after the NoticeDialog's enter button is pressed.
		row(list, "3", null).findViewById(R.id.ibtn_release_foo2t_del).performClick();
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, IntentionData.userArtPost.size());
		shadowOf(network).setActiveNetworkInfo(online);

		row(list, "3", null).findViewById(R.id.ibtn_release_foo2t_del).performClick();
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		// Both the server's deleted list and the local list must change before the test goes on.
		settle(() -> server.getStore().deletedPosts.size() == 1 && IntentionData.userArtPost.size() == 2);
		apart();
		assertEquals(Store.Post.REFUSED, server.getStore().deletedPosts.get(0).status);

		appContext.cleanLoginInfo();
		apart();
		Robolectric.buildActivity(ReleaseActivity.class).setup();
		// peekNextStartedActivity does not consume the intent, so the wait leaves it for
		// getNextStartedActivity to read.
		waitFor(() -> shadowOf(appContext).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(appContext).getNextStartedActivity().getComponent().getClassName());
	}
}
