/*
 * Drives MessageActivity against the test server's message store. The first test follows one
 * system message from display, through a tap that should mark it read both on the server and in
 * the local content provider, to deletion with the trash button. The second seeds more messages
 * than one page holds and checks that loading the next page changes the list only once the main
 * looper runs.
 */
package com.synerix.intention.n2mine.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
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
	 * Sends a down and an up 50 ms apart at (10, 10) through dispatchTouchEvent, so the row's
	 * touch handling sees a real gesture rather than only performClick.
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
		// The server's count before the screen opens is the baseline the deletion at the end is
		// measured against.
		int messages = server.getStore().messages(uid).size();
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_messages)).getRefreshableView();
		// The condition asks for the row at child index 1 to exist and to carry a trash button
		// before anything is tapped.
		waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.ibtn_trash) != null);
		Store.Message first = server.getStore().messages(uid).get(0);

		tap(list.getChildAt(1));
		waitFor(() -> "1".equals(String.valueOf(first.status)));
		Cursor rows = activity.getContentResolver().query(DBMsg.CONTENT_URI, null, "id=?", new String[] { String.valueOf(first.id) }, null);
		// requery re-runs the query so each check sees the current row; the chain stops early
		// while the row is missing, and passes only once the provider stores status "1" for this
		// message id.
		waitFor(() -> rows.requery() && rows.moveToFirst() && "1".equals(rows.getString(rows.getColumnIndex("status"))));
		rows.close();

		// The first data row sits at the header count, so its trash button belongs to the message
		// the test just read.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ibtn_trash).performClick();
		settle(() -> server.getStore().messages(uid).size() == messages - 1);
	}

	@Test
	public void theNextPageChangesTheListOnlyOnTheScreensThread() throws Exception {
		User me = signupAndLogin("reader", "pw");
		int uid = Integer.parseInt(me.getUid());
		for (int i = 0; i < 12; i++) {
			server.getStore().addMessage(uid, Store.Message.SYSTEM, Store.Message.SYSTEM_NAME, Store.Message.ABOUT_NOTHING, "消息" + i, "0");
		}
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_messages);
		ListView list = pull.getRefreshableView();
		// The adapter's count includes header and footer views, so every expected count adds this
		// fixed amount.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// Twelve messages are seeded, but only ten are expected before the next page is asked for.
		waitFor(() -> list.getAdapter().getCount() == extra + 10);
		apart();

		scrollToEnd(pull);
		backgroundDone();
		// The background work has finished, yet the count must stay at ten rows until the main
		// looper is idled.
		assertEquals(extra + 10, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Only after the main looper has run are the last two messages added to the list.
		assertEquals(extra + 12, list.getAdapter().getCount());
	}
}
