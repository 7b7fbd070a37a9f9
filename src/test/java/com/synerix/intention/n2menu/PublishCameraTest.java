/*
 * Publishes a camera photo with a title. The plus screen's camera item must start an image capture
 * intent. The test plays the camera by copying a generated picture to the EXTRA_OUTPUT path and
 * answering RESULT_OK with no data. It then opens the publish screen from the intent that follows,
 * types a title and sends. The post must come first in the server's pending queue, with a stored
 * picture file that is not empty.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.ui.PlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishCameraTest extends ServerTest {

	@Test
	public void aCameraPhotoWithTextGoesToTheReviewQueue() throws Exception {
		signupAndLogin("photographer", "pw");
		// Storage is reported as mounted, and the camera folder exists, before PlusActivity is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cameraFolder().mkdirs(); // as on a phone
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class).setup().get();
		// Idling two seconds lets any work the plus screen posted run before and after the camera
		// item is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		plus.findViewById(R.id.myitem3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent camera = shadowOf(plus).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where it was asked to
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picture("shot.png", 800, 600).toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The result has no data intent; the photo is found only through the output path given in
		// the request.
		shadowOf(plus).receiveResult(camera, Activity.RESULT_OK, null);
		Intent publish = shadowOf(plus).getNextStartedActivity();
		assertEquals(PublishCameraActivity.class.getName(), publish.getComponent().getClassName());

		PublishCameraActivity activity = Robolectric.buildActivity(PublishCameraActivity.class, publish).setup().get();
		((EditText) activity.findViewById(R.id.contribute_title)).setText("楼下的猫又胖了");
		activity.findViewById(R.id.ibtn_nav_right).performClick();
		waitFor(() -> activity.isFinishing());
		Store.Post post = server.getStore().pendingPosts().get(0);
		assertEquals("楼下的猫又胖了", post.title);
		assertTrue(server.getStore().file(post.picture).length > 0);
	}

	/** The camera folder PlusActivity took from the storage when its class was loaded. */
	private static File cameraFolder() throws Exception {
		// PHOTO_DIR is a private static field, so it is read by reflection after setAccessible.
		// get(null) works because no instance is needed for a static field.
		java.lang.reflect.Field dir = PlusActivity.class.getDeclaredField("PHOTO_DIR");
		dir.setAccessible(true);
		return (File) dir.get(null);
	}
}
