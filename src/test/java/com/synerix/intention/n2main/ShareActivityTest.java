/*
 * Shares a published post as a logged-in user. The post is set as the app's share object before
 * any ShareActivity is built with share_type 0. The test checks that sharing posts a notification,
 * collecting adds a favourite, and cancelling while offline finishes the screen but keeps the
 * favourite. Once back online, the button reads as cancel, and confirming empties the favourites.
 */
package com.synerix.intention.n2main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTest {

	private ShareActivity open() {
		return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("share_type", 0)).setup().get();
	}

	@Test
	public void aPostIsSharedAndGoesToFavouritesAndBack() throws Exception {
		int id = publish("分享的帖子");
		User reader = signupAndLogin("sharer", "pw");
		// The share object is set once, so all three screens opened below share this one post.
		appContext.setShareObj(appContext.getArtRequest(appContext, "/get_art/" + id, null));

		ShareActivity share = open();
		share.findViewById(R.id.ibtn_share_weibo).performClick();
		NotificationManager nm = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		assertEquals("新浪微博" + share.getString(R.string.sharing),
				shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

		share.findViewById(R.id.ibtn_share_collect).performClick();
		int uid = Integer.parseInt(reader.getUid());
		waitFor(() -> server.getStore().favourites(uid).size() == 1);

		// offline, cancelling fails and the favourite stays
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network info makes the connectivity manager report no network. The
		// original info is kept first and put back after the offline check.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareActivity offline = open();
		offline.findViewById(R.id.ibtn_share_collect).performClick();
		// Clicking the enter button on the dialog held in the static NoticeDialog.nd confirms the
		// cancel.
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(offline::isFinishing);
		assertEquals(1, server.getStore().favourites(uid).size());
		shadowOf(cm).setActiveNetworkInfo(network);

		ShareActivity again = open();
		// A fresh screen shows the cancel label because the favourite is still stored.
		assertEquals(again.getString(R.string.pd_cancel_faver),
				((android.widget.TextView) again.findViewById(R.id.tv_share_collect)).getText().toString());
		again.findViewById(R.id.ibtn_share_collect).performClick();
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(() -> server.getStore().favourites(uid).isEmpty());
	}
}
