/*
 * Exercises password recovery and password change. backPw fills the recovery form, clears the tip
 * view and returns its text once it is filled again, so each call yields its own answer rather
 * than the one before. The change test tries a wrong old password first, then the right one, and
 * finally logs in directly through appContext to show that the old password fails and the new one
 * works.
 */
package com.synerix.intention.n2mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.dto.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends ServerTest {

	private String backPw(BackPwActivity activity, String user, String mail) {
		((EditText) activity.findViewById(R.id.info_et_user)).setText(user);
		((EditText) activity.findViewById(R.id.info_et_email)).setText(mail);
		((TextView) activity.findViewById(R.id.tv_tip)).setText("");
		activity.findViewById(R.id.find_now).performClick();
		TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
		waitFor(() -> tip.getText().length() > 0);
		return tip.getText().toString();
	}

	@Test
	public void forgotPasswordAnswersForAKnownAndAnUnknownAccount() throws Exception {
		signupAndLogin("dave", "pw");
		appContext.cleanLoginInfo();
		BackPwActivity activity = Robolectric.buildActivity(BackPwActivity.class).setup().get();
		// An empty user name gets tip_find_back_pw_1, a known name with its mail gets
		// tip_find_back_pw, and an unknown name gets the wrong-name-or-mail message.
		assertEquals(activity.getString(R.string.tip_find_back_pw_1), backPw(activity, "", "dave@example.com"));
		assertEquals(activity.getString(R.string.tip_find_back_pw), backPw(activity, "dave", "dave@example.com"));
		assertEquals("用户名或邮箱不正确", backPw(activity, "nobody", "dave@example.com"));
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		signupAndLogin("erin", "old");
		ModifyPwActivity activity = Robolectric.buildActivity(ModifyPwActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_pass_orig)).setText("bad");
		((EditText) activity.findViewById(R.id.et_pass_new)).setText("new");
		((EditText) activity.findViewById(R.id.et_pass_new_resure)).setText("new");
		activity.findViewById(R.id.resure_modify).performClick();
		// The wrong old password produces a toast and leaves the activity open, so the same form
		// is reused with only the old field corrected.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.et_pass_orig)).setText("old");
		activity.findViewById(R.id.resure_modify).performClick();
		waitFor(() -> activity.isFinishing());
		// A successful change finishes the activity and logs the app out.
		assertFalse(appContext.isLogin());

		LoginRequest request = new LoginRequest();
		request.setUser("erin");
		request.setPass("old");
		// appContext.login returns its response directly: with the old password it carries an
		// error, and with the new one it carries none.
		assertNotNull(appContext.login(request).getError());
		request.setPass("new");
		assertNull(appContext.login(request).getError());
	}
}
