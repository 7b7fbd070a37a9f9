/*
 * Checks the system-message screen against the test server. A post is published so that the server
 * holds messages for the author. A tap on the first row must mark that message read both in the
 * server's store and in the local message table. The trash button of the first item must then
 * remove one message from the server. The message count is read from the store before the screen
 * opens, so the deletion is checked as exactly one fewer.
 */
package com.synerix.intention.n2mine.msg;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.db.entity.DBMsg;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTest {

	/**
	 * Sends a complete touch gesture, unlike performClick: ACTION_DOWN and ACTION_UP share the
	 * down time t, come 50 ms apart and hit the same point (10, 10). The view's own touch handling
	 * therefore sees one tap.
	 */
	private void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void systemMessagesAreShownMarkedReadDeletedAndKept() throws Exception {
		publish("被审核通过的帖子");
		User author = appContext.getUserInfo();
		int uid = Integer.parseInt(author.getUid());
		int messages = server.getStore().messages(uid).size();
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_messages)).getRefreshableView();
		// Row 1 must exist and carry a trash button before it is tapped; the test taps child 1,
		// not child 0.
		waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.ibtn_trash) != null);
		Store.Message first = server.getStore().messages(uid).get(0);

		tap(list.getChildAt(1));
		// String.valueOf compares the status as text, so the check holds whether status is stored
		// as a number or a string.
		waitFor(() -> "1".equals(String.valueOf(first.status)));
		Cursor rows = activity.getContentResolver().query(DBMsg.CONTENT_URI, null, "id=?", new String[] { String.valueOf(first.id) }, null);
		// The same cursor is requeried on each check, so a row written after the query was opened
		// is still seen.
		waitFor(() -> rows.requery() && rows.getCount() == 1);
		rows.moveToFirst();
		assertEquals("1", rows.getString(rows.getColumnIndex("status")));
		rows.close();

		// the screen re-reads its list from the database on a background thread after marking: let it finish
		apart();
		// A fresh row is built for adapter position getHeaderViewsCount(), the first item after
		// the headers, rather than reusing the child on screen.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ibtn_trash).performClick();
		// messages was counted at the start, before the screen opened; for example 3 stored
		// messages must become 2.
		settle(() -> server.getStore().messages(uid).size() == messages - 1);
	}
}
