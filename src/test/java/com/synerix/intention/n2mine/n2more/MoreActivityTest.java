/*
 * Tests the settings screen. The switches write their flags to AppConfig, and a second screen
 * instance must show the stored values. Clear cache must empty the app's cache folder. The QQ
 * entry must post a sharing notification. Log out must drop the login, open the login screen and
 * broadcast "login.out.index".
 */
package com.synerix.intention.n2mine.n2more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.synerix.intention.AppConfig;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.n2mine.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends ServerTest {

	@Test
	public void theSwitchesPersist() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		AppConfig config = AppConfig.getAppConfig(activity);
		// Only the push flag is read first, since its start value is not fixed. The other
		// assertions show the expected start values: night mode and wifi update off, voice and
		// vibrate on.
		boolean push = config.isMessage_push_flag();
		activity.findViewById(R.id.sw_night_mode).performClick();
		activity.findViewById(R.id.sw_wifi_update).performClick();
		activity.findViewById(R.id.sw_message_push).performClick();
		activity.findViewById(R.id.sw_notice_voice).performClick();
		activity.findViewById(R.id.sw_notice_vibrate).performClick();
		assertTrue(config.isNight_mode_flag());
		assertTrue(config.isWifi_update_flag());
		assertEquals(!push, config.isMessage_push_flag());
		assertFalse(config.isNotice_voice_flag());
		assertFalse(config.isNotice_vibrate_flag());

		// A new instance reads the stored config, so its checkboxes prove the values were saved
		// and were not just held by the first screen.
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.sw_night_mode)).isChecked());
		assertFalse(((android.widget.CheckBox) again.findViewById(R.id.sw_notice_voice)).isChecked());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		// The file sits in a subfolder, so clearing must also reach nested folders; its 4096 bytes
		// make the cache size non-zero before the click.
		File cached = new File(appContext.getCacheDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[4096]);
		out.close();
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		activity.findViewById(R.id.clear_cache).performClick();
		// The check waits for the file to disappear, then requires the whole cache folder,
		// measured with FileUtils.getDirSize, to total 0 bytes.
		waitFor(() -> !cached.exists());
		assertEquals(0, FileUtils.getDirSize(appContext.getCacheDir()));
	}

	@Test
	public void sharingTheAppGoesThroughTheShareStandIn() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		activity.findViewById(R.id.ll_more_qq).performClick();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		// The ticker text is "QQ" followed by the app's sharing string, so it identifies which
		// share entry was used.
		assertEquals("QQ" + activity.getString(R.string.sharing),
				shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}

	@Test
	public void logOutClearsTheUserAndGoesBackToLogin() throws Exception {
		signupAndLogin("frank", "pw");
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		activity.findViewById(R.id.tv_login_out).performClick();
		assertFalse(appContext.isLogin());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// BottomTabActivity answers this broadcast by switching back to its home tab, as
		// BottomTabActivityTest shows.
		assertTrue(shadowOf(appContext).getBroadcastIntents().stream().anyMatch(i -> "login.out.index".equals(i.getAction())));
	}
}
