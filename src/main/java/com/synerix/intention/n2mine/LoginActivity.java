/*
 * Runs the login screen. It checks the account and password or starts a third-party authorization,
 * runs the network login on a background task, and sends every outcome through one main-thread
 * Handler keyed by integer codes. The fields plat, token, snstype and userid are shared state: a
 * successful authorization fills them, LoginAsyncTask checks plat to choose between the social
 * request and the password request, and the completion case checks token to decide whether to send
 * the OAuth binding to the server. Night-mode styling is applied again on every resume, and the
 * focus listener hides a field's hint while that field has focus.
 */
package com.synerix.intention.n2mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.LoginRequest;
import com.synerix.intention.dto.LoginResponse;
import com.synerix.intention.dto.LoginSNSRequest;
import com.synerix.intention.dto.UpdateOAuthRequest;
import com.synerix.intention.dto.UpdateOAuthResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2mine.n2more.MoreActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 登录Activity
 * 
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener ,View.OnFocusChangeListener{
	public static final String TAG = LoginActivity.class.getName();
	private ImageButton left_back;
	private ImageButton ibtn_find_back_pw;
	private TextView tv_top_nav;
	private EditText username;
	private EditText password;
	private Button regist;
	private Button login;
	private LinearLayout qq_login;
	private LinearLayout weibo_login;
	private View rl_screen;
	private RelativeLayout rl_nav;
	private ImageButton right_setting;
	private LoadingDialog mDialog;
	private AppContext appContext;
	/**
	 * Platform from the last successful authorization. When it is non-null, the next
	 * LoginAsyncTask sends a social login. doLoginAction clears it so that a password login is
	 * sent instead, and case 3 clears it after passing its data on.
	 */
	private Platform plat;
	private String token; // 第三方返回的token
	private String userid; // 第三方返回的userid
	/**
	 * Set in case 17 by mapping the platform name through getSNSTypeFromPlatformName, and read
	 * again when UpdateOAuthAsyncTask finishes.
	 */
	private String snstype; // sns 平台的标识
	private TextView tv_separator_1;
	private TextView tv_separator_2;
	private LinearLayout ll2;
	
	/**
	 * Obtained in onCreate and used to hide the soft keyboard on background taps and before a
	 * password login.
	 */
	private InputMethodManager imm;

	/**
	 * Main-thread dispatcher for every login outcome. Codes 0 and 1 open and close the loading
	 * dialog, 2, 3 and 4 are the network login result, 17, 18 and 19 are the authorization
	 * callbacks, and -100 ends a login. Each result case checks isShowing before dismissing, so a
	 * dialog that was never shown is left alone.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 网络登录请求成功
				if (mDialog.isShowing())
					mDialog.dismiss();
				DeLog.d(TAG, "0728--"+msg.obj);
				// The response and this handler are handed to GetUserInfo, and the user is saved
				// there rather than in this class.
				GetUserInfo getUserInfo = new GetUserInfo(appContext,(LoginResponse) msg.obj,loginHandler);
				getUserInfo.saveUserInfo();
				break;
			case 4:// 网络登录请求超时或失败
				if (mDialog.isShowing())
					mDialog.dismiss();
				UIHelper.ToastMessage(LoginActivity.this,
						R.string.msg_login_error_outtime);
				break;
			case 17:// 第三方授权成功
				if (mDialog.isShowing())
					mDialog.dismiss();
				// Storing the platform here is what makes the LoginAsyncTask started just below
				// build a social login request instead of a password one.
				plat = (Platform) msg.obj;
				token = plat.getDb().getToken();
				snstype=appContext.getSNSTypeFromPlatformName(plat.getName());
				userid = plat.getDb().getUserId();
				// The parameters go in the order type, token, uid, which matches params[0],
				// params[1] and params[2] in the social branch of doInBackground.
				new LoginAsyncTask().execute(new String[] {snstype,token,userid});
				// The token itself is masked in this log line; only whether it is null shows.
				System.out.println("platname:" + plat.getName()+ ",,nickname:" + plat.getDb().getUserName() + ",,token:"+ (plat.getDb().getToken() != null ? "***" : "null") + ",,icon:"+ plat.getDb().getUserIcon());
				UIHelper.ToastMessage(LoginActivity.this,
						R.string.msg_snsauth_success, 0);
				break;
			case 18:// 第三方授权取消
				if (mDialog.isShowing())
					mDialog.dismiss();
				UIHelper.ToastMessage(LoginActivity.this,
						R.string.msg_snsauth_cancel, 0);
				break;
			case 19:// 第三方授权出错
				if (mDialog.isShowing())
					mDialog.dismiss();
				UIHelper.ToastMessage(LoginActivity.this,
						R.string.msg_snsauth_error, 0);
				break;
			case 3:// 登录失败，第三方登录时跳转完善个人信息
				if (mDialog.isShowing())
					mDialog.dismiss();
				// A non-null plat means the failed login was a social one. The authorized profile
				// then goes to PrefectInfoActivity. After a password login plat is null, so only a
				// failure toast is shown.
				if (plat != null) {
					Intent intent = new Intent(LoginActivity.this,
							PrefectInfoActivity.class);
					intent.putExtra("username", plat.getDb().getUserName());
					intent.putExtra("usericon", plat.getDb().getUserIcon());
					intent.putExtra("token", plat.getDb().getToken());
					intent.putExtra("userid", plat.getDb().getUserId());
					intent.putExtra("snstype", plat.getName());
					// Cleared before the next screen opens, so a later attempt from this screen is
					// not sent as a social login.
					plat = null;
					startActivity(intent);
				} else {
					UIHelper.ToastMessage(LoginActivity.this,
							R.string.msg_login_fail);
				}
				break;

			case 0:// 显示加载框
				mDialog.show();
				break;
			case 1:// 关闭加载框
				if (mDialog.isShowing())
					mDialog.dismiss();
				break;
			case -100:// 登录完成
				if (mDialog.isShowing())
					mDialog.dismiss();
				// token is assigned only in case 17, so the OAuth update runs only after an
				// authorization has succeeded in this activity. Its parameters go in the order
				// type, uid, token, which differs from the login task's order.
				if(token!=null){
					// 更新OAUTH 信息
					new UpdateOAuthAsyncTask().execute(new String[]{snstype,userid,token});
				}
				UIHelper.ToastMessage(LoginActivity.this,
						R.string.msg_login_success, 0);
				/**登录成功后，发广播刷新通知界面*/
				Intent loginSuccessIntent=new Intent();
				// Receivers registered for this action string are told that login finished, and
				// the activity then closes itself.
				loginSuccessIntent.setAction("login.success.msg");
				LoginActivity.this.sendBroadcast(loginSuccessIntent);
				finish();
				break;
			default:
				if (mDialog.isShowing())
					mDialog.dismiss();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		overridePendingTransition(R.anim.left_in, 0);
		appContext = (AppContext) this.getApplicationContext();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setSlideLeft(true);
		// Any exception from view lookup is caught and printed, so onCreate still completes.
		try {
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the loading dialog that loginHandler uses, looks up the widgets, shows the back and
	 * settings buttons, and registers this activity as the click listener for the tappable views
	 * and the focus listener for both input fields. It runs in onCreate, before onResume restyles
	 * these views.
	 */
	private void findView() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		rl_screen = findViewById(R.id.rl_screen);
		rl_nav=(RelativeLayout) this.findViewById(R.id.rl_nav);
		left_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		right_setting = (ImageButton) findViewById(R.id.ibtn_nav_right);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.login);
		left_back.setVisibility(View.VISIBLE);
		right_setting.setVisibility(View.VISIBLE);
		right_setting.setImageResource(R.drawable.me_sz_icon);
		username = (EditText) this.findViewById(R.id.et_user);
		password = (EditText) this.findViewById(R.id.et_pw);
		regist = (Button) this.findViewById(R.id.ib_regist);
		login = (Button) this.findViewById(R.id.ib_login);
		qq_login = (LinearLayout) this.findViewById(R.id.ll4_qq_login);
		weibo_login = (LinearLayout) this.findViewById(R.id.ll4_weibo_login);
		ibtn_find_back_pw=(ImageButton)findViewById(R.id.ibtn_find_back_pw);
		ll2=(LinearLayout) findViewById(R.id.ll2);
		tv_separator_1=(TextView) findViewById(R.id.tv_separator_1);
		tv_separator_2=(TextView) findViewById(R.id.tv_separator_2);
		DeLog.d(TAG, "rl_nav="+rl_nav);
		rl_screen.setOnClickListener(this);
		ibtn_find_back_pw.setOnClickListener(this);
		left_back.setOnClickListener(this);
		right_setting.setOnClickListener(this);
		regist.setOnClickListener(this);
		login.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weibo_login.setOnClickListener(this);
		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The style is chosen from the stored night-mode flag on every resume, so a change made on
		// another screen takes effect when the user comes back here.
		if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
			rl_screen.setBackgroundResource(R.color.night_bg);
			ll2.setBackgroundResource(R.color.night_line_deep);
			username.setTextColor(LoginActivity.this.getResources().getColor(R.color.night_text_h));
			username.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.night_text));
			username.setBackgroundResource(R.drawable.edit_input_bg_night);
			password.setTextColor(LoginActivity.this.getResources().getColor(R.color.night_text_h));
			password.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.night_text));
			password.setBackgroundResource(R.drawable.edit_input_bg_0_night);
			tv_separator_1.setBackgroundResource(R.color.n_line1);
			tv_separator_2.setBackgroundResource(R.color.n_line1);
			regist.setBackgroundResource(R.drawable.rect4r_bluebord_tograybg_click_night);
			qq_login.setBackgroundResource(R.drawable.layout_touming_click_night);
			weibo_login.setBackgroundResource(R.drawable.layout_touming_click_night);
			rl_nav.setBackgroundResource(R.color.bar_night);
		}else{
			rl_screen.setBackgroundResource(R.color.white);
			ll2.setBackgroundResource(R.color.tini_gray);
			username.setTextColor(LoginActivity.this.getResources().getColor(R.color.biaoqian));
			username.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.tini_gray));
			username.setBackgroundResource(R.drawable.edit_input_bg);
			password.setTextColor(LoginActivity.this.getResources().getColor(R.color.biaoqian));
			password.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.tini_gray));
			password.setBackgroundResource(R.drawable.edit_input_bg_0);
			tv_separator_1.setBackgroundResource(R.color.gray_line);
			tv_separator_2.setBackgroundResource(R.color.gray_line);
			regist.setBackgroundResource(R.drawable.rect4r_bluebord_tograybg_click);
			qq_login.setBackgroundResource(R.drawable.layout_touming_click);
			weibo_login.setBackgroundResource(R.drawable.layout_touming_click);
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		// Setting a background drawable can replace a view's padding with the drawable's own, so
		// the 30 dp left inset is applied after the backgrounds, converted to pixels by dip2px.
		username.setPadding(UIHelper.dip2px(appContext, 30f),0, 0, 0);
		password.setPadding(UIHelper.dip2px(appContext, 30f),0, 0, 0);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The exit animation is set on pause, pairing with the left_in enter animation set in
		// onCreate.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		SPUtil.delayedClick(v, 400);
		switch (v.getId()) {
		case R.id.rl_screen:
			// Tapping the screen background dismisses the keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.ibtn_find_back_pw:
			// activity 跳转至 忘记密码界面
			Intent findBackPwIntent = new Intent(this, BackPwActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because this screen and the register screen are
			// started through the application context, not the activity.
			findBackPwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(findBackPwIntent);
			break;
		case R.id.ib_regist:
			// activity 跳转至 注册界面
			Intent registIntent = new Intent(this, RegisterActivity.class);
			registIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(registIntent);
			break;
		case R.id.ib_login:
			doLoginAction(v);
			break;
		case R.id.ll4_qq_login:
			// Both social buttons go through snsAuthorize; only the platform name passed in
			// differs.
			snsAuthorize(QZone.NAME);
			break;
		case R.id.ll4_weibo_login:
			snsAuthorize(SinaWeibo.NAME);
			break;
		case R.id.ibtn_nav_left:
			finish();
			break;
		case R.id.ibtn_nav_right:
			// Activity 跳转至更多页面
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 第三方登录验证
	 * 
	 * @param platformName
	 */
	private void snsAuthorize(String platformName) {
		// Shows the loading dialog, then starts authorization. The result comes back through
		// onComplete, onCancel or onError as code 17, 18 or 19, and loginHandler dismisses the
		// dialog there.
		Platform platform = ShareSDK.getPlatform(LoginActivity.this,
				platformName);
		platform.setPlatformActionListener(LoginActivity.this);
		loginHandler.sendEmptyMessage(0);
		platform.authorize();
	}

	/**
	 * 执行登录操作
	 * 
	 * @param v
	 */
	private void doLoginAction(View v) {
		try {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			String uname = username.getText().toString();
			String psw = password.getText().toString();
			// The checks run in order: empty account, then empty password, then network state. A
			// request starts only when all three pass, and an empty account hides any message
			// about the password.
			if (StringUtils.isEmpty(uname)) {
				UIHelper.ToastMessage(this,
						getString(R.string.msg_login_email_null));
			} else if (StringUtils.isEmpty(psw)) {
				UIHelper.ToastMessage(this,
						getString(R.string.msg_login_pwd_null));
			} else {
				// With no connection, UIHelper.setNetworkMethod is called and no request is made.
				if (!appContext.isNetworkConnected()){
					UIHelper.setNetworkMethod(this, this, false);
				} else {
					// Clearing plat selects the password branch in doInBackground, even after an
					// earlier authorization.
					plat = null;
					new LoginAsyncTask().execute(uname, psw);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录操作异步执行
	 * 
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * The message is obtained once, when the task object is built, and sent once in
		 * onPostExecute. Each login therefore needs a new task, just as an AsyncTask can only be
		 * executed once.
		 */
		Message msg = loginHandler.obtainMessage();
		LoginRequest request = null;
		LoginSNSRequest snsRequest = null;
		LoginResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The branch is chosen by the shared plat field, read on the background thread,
				// not by how many params were passed. A social login passes three, a password
				// login two.
				if (plat != null) {
					DeLog.d(TAG, "授权");
					snsRequest = new LoginSNSRequest();
					snsRequest.setSns_type(params[0]);
					snsRequest.setSns_token(params[1]);
					snsRequest.setSns_uid(params[2]);
					// Both branches send the fixed plat value "2".
					snsRequest.setPlat("2");
					String[] pushIds = appContext.getPushId();
					// If no push ids are available, two empty strings are sent so that indexes 0
					// and 1 exist.
					if(pushIds==null){
						pushIds=new String[]{"",""};
					}
					snsRequest.setPush_userid(pushIds[0]);
					snsRequest.setPush_channelid(pushIds[1]);
					DeLog.d(TAG,snsRequest.toString());
					response = appContext.loginSNS(snsRequest);
					
				} else {
					DeLog.d(TAG, "邮箱");
					request = new LoginRequest();
					request.setUser(params[0]);
					request.setPass(params[1]);
					String[] pushIds = appContext.getPushId();
					request.setPlat("2");
					if(pushIds==null){
						pushIds=new String[]{"",""};
					}
					request.setPush_userid(pushIds[0]);
					request.setPush_channelid(pushIds[1]);
					// The password is masked in this debug line.
					DeLog.d(TAG,"user="+params[0]+"&pass=***&push_userid="+pushIds[0]+"&push_channelid="+pushIds[1]+",plat=2");
					response = appContext.login(request);
				}

			} catch (Exception e) {
				// After an exception response stays null, so onPostExecute also ends with code 4.
				Log.i(TAG, String.valueOf(e.getMessage()));
				msg.what = 4;
				msg.obj = e;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An error-free response is sent as code 2 carrying the response. A response with
			// error text is sent as code 3 carrying that text. No response at all, for example
			// after a network exception, is sent as code 4.
			if (response != null) {
				if (StringUtils.isEmpty(response.getError())) {
					msg.what = 2;
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = StringUtils.isEmpty(response.getError()) ? "登录失败"
							: response.getError();
				}
			} else {
				msg.what = 4;
			}
			loginHandler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog opened in onPreExecute when the task is cancelled, because
			// onPostExecute does not run in that case.
			loginHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * 更新第三方 OAuth 信息
	 * 
	 */
	private class UpdateOAuthAsyncTask extends AsyncTask<String, Void, Void> {
		UpdateOAuthRequest request = null;
		UpdateOAuthResponse response = null;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Combines the stored user's uid, token, user and pass with the params in the
				// order type, uid, token. An exception is printed and leaves response null, so
				// nothing is updated locally.
				request = new UpdateOAuthRequest();
				User user = appContext.getUserInfo();
				request.setUid(user.getUid());
				request.setToken(user.getToken());
				request.setUser(user.getUser());
				request.setPass(user.getPass());
				request.setSns_type(params[0]);
				request.setSns_uid(params[1]);
				request.setSns_token(params[2]);
				response = appContext.updateOAuthRequest(request);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only an error-free response marks the platform as bound in the local user.
			if (response != null) {
				if (StringUtils.isEmpty(response.getError())) {// 没有错误
					updateUserSNSBind(snstype);// 更新用户信息
				}
			} 
		}

	}
	
	/**
	 * 登录成功之后更新用户信息 设置QQ Or 新浪微博标志位为可用(已经授权)
	 * 
	 */
	private void updateUserSNSBind(String snstype) {
		// The mapped type picks the flag: "q" sets the Q uid to "1" and "w" sets the W uid to "1".
		// Any other type leaves the user unchanged. Either way the user is then passed to
		// userLogined.
		User user = appContext.getUserInfo();
		String type=appContext.getSNSTypeFromPlatformName(snstype);
		if (type.equals("q")) {
			user.setQ_uid("1");
		} else if (type.equals("w")) {
			user.setW_uid("1");
		}
		appContext.userLogined(user);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Each of the three authorization callbacks only packs its code, the action and the
		// platform into a message, and leaves all UI work to loginHandler.
		Message msg = new Message();
		msg.what = 18;
		msg.arg2 = action;
		msg.obj = plat;
		loginHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Code 17 carries the platform, and the handler reads its stored token and user id; the
		// res map is not used.
		Message msg = new Message();
		msg.what = 17;
		msg.arg2 = action;
		msg.obj = plat;
		loginHandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform plat, int action, Throwable error) {
		// The Throwable is not passed on; only code 19, the action and the platform reach the
		// handler.
		Message msg = new Message();
		msg.what = 19;
		msg.arg2 = action;
		msg.obj = plat;
		loginHandler.sendMessage(msg);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_user:
		case R.id.et_pw:
			EditText editText = (EditText) v;
			// While a field has focus, its hint is kept in the view's tag and cleared. When focus
			// is lost, the hint is restored from that tag, so the tag has to have been set by an
			// earlier gain of focus.
			if (!hasFocus) {
				editText.setHint(editText.getTag().toString());
			} else {
				String hint = editText.getHint().toString();
				editText.setTag(hint);
				editText.setHint("");
			}
			break;

		default:
			break;
		}
	}

}
