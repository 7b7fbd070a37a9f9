/*
 * Checks the plus menu. Each of the six items must start its own action: the post check screen, a
 * content picker, the camera, or one of three publish editors. The plus button must close the
 * menu. Each item gets a fresh activity, and the main looper is idled across the animations so the
 * start has happened before it is read.
 */
package com.synerix.intention.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.synerix.intention.R;
import com.synerix.intention.n2menu.PublishSentenceActivity;
import com.synerix.intention.n2menu.PublishSubtitleActivity;
import com.synerix.intention.n2menu.PublishTucaoActivity;
import com.synerix.intention.n2mine.CheckPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlusActivityTest {

	/** Opens the menu, taps an item and lets its animation end. */
	private Intent choose(int item) {
		// A new activity per item, because a chosen item can finish the menu.
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class).setup().get();
		// Two seconds covers the opening animation; the second idle lets the item's animation end
		// and the start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		plus.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(plus).getNextStartedActivity();
	}

	@Test
	public void eachItemOpensItsEditor() throws Exception {
		assertEquals(CheckPostActivity.class.getName(), choose(R.id.myitem1).getComponent().getClassName());
		assertEquals(Intent.ACTION_GET_CONTENT, choose(R.id.myitem2).getAction());
		// The camera item needs mounted storage and an existing photo folder; without them it
		// starts no capture intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cameraFolder().mkdirs(); // as on a phone
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(R.id.myitem3).getAction());
		assertEquals(PublishSubtitleActivity.class.getName(), choose(R.id.myitem4).getComponent().getClassName());
		assertEquals(PublishTucaoActivity.class.getName(), choose(R.id.myitem5).getComponent().getClassName());
		assertEquals(PublishSentenceActivity.class.getName(), choose(R.id.myitem6).getComponent().getClassName());
	}

	@Test
	public void thePlusButtonClosesTheMenu() {
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The plus button closes the menu; the activity must be finishing after its animation has
		// run.
		plus.findViewById(R.id.jiahao).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(plus.isFinishing());
	}

	/** The camera folder PlusActivity took from the storage when its class was loaded. */
	private static File cameraFolder() throws Exception {
		// getDeclaredField finds the field whatever its access, setAccessible lets a non-public
		// one be read, and get(null) works because the field is static.
		java.lang.reflect.Field dir = PlusActivity.class.getDeclaredField("PHOTO_DIR");
		dir.setAccessible(true);
		return (File) dir.get(null);
	}
}
