/*
 * Runs the password recovery screen: the user enters a user name and an email, and a tap on the
 * submit button checks both fields locally before sending them to the server on a worker thread.
 * The worker puts the outcome into a Message for the Handler h, which runs on the main thread and
 * turns it into a banner via showTip. showTip colours the banner blue for success or red for an
 * error, slides it in, and hides it three seconds later. onCreate also applies night or day
 * colours to the inputs and the nav bar.
 */
package com.synerix.intention.n2mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/***
 * 找回密码
 */
public class BackPwActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	public static final String TAG = BackPwActivity.class.getName();

	private EditText info_et_user, info_et_email;
	private ImageButton ibt_back;
	private TextView tv_top_nav;
	private RelativeLayout rl_nav;
	private Button resure_modify;

	/**
	 * Used only to hide the soft keyboard when the rl_screen area is tapped.
	 */
	private InputMethodManager imm;

	/**
	 * Banner views for showTip; they stay hidden until a tip is shown.
	 */
	private LinearLayout ll_tip;
	private ImageView iv_tip_icon;
	private TextView tv_tip;

	AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept in v so its background can be themed below, after setContentView.
		View v = getLayoutInflater().inflate(R.layout.activity_mine_back_pw,
				null);
		setContentView(v);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		appContext = (AppContext) getApplicationContext();

		// Must run before the theming block, because the EditText and nav fields are null until
		// initView looks them up.
		initView();
		setSlideLeft(true);
		// Night mode is read from AppConfig once per onCreate, so a change to the flag shows only
		// when the screen is created again.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			info_et_user.setTextColor(getResources().getColor(
					R.color.night_text_h));
			info_et_user.setHintTextColor(getResources().getColor(
					R.color.night_text));
			info_et_user.setBackgroundResource(R.drawable.edit_input_bg_night);

			info_et_email.setTextColor(getResources().getColor(
					R.color.night_text_h));
			info_et_email.setHintTextColor(getResources().getColor(
					R.color.night_text));
			info_et_email
					.setBackgroundResource(R.drawable.edit_input_bg_night);
			rl_nav.setBackgroundResource(R.color.bar_night);

		} else {
			v.setBackgroundResource(R.color.white);
			info_et_user.setTextColor(getResources().getColor(
					R.color.biaoqian));
			info_et_user.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			info_et_user.setBackgroundResource(R.drawable.edit_input_bg);

			info_et_email.setTextColor(getResources().getColor(
					R.color.biaoqian));
			info_et_email.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			info_et_email.setBackgroundResource(R.drawable.edit_input_bg);
			rl_nav.setBackgroundResource(R.color.bar_light);

		}

		// 内边距
		info_et_user.setPadding(UIHelper.dip2px(appContext, 30), 0, 0, 0);
		info_et_email.setPadding(UIHelper.dip2px(appContext, 30), 0, 0, 0);

		// Replaces the anonymous hint listener that initView set on info_et_user, so both inputs
		// now send focus changes to onFocusChange below.
		info_et_user.setOnFocusChangeListener(this);
		info_et_email.setOnFocusChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Slides in from the left on every resume; onPause pairs this with a slide out to the
		// right.
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}

	private void initView() {

		info_et_user = (EditText) findViewById(R.id.info_et_user);
		info_et_email = (EditText) findViewById(R.id.info_et_email);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		ibt_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.get_back_pw);
		ibt_back.setVisibility(View.VISIBLE);
		resure_modify = (Button) findViewById(R.id.find_now);

		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		iv_tip_icon = (ImageView) findViewById(R.id.iv_tip_icon);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		findViewById(R.id.rl_screen).setOnClickListener(this);
		ibt_back.setOnClickListener(this);
		resure_modify.setOnClickListener(this);

		// Hint swap: on focus, the hint is saved in the view's tag and cleared; on blur, it is
		// restored from that tag.
		info_et_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}

			}
		});

	}

	/*****************************************
	 * 以下监听事件
	 * 
	 *****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_screen:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.find_now:

			// 判断输入
			String user_text = info_et_user.getText().toString();
			DeLog.d(TAG, "user_text=" + user_text);

			// Checks run in order, user name first and then email; the first failure shows a red
			// tip and returns, so no request is sent.
			if (StringUtils.isEmpty(user_text)) {
				showTip(getString(R.string.tip_find_back_pw_1), false);
				return;
			}

			String email_text = info_et_email.getText().toString();
			// An empty email and a badly formed one both lead to the same tip text.
			if (StringUtils.isEmpty(email_text) || !checkEmail(email_text)) {
				showTip(getString(R.string.tip_find_back_pw_2), false);
				return;
			}

			reSureCommit(user_text, email_text);

			break;

		case R.id.ibtn_nav_left:
			finish();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Acts only for views whose id is et_user or et_pw; focus changes from any other id do
		// nothing.
		case R.id.et_user:
		case R.id.et_pw:
			EditText _v = (EditText) v;
			if (!hasFocus) {
				_v.setHint(_v.getTag().toString());
			} else {
				String hint = _v.getHint().toString();
				_v.setTag(hint);
				_v.setHint("");
			}
			break;
		}
	}

	/**
	 * 校验邮箱格式
	 * 
	 * @param text
	 *            邮箱
	 * @return 是否符合邮箱正则
	 */
	private boolean checkEmail(String text) {
		// Accepts letters, digits and ._%+- before the @, then letters, digits, dots or hyphens,
		// then a dot and a 2 to 4 letter suffix. Pattern.matches must match the whole string, so a
		// trailing space fails, and so does a 5 letter suffix.
		String emailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

		return Pattern.matches(emailRegex, text);
	}

	/**
	 * 客户端提交
	 */
	void reSureCommit(final String user_text, final String email_text) {
		// Clearing the shared map drops values from an earlier submit before the worker thread
		// refills it.
		params.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					params.put("user", user_text);
					params.put("mail", email_text);

					// The network call runs on the new thread so the main thread is not blocked.
					final BaseResponse base = ApiClient.backPwRequest(
							appContext, params);
					Message msg = new Message();

					// A null response, or one with an empty ok field, counts as failure (what =
					// -1); the server's error text is used if there is a response, otherwise a
					// local fallback string.
					if (base == null || StringUtils.isEmpty(base.getOk())) {
						msg.what = -1;
						if (base != null)
							msg.obj = base.getError();
						else
							msg.obj = getString(R.string.tip_modify_poass_err4);
					} else {
						msg.what = 0;
						msg.obj = base.getOk();
					}
					// Hands the result to h, which handles it on the main thread where the views
					// can be changed.
					h.sendMessage(msg);
				} catch (Exception e) {
					// An exception sends no message, so no tip appears for that attempt.
					e.printStackTrace();
				}
			}

		}).start();
	}

	Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * Created while the activity is built, so it is bound to the main thread's looper; what -1
	 * means error text in obj, 0 means success.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DeLog.d(TAG, "msg=" + msg);
			switch (msg.what) {
			case -1:
				showTip(msg.obj.toString(), false);
				break;
			case 0:
				// On success a fixed local string is shown, not the server's ok text.
				showTip(getString(R.string.tip_find_back_pw), true);
				break;
			}
		}
	};

	/**
	 * b picks the style: true gives the blue success banner, false the red error banner; rid is
	 * the text to display.
	 */
	void showTip(String rid, boolean b) {
		if(b){
			ll_tip.setBackgroundResource(R.color.blue_90);
			iv_tip_icon.setImageResource(R.drawable.me_warn_blue);
		}else{
			ll_tip.setBackgroundResource(R.color.red_90);
			iv_tip_icon.setImageResource(R.drawable.me_warn_red);
		}
		tv_tip.setText(rid);
		ll_tip.setVisibility(View.VISIBLE);
		ll_tip.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_top));

		// Each call posts its own hide after 3000 ms, so two tips shown one second apart are
		// hidden at 3 s and 4 s after the first.
		ll_tip.postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_tip.startAnimation(AnimationUtils.loadAnimation(
						BackPwActivity.this, R.anim.slide_out_to_top));
				ll_tip.setVisibility(View.GONE);
				DeLog.d(TAG, "delay 3s to gone..");

			}
		}, 3000);
	}

}
