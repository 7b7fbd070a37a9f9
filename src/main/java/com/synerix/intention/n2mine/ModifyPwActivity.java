/*
 * Lets a logged-in user change their password. onCreate wires three password fields, a back button
 * and a confirm button, then styles them for night or day mode. The confirm handler checks the two
 * new entries on the UI thread, then calls ApiClient.modifyPass on a worker thread, which reports
 * the outcome to the hd Handler as a message code. On success the handler clears the stored login,
 * broadcasts a logout, closes the more and login screens and opens a fresh login screen.
 * onFocusChange hides each field's hint while it has focus and keeps the hint in the view tag
 * meanwhile.
 */
package com.synerix.intention.n2mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2mine.n2more.MoreActivity;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/** 修改用户密码 */
public class ModifyPwActivity extends BaseActivity implements
		OnFocusChangeListener {

	/**
	 * Set in onCreate and read both by the handler and by the worker thread that builds the
	 * request.
	 */
	AppContext appContext;

	private User user;

	/**
	 * Written by the worker thread and only read there, right after the API call returns.
	 */
	BaseResponse baseResponse;

	public static final String TAG = ModifyPwActivity.class.getName();

	/**
	 * Message codes shared by the worker thread, which sets msg.what, and the hd switch, which
	 * reads it.
	 */
	public static final int ERR_MSG = 0; // 失败返回

	public static final int SUCC_MSG = 1; // 成功返回

	private EditText et_pass_orig;
	private EditText et_pass_new;
	private EditText et_pass_new_resure;
	private Button resure_modify;
	private ImageButton ibtn_modifypw_back;
	private InputMethodManager imm;
	
	private TextView tv_top_nav;
	private RelativeLayout rl_nav;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and start activities.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd;
			switch (msg.what) {
			case ERR_MSG:
				// When the response itself was null no bundle was attached, so getData returns an
				// empty bundle and err_info comes back null.
				bd = msg.getData();
				UIHelper.ToastMessage(ModifyPwActivity.this,
						bd.getString("err_info"));
				break;

			case SUCC_MSG:
				UIHelper.ToastMessage(ModifyPwActivity.this,
						R.string.tip_modify_pass_succ);
				// The stored login is cleared before the logout broadcast and before the login
				// screen is reopened.
				appContext.cleanLoginInfo();
				// 发送广播
				Intent itLoginOut = new Intent("login.out.index");
				sendBroadcast(itLoginOut);
				// Finishes any open more and login screens so that the login screen started below
				// is the only one left on the stack.
				AppManager.getAppManager().finishActivity(MoreActivity.class);
				AppManager.getAppManager().finishActivity(LoginActivity.class);
				Intent intent = new Intent(ModifyPwActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.activity_mine_modify_pw, null);
		setContentView(v);
		setSlideLeft(true);

		appContext = (AppContext) getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		user = appContext.getUserInfo();
		// Without a stored user, none of the views get listeners or styling, so the screen stays
		// inert apart from the system back key.
		if (user == null) {
			UIHelper.ToastMessage(this, R.string.tip_modify_pass_err2);
		} else {
			et_pass_orig = (EditText) findViewById(R.id.et_pass_orig);
			et_pass_new = (EditText) findViewById(R.id.et_pass_new);
			et_pass_new_resure = (EditText) findViewById(R.id.et_pass_new_resure);
			resure_modify = (Button) findViewById(R.id.resure_modify);
			rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
			ibtn_modifypw_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
			tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
			tv_top_nav.setText(R.string.modify_pw);
			ibtn_modifypw_back.setVisibility(View.VISIBLE);
			et_pass_orig.setOnFocusChangeListener(this);
			et_pass_new.setOnFocusChangeListener(this);
			et_pass_new_resure.setOnFocusChangeListener(this);
			// Tapping anywhere on the background closes the soft keyboard.
			findViewById(R.id.rl_screen)
					.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									imm.hideSoftInputFromWindow(
											v.getWindowToken(), 0);
								}
							});

			ibtn_modifypw_back.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

			resure_modify.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String new_pass1 = et_pass_new.getText().toString();
							final String new_pass2 = et_pass_new_resure.getText().toString();
							// The match check runs first, so an empty entry next to a filled one
							// reports a mismatch; the empty message appears only when both entries
							// are equal and blank, for example "" and "".
							if (!new_pass1.equals(new_pass2)) {
								UIHelper.ToastMessage(ModifyPwActivity.this,
										R.string.tip_modify_pass_err1);
								return;
							}
							if (new_pass1 == null || new_pass1.equals("")
									|| new_pass2 == null
									|| new_pass2.equals("")) {
								UIHelper.ToastMessage(ModifyPwActivity.this,
										R.string.tip_modify_pass_err0);
								return;
							}

							// The request runs off the UI thread, and its result reaches the
							// screen only through hd.
							new Thread(new Runnable() {
								public void run() {
									Map<String, Object> param = new HashMap<String, Object>();
									// Sends the session fields along with the old password typed
									// in et_pass_orig and both new entries; the old-password field
									// is read here without any emptiness check.
									param.put("token", user.getToken());
									param.put("pass", user.getPass());
									param.put("uid", user.getUid());
									param.put("user", user.getUser());
									final String orig_pass = et_pass_orig.getText().toString();
									param.put("pwd", orig_pass);
									param.put("newpass", new_pass1);
									param.put("notpass", new_pass2);

									DeLog.d(TAG,
											"uid="+user.getUid()+"&user="+user.getUser());
									try {
										baseResponse = ApiClient
												.modifyPass(appContext, param);
										Message msg = new Message();
										// Success is decided only by getOk() being non-null; its
										// value is not inspected.
										if (baseResponse == null
												|| baseResponse.getOk() == null) {
											msg.what = ERR_MSG;
											if(baseResponse != null){
												Bundle bd = new Bundle();
												bd.putString("err_info", baseResponse.getError());
												DeLog.d(TAG, "err_info="+baseResponse.getError());
												msg.setData(bd);
											}
										} else {
											msg.what = SUCC_MSG;
										}
										hd.sendMessage(msg);

									} catch (Exception e) {
										// On an exception no message is posted, so the user sees
										// no toast and stays on this screen.
										e.printStackTrace();
									}
								}
							}).start();

						}
					});

			// Night mode swaps the page background, text and hint colours, field backgrounds and
			// the nav bar colour; the else branch applies the day set.
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				v.setBackgroundResource(R.color.night_bg);
				et_pass_orig.setTextColor(getResources().getColor(
						R.color.night_text_h));
				et_pass_orig.setHintTextColor(getResources().getColor(
						R.color.night_text));
				et_pass_orig.setBackgroundResource(R.drawable.edit_input_bg_night);
				et_pass_new.setTextColor(getResources().getColor(
						R.color.night_text_h));
				et_pass_new.setHintTextColor(getResources().getColor(
						R.color.night_text));
				et_pass_new.setBackgroundResource(R.drawable.edit_input_bg_0_night);
				et_pass_new_resure.setTextColor(getResources().getColor(
						R.color.night_text_h));
				et_pass_new_resure.setHintTextColor(getResources().getColor(
						R.color.night_text));
				et_pass_new_resure.setBackgroundResource(R.drawable.edit_input_bg_0_night);
				rl_nav.setBackgroundResource(R.color.bar_night);

			} else {
				v.setBackgroundResource(R.color.white);
				et_pass_orig.setTextColor(getResources().getColor(
						R.color.biaoqian));
				et_pass_orig.setHintTextColor(getResources().getColor(
						R.color.tini_gray));
				
				et_pass_orig.setBackgroundResource(R.drawable.edit_input_bg);
				et_pass_new.setTextColor(getResources().getColor(
						R.color.biaoqian));
				et_pass_new.setHintTextColor(getResources().getColor(
						R.color.tini_gray));
				et_pass_new.setBackgroundResource(R.drawable.edit_input_bg_0);
				et_pass_new_resure.setTextColor(getResources().getColor(
						R.color.biaoqian));
				et_pass_new_resure.setHintTextColor(getResources().getColor(
						R.color.tini_gray));
				et_pass_new_resure.setBackgroundResource(R.drawable.edit_input_bg_0);
				rl_nav.setBackgroundResource(R.color.bar_light);
			}
			// Padding is set after the backgrounds because setting a background resource can
			// replace a view's padding with the drawable's; this keeps 30dp of space on the left
			// of each field.
			et_pass_orig.setPadding(UIHelper.dip2px(appContext, 30), 0, 0, 0);
			et_pass_new.setPadding(UIHelper.dip2px(appContext, 30), 0, 0, 0);
			et_pass_new_resure.setPadding(UIHelper.dip2px(appContext, 30), 0, 0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Slides this screen in from the left each time it resumes.
		overridePendingTransition(R.anim.left_in, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Slides this screen out to the right whenever it pauses.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hide the hint while the field has focus, restore it from the tag afterwards
		switch (v.getId()) {
		case R.id.et_pass_orig:
			EditText et_orig = (EditText) v;
			if (!hasFocus) {
				// Restoring reads the tag stored when this field gained focus, so it depends on
				// that earlier focus gain having saved the hint.
				et_orig.setHint(et_orig.getTag().toString());
			} else {
				String s = et_orig.getHint().toString();
				et_orig.setTag(s);
				et_orig.setHint("");
			}
			break;

		case R.id.et_pass_new:
			EditText et_new = (EditText) v;
			if (!hasFocus) {
				et_new.setHint(et_new.getTag().toString());
			} else {
				String s = et_new.getHint().toString();
				et_new.setTag(s);
				et_new.setHint("");
			}
			break;
		case R.id.et_pass_new_resure:
			EditText et_new_resure = (EditText) v;
			if (!hasFocus) {
				et_new_resure.setHint(et_new_resure.getTag().toString());
			} else {
				String s = et_new_resure.getHint().toString();
				et_new_resure.setTag(s);
				et_new_resure.setHint("");
			}
			break;
		}
	}

}
