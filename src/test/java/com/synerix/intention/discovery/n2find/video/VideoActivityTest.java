/*
 * Plays a seeded video item on its surface and posts a comment. After the intro text shows, the
 * test calls surfaceCreated on each callback registered on the fake surface holder. It then taps
 * the play control twice and checks that its drawable switches from one icon to the other.
 */
package com.synerix.intention.discovery.n2find.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends ServerTest {

	@Test
	public void aVideoItemPlaysOnItsSurfaceAndTakesComments() throws Exception {
		signupAndLogin("viewer", "pw");
		JSONObject video = server.getStore().seed.getJSONArray("columns").getJSONObject(1).getJSONArray("items").getJSONObject(0);
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
				new Intent().putExtra("id", video.getString("id"))).setup().get();
		// The null check keeps the wait from failing while the intro view cannot yet be found.
		waitFor(() -> activity.findViewById(R.id.tv_detail_about) != null && video.getString("intro")
				.equals(((TextView) activity.findViewById(R.id.tv_detail_about)).getText().toString()));

		// the host creates the surface and its player takes any video as 60 s long
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.video_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ImageView control = (ImageView) activity.findViewById(R.id.ibtn_ctrl_play);
		control.performClick();
		// After the first tap the control shows dt_zt_icon. It must be clickable again before the
		// second tap, which brings back dt_bf_icon.
		assertEquals(R.drawable.dt_zt_icon, shadowOf(control.getDrawable()).getCreatedFromResId());
		waitFor(() -> control.isClickable());
		control.performClick();
		assertEquals(R.drawable.dt_bf_icon, shadowOf(control.getDrawable()).getCreatedFromResId());

		((EditText) activity.findViewById(R.id.pl_mycomment)).setText("拍得不错");
		activity.findViewById(R.id.pl_publish).performClick();
		// The comment is stored under the video item's id.
		waitFor(() -> server.getStore().colComments(video.getString("id")).size() == 1);
	}
}
