/*
 * Checks the review queue. An author posts a GIF and then a still PNG through appContext, and a
 * second account opens the review screen, confirms its notice dialog and votes. An up vote must
 * move the screen to the next post and count on the first stored post. Leaving without a vote
 * brings the second post back in a new activity, where a down vote is counted and the screen
 * reports that nothing is left to review. The index checks rely on stored posts keeping the order
 * in which they were added.
 */
package com.synerix.intention.n2mine;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CheckPostTest extends ServerTest {

	/**
	 * Builds an add-post request from the author's uid, name, password and token, with anon "0",
	 * and sends the picture file with it.
	 */
	private void post(User author, String title, File picture) throws Exception {
		AddPostRequest request = new AddPostRequest();
		request.setUid(author.getUid());
		request.setUser(author.getUser());
		request.setPass(author.getPass());
		request.setToken(author.getToken());
		request.setTitle(title);
		request.setAnon("0");
		appContext.addPicPostRequest(request, picture);
	}

	@Test
	public void votesMoveToTheNextPostUntilNoneIsLeft() throws Exception {
		User author = signupAndLogin("author", "pw");
		File gif = new File(appContext.getExternalCacheDir(), "moving.gif");
		// A blank 200 by 120 image written in GIF format gives a real GIF file without a fixture.
		ImageIO.write(new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "gif", gif);
		post(author, "会动的图", gif);
		post(author, "不会动的图", picture("still.png", 460, 300));
		signupAndLogin("reviewer", "pw");

		CheckPostActivity review = Robolectric.buildActivity(CheckPostActivity.class).setup().get();
		// The review screen opens behind a notice dialog; the static NoticeDialog.nd is confirmed
		// before the first post is checked.
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		TextView title = (TextView) review.findViewById(R.id.ck_name);
		waitFor(() -> "会动的图".equals(title.getText().toString()));
		ImageView gifView = (ImageView) review.findViewById(R.id.post_gif);
		// its still picture first, then the GIF when play is tapped
		waitFor(() -> gifView.getDrawable() instanceof BitmapDrawable);
		review.findViewById(R.id.ibtn_gif_play).performClick();
		waitFor(() -> gifView.getDrawable() instanceof GifDrawable);

		// The up vote must bring the second post's title; only then is the first stored post's up
		// count read as 1.
		review.findViewById(R.id.ck_up).performClick();
		waitFor(() -> "不会动的图".equals(title.getText().toString()));
		Store.Post first = server.getStore().posts().get(0);
		assertEquals(1, first.up);

		// the reviewer leaves without voting on the second post; it is shown again later and voted down
		review.finish();
		CheckPostActivity later = Robolectric.buildActivity(CheckPostActivity.class).setup().get();
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		TextView again = (TextView) later.findViewById(R.id.ck_name);
		waitFor(() -> "不会动的图".equals(again.getText().toString()));
		later.findViewById(R.id.ck_dn).performClick();
		// After the down vote, the expected toast is the empty-queue message, and the second
		// stored post has one down vote.
		waitFor(() -> "暂时没有需要审核的帖子了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.getStore().posts().get(1).down);
	}
}
