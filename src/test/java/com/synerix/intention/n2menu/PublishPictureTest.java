/*
 * Publishes a gallery picture with a title. pickThroughTheGallery walks from the plus screen's
 * gallery item through a faked gallery result and the zoom screen to the publish screen. The first
 * test checks that sending while logged out opens login. After login, the post must join the
 * pending queue under the user's name with a stored picture, and the user's own file must survive
 * publishing and choosing another picture on the second zoom screen. The second test checks that
 * an empty screen is refused with a toast and stores nothing.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.PlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishPictureTest extends ServerTest {

	private PublishPictureActivity pickThroughTheGallery(File picture) {
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class).setup().get();
		// Idling two seconds lets work the plus screen posted run before its gallery item is
		// clicked and before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		plus.findViewById(R.id.myitem2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent gallery = shadowOf(plus).getNextStartedActivity();
		// The gallery answers with the picture as a file Uri. The zoom screen must then receive
		// that same path as its picPath extra.
		shadowOf(plus).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent zoom = shadowOf(plus).getNextStartedActivity();
		assertEquals(ImageZoomForPicture.class.getName(), zoom.getComponent().getClassName());
		assertEquals(picture.getPath(), zoom.getStringExtra("picPath"));

		ImageZoomForPicture zoomer = Robolectric.buildActivity(ImageZoomForPicture.class, zoom).setup().get();
		zoomer.findViewById(R.id.zoom_ok).performClick();
		// Confirming on the zoom screen starts the publish screen, and its intent builds the
		// returned activity.
		Intent publish = shadowOf(zoomer).getNextStartedActivity();
		return Robolectric.buildActivity(PublishPictureActivity.class, publish).setup().get();
	}

	@Test
	public void aPictureFromTheGalleryWithTextGoesToTheReviewQueue() throws Exception {
		File picture = picture("pick.png", 460, 300);
		PublishPictureActivity publish = pickThroughTheGallery(picture);
		((EditText) publish.findViewById(R.id.contribute_title)).setText("今天的晚霞真好看");
		publish.findViewById(R.id.ibtn_nav_right).performClick();
		// Sending before any login starts the login screen instead of publishing.
		assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

		signupAndLogin("painter", "pw");
		publish.findViewById(R.id.ibtn_nav_right).performClick();
		waitFor(() -> publish.isFinishing());
		Store.Post post = server.getStore().pendingPosts().get(0);
		assertEquals("今天的晚霞真好看", post.title);
		// The stored author is the name given to signupAndLogin.
		assertEquals("painter", post.user);
		assertTrue(server.getStore().file(post.picture).length > 0);
		// the user's own file stays, also when another picture is chosen on the zoom screen
		assertTrue(picture.exists());
		publish.findViewById(R.id.contribute_img).performClick();
		ImageZoomForPicture2 zoomer = Robolectric.buildActivity(ImageZoomForPicture2.class, shadowOf(publish).getNextStartedActivity()).setup().get();
		zoomer.findViewById(R.id.zoom_change).performClick();
		// The change button starts a picker. Answering it with a new file must leave the first
		// file in place.
		shadowOf(zoomer).receiveResult(shadowOf(zoomer).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("other.png", 460, 300))));
		assertTrue(picture.exists());
	}

	@Test
	public void neitherTextNorPictureIsRefused() throws Exception {
		signupAndLogin("empty", "pw");
		// Built with no intent extras and given no title, the screen has neither text nor picture,
		// so sending is refused.
		PublishPictureActivity publish = Robolectric.buildActivity(PublishPictureActivity.class).setup().get();
		publish.findViewById(R.id.ibtn_nav_right).performClick();
		assertEquals("图片不能为空!", ShadowToast.getTextOfLatestToast());
		// Nothing may reach the server's post list after the refusal.
		assertTrue(server.getStore().posts().isEmpty());
	}
}
