/*
 * Checks the config screen against saved settings. It stores a proxy, rebuilds the screen, and
 * expects the proxy field to show it and the URL field to show the current API host. Saving with
 * an empty URL stores the proxy but keeps the host and leaves the screen open. A non-empty URL
 * replaces the host and finishes the screen.
 */
package com.synerix.intention.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
	/**
	 * Captured before the test writes the static host, and restored after it, so later tests in
	 * the same run see the original value.
	 */
	private final String host = URLs.API3_HOST;

	@After
	public void restoreHost() {
		URLs.API3_HOST = host;
	}

	@Test
	public void savesTheProxyAndTakesOnlyANonEmptyHost() {
		// The first build only supplies a Context for saving the proxy; the second build reads it
		// while setting up.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).create().get();
		SPUtil.setLocalInfo(config, "setting", "config_proxy", "127.0.0.1:8888");
		config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// Fields are found by position in the layout's first child, proxy, url and ok in that
		// order, so reordering them breaks this test.
		ViewGroup root = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
		EditText proxy = (EditText) root.getChildAt(0);
		EditText url = (EditText) root.getChildAt(1);
		View ok = root.getChildAt(2);
		assertEquals("127.0.0.1:8888", proxy.getText().toString());
		assertEquals(host, url.getText().toString());

		proxy.setText("127.0.0.1:9999");
		url.setText("");
		ok.performClick();
		assertEquals("127.0.0.1:9999", SPUtil.getLocalInfo(config, "setting", "config_proxy"));
		// The same click already saved the proxy, yet the empty URL left the host unchanged and
		// the screen open.
		assertEquals(host, URLs.API3_HOST);
		assertFalse(config.isFinishing());

		url.setText("http://127.0.0.1:9999/v2/android/270");
		ok.performClick();
		assertEquals("http://127.0.0.1:9999/v2/android/270", URLs.API3_HOST);
		assertTrue(config.isFinishing());
	}
}
