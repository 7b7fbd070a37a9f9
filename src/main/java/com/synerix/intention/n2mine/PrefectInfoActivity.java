/*
 * Screen where a user who came from a social-platform authorization completes registration by
 * entering a name, email and password. onCreate binds the views and applies day or night styling.
 * When the launching intent carries a token, it copies the platform fields and starts a background
 * avatar download. The commit button validates the input and starts RegisterAsyncTask. The avatar
 * task, the register task and GetUserInfo all report back through the single handler, whose
 * message codes drive the loading dialog, toasts and the final screen close.
 */
package com.synerix.intention.n2mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.dto.SignupSNSRequest;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrefectInfoActivity extends BaseActivity {

	private EditText et_uname;
	private EditText et_mail;
	private EditText et_pass;
	private Button commit;
	private ImageButton ibtn_prefectinfo_back;
	private String snstype; // 平台类型
	private String username; // 用户名称
	private String token; // 令牌（access_token）
	private String usericon; // 用户头像
	private String userid;// 用户ID
	private LoadingDialog mDialog;
	private InputMethodManager imm;// 输入法管理器
	private AppContext mAppContext;// 全局变量
	private TextView tv_top_nav;
	/**
	 * Written on a background thread by GetRoundedCornerImageTask and then read by the handler's
	 * case 20, which takes the bitmap from this field rather than from msg.obj.
	 */
	private Bitmap headImage;
	private ImageView iv_avatar;
	private RelativeLayout rl_nav;
	private DisplayImageOptions avatarOptions;
	private TextView tv_some_tip1;
	private TextView tv_line_1;
	private ImageLoadingListener animateFirstListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.activity_mine_prefect_info, null);
		setContentView(v);
		mAppContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setSlideLeft(true);
		// Any exception from view setup or reading the intent is printed and swallowed, so
		// execution always continues to the theme styling below.
		try {
			initView();
			setonclick();
			Intent intent = getIntent();
			initPostImgOptions();
			animateFirstListener = new AnimateFirstDisplayListener();
			// 前一页的值,用来判断是否授权注册：从授权页过来的话,intent中就含有这5个数据
			if (intent.getStringExtra("token") != null) {
				snstype = intent.getStringExtra("snstype");
				token = intent.getStringExtra("token");
				username = intent.getStringExtra("username");
				usericon = intent.getStringExtra("usericon");
				userid = intent.getStringExtra("userid");
				// The download runs off the main thread, and its result arrives later as handler
				// message 20 (bitmap) or 21 (none).
				new GetRoundedCornerImageTask().execute(usericon);
				et_uname.setText(username + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored night-mode flag picks the dark palette and night input backgrounds for every
		// themed view; otherwise the light palette is used.
		if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			tv_some_tip1.setTextColor(getResources().getColor(R.color.night_text_h));
			tv_line_1.setBackgroundResource(R.color.night_line_deep);
			et_uname.setTextColor(getResources().getColor(R.color.night_text_h));
			et_uname.setHintTextColor(getResources().getColor(R.color.night_text));
			et_uname.setBackgroundResource(R.drawable.edit_input_bg_night);
			et_mail.setTextColor(getResources().getColor(R.color.night_text_h));
			et_mail.setHintTextColor(getResources().getColor(R.color.night_text));
			et_mail.setBackgroundResource(R.drawable.edit_input_bg_0_night);
			et_pass.setTextColor(getResources().getColor(R.color.night_text_h));
			et_pass.setHintTextColor(getResources().getColor(R.color.night_text));
			et_pass.setBackgroundResource(R.drawable.edit_input_bg_0_night);
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.white);
			tv_some_tip1.setTextColor(getResources().getColor(R.color.tini_black));
			tv_line_1.setBackgroundResource(R.color.tini_gray);
			et_uname.setTextColor(getResources().getColor(R.color.biaoqian));
			et_uname.setHintTextColor(getResources().getColor(R.color.tini_gray));
			et_uname.setBackgroundResource(R.drawable.edit_input_bg);
			et_mail.setTextColor(getResources().getColor(R.color.biaoqian));
			et_mail.setHintTextColor(getResources().getColor(R.color.tini_gray));
			et_mail.setBackgroundResource(R.drawable.edit_input_bg_0);
			et_pass.setTextColor(getResources().getColor(R.color.biaoqian));
			et_pass.setHintTextColor(getResources().getColor(R.color.tini_gray));
			et_pass.setBackgroundResource(R.drawable.edit_input_bg_0);
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		// The 30dp left padding is set after the background calls because setting a background
		// resource can replace the view's padding with the drawable's own padding.
		et_uname.setPadding(UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
		et_mail.setPadding(UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
		et_pass.setPadding(UIHelper.dip2px(mAppContext, 30), 0, 0, 0);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Created here, before any handler message 0 can ask to show it.
		mDialog = new LoadingDialog(this, R.style.dialog);
		this.iv_avatar = (ImageView) findViewById(R.id.ibtn_user_pic);
		this.et_uname = (EditText) findViewById(R.id.info_et_user);
		this.et_mail = (EditText) findViewById(R.id.info_et_email);
		this.et_pass = (EditText) findViewById(R.id.info_et_pw);
		this.commit = (Button) findViewById(R.id.prefect_info_commit);
		this.rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		this.ibtn_prefectinfo_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		this.tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.prefect_info);
		this.ibtn_prefectinfo_back.setVisibility(View.VISIBLE);
		this.tv_some_tip1 = (TextView) findViewById(R.id.tv_some_tip1);
		this.tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
		
	}

	/**
	 * 设置控件点击效果
	 */
	private void setonclick() {
		// 设置【确定】按钮点击事件
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
				String username = et_uname.getText().toString();
				String email = et_mail.getText().toString();
				String password = et_pass.getText().toString();
				// Checks run in order: empty fields, then email format, then connectivity. Each
				// failure shows feedback and starts no task.
				if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password) || StringUtils.isEmpty(email)) {
					UIHelper.ToastMessage(PrefectInfoActivity.this,
							PrefectInfoActivity.this.getString(R.string.msg_register_is_null));
				} else {
					if (!StringUtils.isEmail(email)) {
						UIHelper.ToastMessage(PrefectInfoActivity.this, R.string.msg_login_email_error);
					} else {
						if (!mAppContext.isNetworkConnected()) {
							UIHelper.setNetworkMethod(PrefectInfoActivity.this, PrefectInfoActivity.this, false);
						} else {
							// The platform name from the intent is mapped to the type code sent
							// with the request.
							String snsType = mAppContext.getSNSTypeFromPlatformName(snstype);
							// The argument order must match the indices read in doInBackground: 0
							// user, 1 email, 2 password, 3 sns type, 4 token, 5 uid, 6 avatar.
							new RegisterAsyncTask().execute(username, email, password, snsType, token, userid, usericon);
						}
					}
				}
			}
		});
		// 返回关闭活动
		ibtn_prefectinfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 初始化图片缓存配置 */
	private void initPostImgOptions() {
		// The stub, empty-URI and failure cases all show the default headshot. Images are cached
		// on disk only, and the corner radius is 80dp converted to pixels.
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_headshot) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headshot) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headshot) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 是否緩存都內存中
				.cacheOnDisc(true) // true 是否緩存到sd卡上
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(this, 80))) // 是否设置为圆角，弧度为多少
				.build(); // 创建配置过得DisplayImageOption对象
	} 

	/**
	 * Downloads the bitmap at params[0], rounds its corners, and stores the result in the
	 * activity's headImage field.
	 */
	private class GetRoundedCornerImageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				headImage = ApiClient.getNetBitmap(mAppContext, params[0]);
				// If the download throws AppException, headImage keeps its previous value, which
				// is null on a first run, so onPostExecute then sends 21.
				headImage = ImageUtils.getRoundedCornerBitmap(headImage);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Code 20 means a bitmap is ready and 21 means none. Both codes dismiss the dialog if
			// it is showing, but only 20 sets the avatar.
			Message message = Message.obtain();
			if (headImage != null) {
				message.what = 20;
			} else {
				message.what = 21;
			}
			message.obj = headImage;
			handler.sendMessage(message);
		}
	}

	/**
	 * Fades an image in only the first time its URI loads successfully. The static synchronized
	 * list is shared by every instance in the process and gains one entry per new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade-in lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 异步请求-注册
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Void, Void> {
		// 使用handler.obtainMessage()获取消息对象，消息直接关联这个Handler
		Message msg = handler.obtainMessage();
		/**
		 * A single Message from the field above is filled in doInBackground or onPostExecute and
		 * is sent exactly once.
		 */
		SignupSNSRequest snsRequest = null;
		SignupResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Code 0 shows the loading dialog before the request starts.
			handler.sendEmptyMessage(0);// 异步消息
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				snsRequest = new SignupSNSRequest();
				snsRequest.setUser(params[0]);
				snsRequest.setEmail(params[1]);
				snsRequest.setPass(params[2]);
				snsRequest.setSns_type(params[3]);
				snsRequest.setSns_token(params[4]);
				snsRequest.setSns_uid(params[5]);
				snsRequest.setSns_avatar(params[6]);
				DeLog.d("0717---", "补全资料-授权注册：" + params[3]);
				// If registerSNS throws, response stays null and the catch block records the
				// exception.
				response = mAppContext.registerSNS(snsRequest);
			} catch (AppException e) {
				// onPostExecute sets what to 4 again because response is null, and obj keeps the
				// exception.
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response != null) {
				// Only an ok value of "1" counts as success. For example, ok "0" with an empty
				// error gives code 3 with the fallback text "注册失败".
				if (response.getOk() != null && "1".equals(response.getOk())) {
					msg.what = 2;
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = StringUtils.isEmpty(response.getError()) ? "注册失败" : response.getError();
				}
			} else {
				msg.what = 4;
			}
			handler.sendMessage(msg);
		}
	}

	/** 用于异步结果处理 */
	Handler handler = new Handler() {
		// Runs on the main thread and maps each message code to a dialog, avatar, toast or
		// navigation action.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PrefectInfoActivity.this.mDialog.show();
				break;
			// Case 1 has no break, so it falls through into case 20 and also sets the avatar from
			// headImage.
			case 1:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			case 20:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				iv_avatar.setImageBitmap(headImage);
				break;
			case 2: {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PrefectInfoActivity.this, R.string.msg_register_success, 0);
				// GetUserInfo receives this same handler, so any messages it sends are handled in
				// this switch.
				GetUserInfo getUserInfo = new GetUserInfo(mAppContext, (SignupResponse) msg.obj, handler);
				getUserInfo.saveUserInfo();
				break;			
			}
			case 3:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PrefectInfoActivity.this, (String) msg.obj);
				break;
			case 4:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PrefectInfoActivity.this, R.string.msg_register_fail);
				break;
			case 21:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;

			// A non-null token marks the authorized-registration path. On that path the register
			// and login screens are closed through AppManager, then a "login.success.msg"
			// broadcast is sent and this screen finishes.
			case -100: {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// 回到首页
				if (PrefectInfoActivity.this.token != null) {// 授权注册成功，删掉注册页面和登录页面-回到首页页面
					AppManager.getAppManager().finishActivity(RegisterActivity.class);
					AppManager.getAppManager().finishActivity(LoginActivity.class);
				}
				// 发送广播通知登录成功
				Intent it1 = new Intent();
				it1.setAction("login.success.msg");
				PrefectInfoActivity.this.sendBroadcast(it1);
				PrefectInfoActivity.this.finish();
				break;
			}
			// Code -101 only dismisses the dialog and leaves the screen open.
			case -101:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// Any unlisted code still dismisses the dialog so it cannot stay visible.
			default:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			}
		}
	};
}
