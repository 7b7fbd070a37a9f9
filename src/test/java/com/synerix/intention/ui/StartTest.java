/*
 * Tests the start-up path. The splash screen must finish after its delay and start the welcome
 * guide on a first run, or the tab host once the "isFirstIn" preference is false. The guide must
 * clear that preference, page through five pages with its indicator dots following the current
 * page, and end in the tab host.
 */
package com.synerix.intention.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.synerix.intention.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent splashTo() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of looper time covers the splash delay, so the next screen has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private int dot(Welcome welcome, int id) {
		// Reads which drawable resource the dot was created from, to tell the highlighted dot from
		// the plain one.
		return shadowOf(((ImageView) welcome.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheMainTabs() {
		Intent intent = splashTo();
		assertEquals(Welcome.class.getName(), intent.getComponent().getClassName());

		Welcome welcome = Robolectric.buildActivity(Welcome.class, intent).setup().get();
		// true is the default for a missing key, so the check passes only if the guide wrote
		// false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// On page 2 the dot with id page2 uses welcome_d1 and the previous dot, page1, is back to
		// welcome_d2.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.welcome_d1, dot(welcome, R.id.page2));
		assertEquals(R.drawable.welcome_d2, dot(welcome, R.id.page1));
		pager.setCurrentItem(4);
		// Pending main-thread work is run before the dots for page 4 are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.welcome_d1, dot(welcome, R.id.page4));
		assertEquals(R.drawable.welcome_d2, dot(welcome, R.id.page3));

		View into = welcome.findViewById(R.id.into);
		into.performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(BottomTabActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunsGoStraightToTheMainTabs() {
		// commit writes at once, so the splash screen reads false.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		assertEquals(BottomTabActivity.class.getName(), splashTo().getComponent().getClassName());
	}
}
