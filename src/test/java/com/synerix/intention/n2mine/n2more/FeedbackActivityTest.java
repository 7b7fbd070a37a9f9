/*
 * Checks the feedback form. Sending with an empty text shows a toast and stores nothing on the
 * server. Sending text and a contact, then confirming the dialog, closes the screen and stores one
 * suggestion on the server.
 */
package com.synerix.intention.n2mine.n2more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ServerTest {

	@Test
	public void anEmptyTextIsRefusedAndATextReachesTheServer() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The right navigation button sends; with no text it only toasts.
		activity.findViewById(R.id.ibtn_nav_right).performClick();
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getStore().suggestions.isEmpty());

		((EditText) activity.findViewById(R.id.feedback_content)).setText("图片加载太慢");
		((EditText) activity.findViewById(R.id.feedback_contact)).setText("qq 12345");
		activity.findViewById(R.id.ibtn_nav_right).performClick();
		// NoticeDialog.nd is the dialog the send button opened; the feedback is sent only after
		// its enter button is pressed.
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(() -> activity.isFinishing());
		// The text and the contact reach the server as one content value: the text, a newline,
		// then a labelled contact line.
		assertEquals("图片加载太慢\n联系方式：qq 12345", server.getStore().suggestions.get(0).get("content"));
	}
}
