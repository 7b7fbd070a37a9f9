/*
 * Runs one radio item through its screen against the local server: the details load, a download is
 * saved, and playback goes through the app's own service, bound by hand, with pause, seek, end and
 * replay. Two comments must then raise the shown count by two.
 */
package com.synerix.intention.discovery.n2find.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest extends ServerTest {

	@Test
	public void aRadioItemPlaysPausesSeeksAndTakesComments() throws Exception {
		signupAndLogin("listener", "pw");
		JSONObject radio = server.getStore().seed.getJSONArray("columns").getJSONObject(0).getJSONArray("items").getJSONObject(0);
		// the host binds the app's own player service
		RadioService service = Robolectric.buildService(RadioService.class).create().get();
		IAudioService player = IAudioService.Stub.asInterface(service.onBind(new Intent()));
		shadowOf(appContext).setComponentNameAndServiceForBindService(new ComponentName(appContext, RadioService.class),
				player.asBinder());

		RadioActivity activity = Robolectric.buildActivity(RadioActivity.class,
				new Intent().putExtra("id", radio.getString("id"))).setup().get();
		TextView about = (TextView) activity.findViewById(R.id.tv_detail_about);
		waitFor(() -> radio.getString("intro").equals(about.getText().toString()));

		// a download is kept under the radio's title and played from there
		activity.findViewById(R.id.ibtn_download).performClick();
		// DOWNLOAD_SAVE_PATH is used as a directory prefix, with the title and ".mp3" appended
		// directly after it.
		File saved = new File(AppContext.DOWNLOAD_SAVE_PATH + radio.getString("title") + ".mp3");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载完成"));
		assertTrue(saved.exists());

		// the host's player takes any audio as 200 s long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		activity.findViewById(R.id.ibtn_play).performClick();
		// A short run of looper time lets the play request reach the service before its state is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("检测资源已下载，正在从本地读取播放", ShadowToast.getTextOfLatestToast());
		assertEquals(RadioService.STATE_PLAYING, player.getState());
		SeekBar progress = (SeekBar) activity.findViewById(R.id.sb_pro);
		// On a 200 s track the label is expected near 01:40, half the track; the "01:4" prefix
		// leaves room for a few seconds of play after the seek.
		progress.setProgress(50);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		TextView time = (TextView) activity.findViewById(R.id.tv_seek_pro);
		waitFor(() -> time.getText().toString().startsWith("01:4"));
		activity.findViewById(R.id.ibtn_play).performClick();
		assertEquals(RadioService.STATE_PAUSE, player.getState());
		// played on to its end, it plays again from the start
		activity.findViewById(R.id.ibtn_play).performClick();
		// Playback resumes near 100 s, so 200 s of looper time carries it past the 200 s end and
		// the state falls to stop; the press after that plays again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		assertEquals(RadioService.STATE_STOP, player.getState());
		activity.findViewById(R.id.ibtn_play).performClick();
		assertEquals(RadioService.STATE_PLAYING, player.getState());

		// each comment counts
		TextView comments = (TextView) activity.findViewById(R.id.tv_radio_comment_num);
		// Read before either comment is sent, so the expected text is the shown count plus two: a
		// count of 5 becomes "7".
		String twoMore = String.valueOf(Integer.parseInt(comments.getText().toString()) + 2);
		((EditText) activity.findViewById(R.id.pl_mycomment)).setText("好听");
		activity.findViewById(R.id.pl_publish).performClick();
		waitFor(() -> server.getStore().colComments(radio.getString("id")).size() == 1);
		// Lets 700 ms pass on both clocks before the second comment and its follow-up requests.
		apart();
		((EditText) activity.findViewById(R.id.pl_mycomment)).setText("真好听");
		activity.findViewById(R.id.pl_publish).performClick();
		waitFor(() -> twoMore.equals(comments.getText().toString()));
	}
}
