/*
 * Checks the update flow started from MoreActivity's update button against the version object in
 * the test server's seed. A newer version opens UpdateActivity and sends the "more.have.msg"
 * broadcast, and its dialog names the new version. The file it points to then downloads through
 * ApiClient with the size the version response gives, while a file the server lacks reports
 * failure and leaves no file behind. The other two tests change the seed's version string: a
 * shorter "3.0" still counts as newer and, with external storage unmounted, fails its download,
 * while "2.7.0" is reported as the newest and starts nothing.
 */
package com.synerix.intention.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.n2mine.n2more.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTest {

	/** The two checks ask for the same URL. */
	@Before
	public void keepApart() throws InterruptedException {
		apart();
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() {
		// External storage is mounted here so that the first test runs the full download path; the
		// second test unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.update).performClick();
		waitFor(() -> appContext.isUpdate());
		Intent offer = shadowOf(appContext).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
		// Any broadcast with the "more.have.msg" action passes, whatever other broadcasts were
		// sent.
		assertTrue(shadowOf(appContext).getBroadcastIntents().stream().anyMatch(i -> "more.have.msg".equals(i.getAction())));

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
		String content = ((TextView) NoticeDialog.nd.findViewById(R.id.tv_content)).getText().toString();
		// The dialog text must begin with the fixed prefix followed by the version string from the
		// server's response.
		assertTrue(content, content.startsWith("发现新版本" + appContext.getVersionResponse().getVersion()));
		// the placeholder apk is fetched, and refused for not carrying the app's signature
		NoticeDialog.nd.findViewById(R.id.dialog_cancel).performClick();
		String refused = update.getString(R.string.tip_download_err2);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

		File apk = new File(appContext.getCacheDir(), "update.apk");
		// A one-element array lets the anonymous callback write a result the test can read; -1
		// marks that the callback has not run yet.
		final int[] status = { -1 };
		DownLoadCallBack done = new DownLoadCallBack() {
			@Override
			public void notifydownload(com.synerix.intention.http.DownLoadToolUtil task, int resultStatus) {
				status[0] = resultStatus;
			}
		};
		ApiClient.downloadFile(appContext.getVersionResponse().getUrl(), apk.getPath(), done);
		waitFor(() -> status[0] != -1);
		assertEquals(DownLoadCallBack.DOWNLOAD_SUCCESS, status[0]);
		// The downloaded length must equal the filesize the version response reports, so a partial
		// or empty file fails the test.
		assertEquals(appContext.getVersionResponse().getFilesize(), apk.length());

		// a file the server hasn't: no empty file is left to pass for a downloaded one
		File missing = new File(appContext.getCacheDir(), "missing.apk");
		status[0] = -1;
		// The server answers 404 for a file name it cannot resolve, which is the case this
		// download exercises.
		ApiClient.downloadFile(server.fileUrl("missing.apk"), missing.getPath(), done);
		waitFor(() -> status[0] != -1);
		assertEquals(DownLoadCallBack.DOWNLOAD_FAILD, status[0]);
		// The target file must not exist after the failure, not merely be empty.
		assertFalse(missing.exists());
	}

	@Test
	public void aVersionWithFewerPartsIsNewerAndNeedsTheStorage() {
		// "2.7.0" counts as the same version in the last test, so "3.0" is newer even though it
		// has one part fewer.
		server.getStore().seed.getJSONObject("version").put("version", "3.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.update).performClick();
		waitFor(() -> appContext.isUpdate());
		Intent offer = shadowOf(appContext).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
		NoticeDialog.nd.findViewById(R.id.dialog_cancel).performClick();
		String failed = update.getString(R.string.tip_download_err2);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The storage failure must leave MoreActivity open.
		assertTrue(!more.isFinishing());
	}

	@Test
	public void theSameVersionIsTheNewest() {
		// The version is set equal to the one the app treats as current, so no update is offered.
		server.getStore().seed.getJSONObject("version").put("version", "2.7.0");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.update).performClick();
		String newest = more.getString(R.string.tip_update_1);
		waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
		// No activity may have been started, so UpdateActivity was not opened.
		assertEquals(null, shadowOf(appContext).getNextStartedActivity());
	}
}
