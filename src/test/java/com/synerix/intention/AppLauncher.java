/*
 * Walks the app's start-up path from SplashActivity. Each round runs the main looper three seconds
 * ahead, takes the activity the current screen started, and builds it from that same intent. It
 * prints each screen's class name until a screen starts nothing more. On Welcome, it moves the
 * pager to its last page and clicks into first.
 */
package com.synerix.intention;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.synerix.intention.ui.SplashActivity;
import com.synerix.intention.ui.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, from SplashActivity and follows the screens it opens:
 * mvn test -Dtest=AppLauncher (surefire leaves it out of the ordinary test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next;
		while (true) {
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			if (screen instanceof Welcome) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.whatsnew_viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				shadowOf(Looper.getMainLooper()).idle();
				screen.findViewById(R.id.into).performClick();
			}
			// Three seconds of looper time lets delayed posts fire. When none started an activity,
			// getNextStartedActivity returns null and the walk ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// Building from the started intent passes its extras on. The class comes from the
			// intent's component, so the intent must name one.
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Reached: " + screen.getClass().getSimpleName());
	}
}
