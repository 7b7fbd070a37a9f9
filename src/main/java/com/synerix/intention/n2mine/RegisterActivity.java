/*
 * Runs the sign-up screen: a form with username, email, password and confirmation fields that
 * submits an account request, plus QQ-space and Weibo buttons that start social authorization and
 * then a social login. Both flows run their network call in an AsyncTask and report back through
 * one Handler using integer message codes, so every result and progress change is handled on the
 * main thread. The shared field plat tells the handler which flow a result belongs to: null means
 * plain sign-up, non-null means a social login. On success the user data is saved through
 * GetUserInfo, which is given the same handler.
 */
package com.synerix.intention.n2mine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.LoginResponse;
import com.synerix.intention.dto.LoginSNSRequest;
import com.synerix.intention.dto.SignupRequest;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 注册 Activity
 */
public class RegisterActivity extends BaseActivity implements
		OnFocusChangeListener {
	private EditText et_register_username, et_register_email,
			et_register_password, et_register_checkPassword;
	private TextView register_complete;
	private LinearLayout qq_login, weibo_login;
	private ImageButton iv_register_back;
	private AppContext mAppContext;

	private InputMethodManager imm;
	private final static String TAG = RegisterActivity.class.getName();
	private TextView tv_separator_1, tv_separator_2;// 分割线
	private TextView tv_line_1;
	private RelativeLayout rl_nav;// 导航栏
	private TextView tv_top_nav;
	private LoadingDialog mDialog;
	Context context;
	/**
	 * Platform from the last successful authorization; set in the handler's case 17 and cleared by
	 * doRegisterAction and by case 3, it decides how cases 2 and 3 read the message object.
	 */
	private Platform plat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before super.onCreate and setContentView, since window features can no
		// longer change once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.activity_register, null);
		setContentView(v);
		mAppContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		context = this;
		try {
			initView();
			click();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSlideLeft(true);
		// The night-mode flag picks one of two parallel sets of colors and drawables for the same
		// widgets, so a widget added to one branch needs a matching entry in the other.
		if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {// 判断是白天还是夜间模式

			v.setBackgroundResource(R.color.night_bg);

			et_register_username.setTextColor(getResources().getColor(
					R.color.night_text_h));
			et_register_username.setHintTextColor(getResources().getColor(
					R.color.night_text));
			et_register_username
					.setBackgroundResource(R.drawable.edit_input_bg_night);

			et_register_email.setTextColor(getResources().getColor(
					R.color.night_text_h));
			et_register_email.setHintTextColor(getResources().getColor(
					R.color.night_text));
			et_register_email
					.setBackgroundResource(R.drawable.edit_input_bg_0_night);

			et_register_password.setTextColor(getResources().getColor(
					R.color.night_text_h));
			et_register_password.setHintTextColor(getResources().getColor(
					R.color.night_text));
			et_register_password
					.setBackgroundResource(R.drawable.edit_input_bg_0_night);

			et_register_checkPassword.setTextColor(getResources().getColor(
					R.color.night_text_h));
			et_register_checkPassword.setHintTextColor(getResources().getColor(
					R.color.night_text));
			et_register_checkPassword
					.setBackgroundResource(R.drawable.edit_input_bg_0_night);

			qq_login.setBackgroundResource(R.drawable.layout_touming_click_night);
			weibo_login
					.setBackgroundResource(R.drawable.layout_touming_click_night);

			tv_separator_1.setBackgroundResource(R.color.n_line1);
			tv_separator_2.setBackgroundResource(R.color.n_line1);

			tv_line_1.setBackgroundResource(R.color.night_line_deep);

			rl_nav.setBackgroundResource(R.color.bar_night);

		} else {// 白天模式

			v.setBackgroundResource(R.color.white);

			et_register_username.setTextColor(getResources().getColor(
					R.color.biaoqian));
			et_register_username.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			et_register_username
					.setBackgroundResource(R.drawable.edit_input_bg);

			et_register_email.setTextColor(getResources().getColor(
					R.color.biaoqian));
			et_register_email.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			et_register_email
					.setBackgroundResource(R.drawable.edit_input_bg_0);

			et_register_password.setTextColor(getResources().getColor(
					R.color.biaoqian));
			et_register_password.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			et_register_password
					.setBackgroundResource(R.drawable.edit_input_bg_0);

			et_register_checkPassword.setTextColor(getResources().getColor(
					R.color.biaoqian));
			et_register_checkPassword.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			et_register_checkPassword
					.setBackgroundResource(R.drawable.edit_input_bg_0);

			qq_login.setBackgroundResource(R.drawable.layout_touming_click);
			weibo_login.setBackgroundResource(R.drawable.layout_touming_click);

			tv_separator_1.setBackgroundResource(R.color.gray_line);
			tv_separator_2.setBackgroundResource(R.color.gray_line);

			tv_line_1.setBackgroundResource(R.color.tini_gray);

			rl_nav.setBackgroundResource(R.color.bar_light);

		}
		// Padding is set after the backgrounds because assigning a background drawable can replace
		// a view's padding with the drawable's own.
		et_register_username.setPadding(
				UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
		et_register_email.setPadding(UIHelper.dip2px(mAppContext, 30),
				0, 0, 0);
		et_register_password.setPadding(
				UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
		et_register_checkPassword.setPadding(
				UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The loading dialog is created here, so every handler case that shows or dismisses it
		// depends on initView having run.
		mDialog = new LoadingDialog(this, R.style.dialog);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);

		iv_register_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.regist);
		iv_register_back.setVisibility(View.VISIBLE);

		et_register_username = (EditText) findViewById(R.id.regist_uname);
		et_register_email = (EditText) findViewById(R.id.regist_email);
		et_register_password = (EditText) findViewById(R.id.regist_password);
		et_register_checkPassword = (EditText) findViewById(R.id.regist_password2);
		register_complete = (TextView) findViewById(R.id.regist_complete);
		qq_login = (LinearLayout) findViewById(R.id.ll4_qq_login);
		weibo_login = (LinearLayout) findViewById(R.id.ll4_weibo_login);
		tv_separator_1 = (TextView) findViewById(R.id.tv_separator_1);
		tv_separator_2 = (TextView) findViewById(R.id.tv_separator_2);
		tv_line_1 = (TextView) findViewById(R.id.tv_line_1);

		/*
		 * 设置输入框焦点时，文本改变
		 */
		et_register_username.setOnFocusChangeListener(this);
		et_register_email.setOnFocusChangeListener(this);
		et_register_password.setOnFocusChangeListener(this);
		et_register_checkPassword.setOnFocusChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Slides the screen in from the left on each resume; onPause pairs this with a right-out
		// exit animation.
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * 设置监听
	 */
	private void click() {
		// 隐藏键盘
		findViewById(R.id.rl_screen).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the screen background hides the soft keyboard using the tapped
						// view's window token.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					}
				});
		// 返回按钮监听
		iv_register_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注册按钮监听
		register_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doRegisterAction(v);
			}
		});
		// qq授权监听
		qq_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				snsAuthorize(QZone.NAME);
			}
		});
		// 微博授权监听
		weibo_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				snsAuthorize(SinaWeibo.NAME);
			}
		});

	}

	/**
	 * 开始授权验证
	 */
	private void snsAuthorize(String nameString) {
		// The listener below may be called off the main thread, so each callback only posts a
		// message to the handler: 17 for success, 18 for cancel, 19 for error, with the action in
		// arg2 and the platform in obj.
		Platform platform = ShareSDK.getPlatform(this, nameString);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				Message msg = new Message();
				msg.what = 19;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				Message msg = new Message();
				msg.what = 17;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform plat, int action) {
				Message msg = new Message();
				msg.what = 18;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}
		});
		// Code 0 shows the loading dialog before authorize() opens the platform's own flow; each
		// of the three callbacks later dismisses it.
		handler.sendEmptyMessage(0);
		platform.authorize();
	}

	/**
	 * 执行注册请求并关闭软键盘
	 * 
	 * @param v
	 */
	private void doRegisterAction(View v) {
		// The checks run in order and stop at the first failure: any empty field, then email
		// format, then password match, then network state, so only one toast appears per tap.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		String username = et_register_username.getText().toString();
		String email = et_register_email.getText().toString();
		String password = et_register_password.getText().toString();
		String checkPassword = et_register_checkPassword.getText().toString();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(email)
				|| StringUtils.isEmpty(checkPassword)) {
			UIHelper.ToastMessage(RegisterActivity.this,
					getString(R.string.msg_register_is_null));
			return;
		}
		if (!StringUtils.isEmail(email)) {
			UIHelper.ToastMessage(RegisterActivity.this, R.string.msg_login_email_error);
			return;
		}
		// Compares with equals, so case and whitespace count; "abc" and "abc " are treated as
		// different.
		if (!password.equals(checkPassword)) {
			UIHelper.ToastMessage(RegisterActivity.this,
					getString(R.string.msg_register_checkpassword));
			return;
		}
		if (!mAppContext.isNetworkConnected()) {
			UIHelper.setNetworkMethod(RegisterActivity.this, this, false);
			return;
		}
		System.out.println("username  " + username + "  email  " + email);

		// Clearing plat marks the coming result as a sign-up, so case 2 casts to SignupResponse
		// and case 3 shows the server error instead of opening the profile screen.
		plat = null;
		// Arguments are read by position in doInBackground: 0 username, 1 email, 2 password.
		new RegisterAsyncTask().execute(username, email, password);
	}

	/**
	 * 输入框焦点变化时切换提示文字
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the four form fields react; any other view is ignored.
		switch (v.getId()) {
		case R.id.regist_uname:
		case R.id.regist_email:
		case R.id.regist_password:
		case R.id.regist_password2:
			EditText tv = (EditText) v;
			// On focus gain the hint is saved in the view's tag and cleared; on focus loss it is
			// restored from that tag, so the tag holds the hint text while the field is focused.
			if (!hasFocus) {
				tv.setHint(tv.getTag().toString());
			} else {
				String strTag = tv.getHint().toString();
				tv.setTag(strTag);
				tv.setHint("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册的异步任务
	 * 
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * One message per task, obtained when the task is constructed on the main thread and sent
		 * once from onPostExecute; an AsyncTask instance runs only once.
		 */
		Message msg = handler.obtainMessage();
		SignupRequest request = null;
		SignupResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("准备进入注册异步");
			handler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			System.out.println("顺利进入注册异步");
			try {
				System.out.println("进入注册赋值: " + params[0] + "  " + params[1]);
				request = new SignupRequest();
				request.setUser(params[0]);
				request.setEmail(params[1]);
				request.setPass(params[2]);
				// Runs on the worker thread; the outcome is only stored in fields here and turned
				// into a message code in onPostExecute on the main thread.
				response = mAppContext.register(request);
				if (response != null) {
					System.out.println("返回结果： " + response.toString());
				}
			} catch (AppException e) {
				System.out.println("异常进入注册异步");
				Log.i(TAG, e.getMessage());
				// The exception is kept in obj, but the code is decided again in onPostExecute;
				// because response stays null after an exception, the result there is still 4.
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			System.out.println("顺利结束注册异步");
			super.onPostExecute(result);
			// An empty error string from the server means success (code 2, response as obj); any
			// other string becomes code 3 with that string as obj.
			if (response != null) {
				if (StringUtils.isEmpty(response.getError())) {
					System.out.println("顺利注册");
					msg.what = 2;
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = response.getError();
				}
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}
	}

	class ReSNSLoginAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * Same message pattern as RegisterAsyncTask, but the response is a LoginResponse, which
		 * case 2 expects whenever plat is non-null.
		 */
		Message msg = handler.obtainMessage();
		LoginSNSRequest snsRequest = null;
		LoginResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If plat was cleared before the task ran, no request is made, response stays null
				// and onPostExecute sends code 4.
				if (plat != null) {
					snsRequest = new LoginSNSRequest();
					// Parameter order matches the call in case 17: SNS type, token, then user id.
					snsRequest.setSns_type(params[0]);
					snsRequest.setSns_token(params[1]);
					snsRequest.setSns_uid(params[2]);
					response = mAppContext.loginSNS(snsRequest);
				}
			} catch (AppException e) {
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response != null) {
				if (StringUtils.isEmpty(response.getError())) {
					msg.what = 2;
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = response.getError();
				}
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled login never reaches onPostExecute, so code 1 is sent here to close the
			// dialog.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; both
	 * tasks and the authorization listener reach the UI only through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 开启进度条
			case 0:
				mDialog.show();
				break;
			// 关闭进度条
			case 1:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// An authorization error only closes the dialog and shows no message.
			case 19: // 授权错误
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 18: // 取消授权
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(RegisterActivity.this,
						R.string.msg_snsauth_cancel, 0);
				break;
			case 17: // 授权成功
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Saves the authorized platform so the following code 2 or 3 is handled as a
				// social login; its stored token and user id go to the login task.
				plat = (Platform) msg.obj;
				String token = plat.getDb().getToken();
				String snsType = mAppContext.getSNSTypeFromPlatformName(plat.getName());
				String userId = plat.getDb().getUserId();
				new ReSNSLoginAsyncTask().execute(snsType, token, userId);
				break;
			case 3: // 服务器返回错误
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// During a social login a server error opens PrefectInfoActivity with the
				// platform's user name, icon, token, user id and platform name instead of showing
				// the error text.
				if (plat != null) {
					Intent intent = new Intent(RegisterActivity.this,
							PrefectInfoActivity.class);
					intent.putExtra("username", plat.getDb().getUserName());
					intent.putExtra("usericon", plat.getDb().getUserIcon());
					intent.putExtra("token", plat.getDb().getToken());
					intent.putExtra("userid", plat.getDb().getUserId());
					intent.putExtra("snstype", plat.getName());
					// plat is cleared before the new screen starts, so later messages fall back to
					// the sign-up path.
					plat = null;
					startActivity(intent);
				} else {
					UIHelper.ToastMessage(RegisterActivity.this,
							(String) msg.obj);
				}
				break;
			case 2: // 注册或sns登陆成功，保存用户信息
				try {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					GetUserInfo helper;
					// msg.obj is cast by flow: LoginResponse when plat is set, SignupResponse
					// otherwise; a ClassCastException from a mismatch is caught below and only
					// printed.
					if (plat != null) {
						helper = new GetUserInfo(mAppContext,
								(LoginResponse) msg.obj, handler);
					} else {
						helper = new GetUserInfo(mAppContext,
								(SignupResponse) msg.obj, handler);

					}
					// The handler is handed to GetUserInfo; this class never sends -100 or -101
					// itself.
					helper.saveUserInfo();
				} catch (Exception e) {
					System.out.println("注册出错~");
					e.printStackTrace();
				}
				break;
			case 4: // 请求失败
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(RegisterActivity.this,
						R.string.msg_register_fail);
				break;
			// Closes the login screen through AppManager, returns RESULT_OK to the caller and
			// finishes this screen.
			case -100: // 完成，关闭登录页并返回
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				AppManager.getAppManager().finishActivity(LoginActivity.class);
				RegisterActivity.this.setResult(RESULT_OK);
				RegisterActivity.this.finish();
				break;
			case -101:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// Any other code only closes the dialog, so an unknown message never leaves it
			// showing.
			default:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		};
	};

}
