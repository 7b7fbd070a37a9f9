/*
 * Covers account flows against the test server: registration, password login, sign-in through the
 * QQ button, and user info kept across a restart. The register and login helpers fill the form,
 * click submit and return at once, so each test then waits for the activity to finish, a toast
 * text or a change in appContext's login state. cleanLoginInfo between steps drops the local login
 * so the next step starts logged out, while the server keeps the account.
 */
package com.synerix.intention.n2mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	/**
	 * Both password fields get the same text, so a mismatch between them is never the reason a
	 * registration fails here.
	 */
	private RegisterActivity register(String name, String mail, String pass) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.regist_uname)).setText(name);
		((EditText) activity.findViewById(R.id.regist_email)).setText(mail);
		((EditText) activity.findViewById(R.id.regist_password)).setText(pass);
		((EditText) activity.findViewById(R.id.regist_password2)).setText(pass);
		activity.findViewById(R.id.regist_complete).performClick();
		return activity;
	}

	private LoginActivity login(String name, String pass) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_user)).setText(name);
		((EditText) activity.findViewById(R.id.et_pw)).setText(pass);
		activity.findViewById(R.id.ib_login).performClick();
		return activity;
	}

	@Test
	public void registerLogsTheNewUserInAndATakenNameIsRefused() {
		// Success shows as the activity finishing, with appContext logged in as the new user with
		// the given mail.
		final RegisterActivity activity = register("小明", "xm@example.com", "secret");
		waitFor(() -> activity.isFinishing());
		assertTrue(appContext.isLogin());
		assertEquals("小明", appContext.getUserInfo().getUser());
		assertEquals("xm@example.com", appContext.getUserInfo().getMail());

		appContext.cleanLoginInfo();
		// The same name with another mail and password must be refused with the taken-name toast,
		// leaving the app logged out.
		register("小明", "xm2@example.com", "other");
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(appContext.isLogin());
	}

	@Test
	public void loginWithPasswordAndAWrongPasswordIsRefused() throws Exception {
		signupAndLogin("alice", "pw1");
		appContext.cleanLoginInfo();

		// The wrong password must produce the msg_login_fail toast and leave the app logged out;
		// only then is the right password tried in a fresh LoginActivity.
		login("alice", "wrong");
		String failed = appContext.getString(R.string.msg_login_fail);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(appContext.isLogin());

		final LoginActivity activity = login("alice", "pw1");
		waitFor(() -> activity.isFinishing());
		assertTrue(appContext.isLogin());
		assertEquals("alice", appContext.getUserInfo().getUser());
	}

	@Test
	public void anUnknownThirdPartyAccountSignsUpAndAKnownOneLogsInAndIsBound() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.ll4_qq_login).performClick();
		// The next activity starts after a callback rather than on the click, so the test peeks
		// until a start is recorded before getNextStartedActivity consumes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefectInfoActivity.class.getName(), next.getComponent().getClassName());

		final PrefectInfoActivity info = Robolectric.buildActivity(PrefectInfoActivity.class, next).setup().get();
		((EditText) info.findViewById(R.id.info_et_user)).setText("qq_user");
		((EditText) info.findViewById(R.id.info_et_email)).setText("qq@example.com");
		((EditText) info.findViewById(R.id.info_et_pw)).setText("pw");
		// Submitting the form creates the qq_user account and logs it in.
		info.findViewById(R.id.prefect_info_commit).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("qq_user", appContext.getUserInfo().getUser());

		appContext.cleanLoginInfo();
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.ll4_qq_login).performClick();
		// The second QQ login finds the bound account and finishes without the info form; the
		// stored q_uid becoming "1" is waited for separately instead of asserted once.
		waitFor(() -> again.isFinishing());
		assertEquals("qq_user", appContext.getUserInfo().getUser());
		waitFor(() -> "1".equals(appContext.getUserInfo().getQ_uid()));
	}

	@Test
	public void userInfoIsLoadedAndKeptAcrossARestart() throws Exception {
		signupAndLogin("bob", "pw");
		// A one-element array lets the anonymous handler set a flag that the lambda below can
		// read, since a plain local boolean cannot be assigned from the inner class.
		final boolean[] saved = new boolean[1];
		new GetUserInfo(appContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The flag follows the latest message, true only when it is SAVE_INFO_SUCC.
				saved[0] = msg.what == GetUserInfo.SAVE_INFO_SUCC;
			}
		}).saveUserInfo();
		waitFor(() -> saved[0]);

		// what SplashActivity reads at the next start
		appContext.initUserInfo();
		// After initUserInfo reloads the saved info, the login state, name, mail and an issigned
		// value of "0" must all be restored.
		assertTrue(appContext.isLogin());
		assertEquals("bob", appContext.getUserInfo().getUser());
		assertEquals("bob@example.com", appContext.getUserInfo().getMail());
		assertEquals("0", appContext.getUserInfo().getIssigned());
	}
}
