/*
 * Makes a tucao post against the local server: a picture is picked through the image dialog's
 * first option and the gallery, and the text is split into lines for the preview intent.
 * Confirming the preview dialog must then queue a "newtc" post under the logged-in user's name.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishTucaoTest extends ServerTest {

	@Test
	public void aPictureWithItsTucaoIsPreviewedAndPublished() throws Exception {
		signupAndLogin("tucao", "pw");
		PublishTucaoActivity tucao = Robolectric.buildActivity(PublishTucaoActivity.class).setup().get();
		tucao.findViewById(R.id.tucao_img).performClick();
		// The dialog's first item is expected to start a gallery pick, which is answered here with
		// a PNG file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(tucao).getNextStartedActivity();
		shadowOf(tucao).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("tucao.png", 460, 460))));
		// two lines, then a character of the first deleted: the preview gets the lines as they stand
		EditText text = (EditText) tucao.findViewById(R.id.et_tucao);
		text.setText("今天早饭吃什么");
		text.append("\n好吃");
		// Deleting from index 2 to 3 removes the third character of the first line, so the first
		// extra is that line without it and the second keeps its leading newline.
		text.getText().delete(2, 3);
		tucao.findViewById(R.id.tucao_sub_sell).performClick();
		Intent lines = shadowOf(tucao).getNextStartedActivity();
		assertEquals("今天饭吃什么", lines.getStringExtra("tuCaoText1"));
		assertEquals("\n好吃", lines.getStringExtra("tuCaoText2"));

		// With a single line of text, the press is expected to start the network preview screen.
		text.setText("这也能叫早饭");
		tucao.findViewById(R.id.tucao_sub_sell).performClick();
		Intent preview = shadowOf(tucao).getNextStartedActivity();
		assertEquals(SubPreNetActivity.class.getName(), preview.getComponent().getClassName());

		Robolectric.buildActivity(SubPreNetActivity.class, preview).setup();
		waitFor(() -> NoticeDialog.nd != null && NoticeDialog.nd.isShowing());
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(() -> !server.getStore().pendingPosts().isEmpty());
		Store.Post post = server.getStore().pendingPosts().get(0);
		assertEquals("newtc", post.kind);
		assertEquals("tucao", post.user);
	}
}
