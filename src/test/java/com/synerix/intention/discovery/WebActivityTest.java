/*
 * Opens the web screen with a title and a URL extra, then checks that this URL is loaded and that
 * file access is off. A download handed to the page's download listener must, once the notice
 * dialog is confirmed, produce exactly one DownloadManager request for that same URL.
 */
package com.synerix.intention.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.synerix.intention.R;
import com.synerix.intention.common.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void opensItsUrlAndHandsADownloadToTheDownloadManager() {
		Intent intent = new Intent().putExtra("title", "帮助").putExtra("url", "http://api.app.example/v2/android/help");
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView wv = (WebView) activity.findViewById(R.id.wv_detail);
		ShadowWebView web = shadowOf(wv);
		assertEquals("http://api.app.example/v2/android/help", web.getLastLoadedUrl());
		assertFalse(wv.getSettings().getAllowFileAccess());

		web.getDownloadListener().onDownloadStart("http://download.humorapp.example/a.apk", "ua", "", "application/vnd.android.package-archive", 10);
		// The confirm dialog is reached through the static NoticeDialog.nd, and a request is
		// expected only after its enter button is pressed.
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://download.humorapp.example/a.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}
}
