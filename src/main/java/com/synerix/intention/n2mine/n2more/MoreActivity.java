/*
 * Builds the settings screen: it loads stored switch states from AppConfig, binds each row and
 * switch of the layout, and sends row clicks to onClick and switch changes to onCheckedChanged,
 * which save each switch and apply it to the theme, push registration or chat notice options.
 * Theme colors are set by setViewNight or setViewLight on every resume and on each night-mode
 * toggle. A collapsible share panel is driven by showShare and the showShare_flag it flips, and
 * onClick, onCheckedChanged and onPause collapse an open panel first. Measuring the cache size and
 * clearing the cache run on background threads, and their results come back through shareHd.
 */
package com.synerix.intention.n2mine.n2more;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.WebActivity;
import com.synerix.intention.dto.VersionResponse;
import com.synerix.intention.n2main.ShareUtils;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.ModifyPwActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.ui.base.NightModeInterface;
import com.synerix.intention.update.CheckUpdate;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.SwitchButton;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

/**
 * 设置/更多界面Activity
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,NightModeInterface{

    /**
     * Log tag used for every DeLog call in this screen.
     */
    public final static String TAG = MoreActivity.class.getName();

    /**
     * Loaded once in onCreate and written through setcfg by onCheckedChanged; onResume reads the
     * night flag through a fresh getAppConfig call instead.
     */
    private AppConfig appConfig;
    private RelativeLayout rl_nav;
    private ImageButton ibtn_back;
    private TextView tv_top_nav;// 顶部导航条文字

    /** 明暗模式 */
    private View bg, line1, line2, line2_1, line2_2, line2_3, line2_4, line2_5, line3, line4, line5, line6, line8, line9,
    line10, line10_1, line10_2, line11, line12, line13, line14, line15;
    /**
     * tv_modify_pw and tv_login_out are looked up in initNight, not initView, so initNight must
     * run before checkLogin and before the logout listener is attached.
     */
    private TextView text1, text2, text3, text5, text6, text7, text8, text9, text10, tv_app_version, tv_cache_size,
    tv_notice_voice, tv_notice_vibrate, tv_modify_pw, tv_login_out;

    /**
     * Progress dialog shown while the update check runs; CheckBack dismisses it.
     */
    private LoadingDialog mDialog;
    private ImageButton ibt_qq_share, ibt_weixin_share, ibt_winxin_pyq, ibt_weibo_share;
    private LinearLayout ll_more_qq, ll_more_wechat, ll_more_pyq, ll_more_weibo;

    /**
     * Clickable rows of the settings list; setViewNight and setViewLight swap their background
     * drawables.
     */
    private View tjhyView, ratingView, suggestionView, updateView, nightModeView, wifiUpdateView, messagePushView,
    clearCacheView, aboutHelpView, message_notice_voice, message_notice_vibrate, v_modify_pw;
    private SwitchButton sw_night_mode, sw_wifi_update, sw_message_push, sw_notice_voice, sw_notice_vibrate;

    private ImageView iv_tjhy_jt;
    private RelativeLayout rl_2,rl_tjhy_content;

    private AppContext appcxt;

    /**
     * Local copies of the five stored switch states, seeded in onCreate and updated when a switch
     * changes.
     */
    private boolean night_mode_flag, wifi_update_flag, message_push_flag, message_notice_voice_flag, message_notice_vibrate_flag;

    /**
     * Filled in onResume from the application context; when it is non-null and an update is
     * pending, the version label shows the new version.
     */
    VersionResponse versionResponse;

    /**
     * Formatted cache size, written by the background thread in onResume and read on the UI thread
     * for the label and the clear-cache toast; cleared to empty after a clear.
     */
    String cachesize = "";
    /**
     * Created while the activity is constructed on the main thread, so work posted here from
     * background threads runs on the UI thread.
     */
    Handler shareHd = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Any exception during setup is only printed, so a failure part way through leaves later
	// fields unset.
	try {
	    this.appcxt = (AppContext) this.getApplicationContext();
	    setContentView(R.layout.more1_layout);
	    /** 界面切换动画 */
	    overridePendingTransition(R.anim.left_in, 0);
	    /** 左滑手势返回 */
	    setSlideLeft(true);

	    mDialog = new LoadingDialog(MoreActivity.this, R.style.dialog);

	    /** 设置初始数据 */
	    appConfig = AppConfig.getAppConfig(appcxt);
	    // Flags must be read before initView, because initView seeds the switches from them.
	    night_mode_flag = appConfig.isNight_mode_flag();
	    wifi_update_flag = appConfig.isWifi_update_flag();
	    message_push_flag = appConfig.isMessage_push_flag();
	    message_notice_voice_flag = appConfig.isNotice_voice_flag();
	    message_notice_vibrate_flag = appConfig.isNotice_vibrate_flag();

	    /** 初始化view */
	    initView();

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Looks up all views, seeds the switches and version label, attaches listeners, then sets
     * login-dependent visibility; the theme colors themselves are applied later, in onResume.
     */
    void initView() {

	/** 初始化黑夜模式 */
	initNight();

	tjhyView = findViewById(R.id.tjhy);
	// The arrow image lives inside the share row and is rotated by showShare when the panel opens
	// or closes.
	iv_tjhy_jt = (ImageView) tjhyView.findViewById(R.id.iv_tjhy_jt);

	rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
	rl_tjhy_content = (RelativeLayout) findViewById(R.id.rl_tjhy_content);
	ll_more_qq = (LinearLayout) findViewById(R.id.ll_more_qq);
	ll_more_wechat = (LinearLayout) findViewById(R.id.ll_more_wechat);
	ll_more_pyq = (LinearLayout) findViewById(R.id.ll_more_pyq);
	ll_more_weibo = (LinearLayout) findViewById(R.id.ll_more_weibo);

	ibt_qq_share = (ImageButton) findViewById(R.id.ibt_qq_share);
	ibt_weixin_share = (ImageButton) findViewById(R.id.ibt_weixin_share);
	ibt_winxin_pyq = (ImageButton) findViewById(R.id.ibt_winxin_pyq);
	ibt_weibo_share = (ImageButton) findViewById(R.id.ibt_weibo_share);

	ratingView = findViewById(R.id.rating);

	suggestionView = findViewById(R.id.suggestion);

	updateView = findViewById(R.id.update);
	tv_app_version = (TextView) updateView.findViewById(R.id.tv_app_version);
	String current_version = appcxt.getPackageInfo().versionName;
	// Shows the installed version; onResume replaces this with the new version when an update is
	// pending.
	tv_app_version.setText(getString(R.string.current_verion) + current_version);

	nightModeView = findViewById(R.id.night_mode);
	sw_night_mode = (SwitchButton) nightModeView.findViewById(R.id.sw_night_mode);
	// Switches are given their stored state here, before the listeners are attached further down,
	// so this initial setChecked writes no config and sends no broadcast.
	sw_night_mode.setChecked(night_mode_flag);

	wifiUpdateView = findViewById(R.id.wifi_update);
	sw_wifi_update = (SwitchButton) wifiUpdateView.findViewById(R.id.sw_wifi_update);
	sw_wifi_update.setChecked(wifi_update_flag);

	messagePushView = findViewById(R.id.message_push);
	sw_message_push = (SwitchButton) messagePushView.findViewById(R.id.sw_message_push);
	sw_message_push.setChecked(message_push_flag);

	message_notice_voice = findViewById(R.id.message_notice_voice);
	sw_notice_voice = (SwitchButton) findViewById(R.id.sw_notice_voice);
	sw_notice_voice.setChecked(message_notice_voice_flag);

	line10_1 = findViewById(R.id.line10_1);
	tv_notice_voice = (TextView) findViewById(R.id.tv_notice_voice);

	message_notice_vibrate = findViewById(R.id.message_notice_vibrate);
	sw_notice_vibrate = (SwitchButton) findViewById(R.id.sw_notice_vibrate);
	sw_notice_vibrate.setChecked(message_notice_vibrate_flag);

	line10_2 = findViewById(R.id.line10_2);
	tv_notice_vibrate = (TextView) findViewById(R.id.tv_notice_vibrate);

	clearCacheView = findViewById(R.id.clear_cache);
	tv_cache_size = (TextView) clearCacheView.findViewById(R.id.tv_cache_size);

	aboutHelpView = findViewById(R.id.about_help);

	v_modify_pw = findViewById(R.id.rl_modify_pw);

	rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
	ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
	tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
	tv_top_nav.setText(R.string.more);
	ibtn_back.setVisibility(View.VISIBLE);


	// The share row calls showShare directly, so tapping it toggles the panel without the collapse
	// step that onClick performs first.
	tjhyView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    showShare();
		}
	    });
	ll_more_qq.setOnClickListener(this);
	ll_more_wechat.setOnClickListener(this);
	ll_more_pyq.setOnClickListener(this);
	ll_more_weibo.setOnClickListener(this);

	ibt_qq_share.setOnClickListener(this);
	ibt_weixin_share.setOnClickListener(this);
	ibt_winxin_pyq.setOnClickListener(this);
	ibt_weibo_share.setOnClickListener(this);

	ibtn_back.setOnClickListener(this);
	ratingView.setOnClickListener(this);
	suggestionView.setOnClickListener(this);
	updateView.setOnClickListener(this);
	nightModeView.setOnClickListener(this);
	wifiUpdateView.setOnClickListener(this);
	messagePushView.setOnClickListener(this);

	clearCacheView.setOnClickListener(this);
	aboutHelpView.setOnClickListener(this);

	v_modify_pw.setOnClickListener(this);

	// tv_login_out was found in initNight; the order of initNight ahead of this line is what keeps
	// it non-null.
	tv_login_out.setOnClickListener(this);
	sw_night_mode.setOnCheckedChangeListener(this);
	sw_wifi_update.setOnCheckedChangeListener(this);
	sw_message_push.setOnCheckedChangeListener(this);
	sw_notice_voice.setOnCheckedChangeListener(this);
	sw_notice_vibrate.setOnCheckedChangeListener(this);

	// Runs last, after v_modify_pw and tv_login_out have been found.
	checkLogin();
    }

    /**
     * Hides the change-password row and logout button for a guest and shows them when logged in.
     */
    public void checkLogin(){
	if (!appcxt.isLogin()) {
	    // 未登录状态下隐藏修改密码和退出登录，否则显示
	    v_modify_pw.setVisibility(View.GONE);

	    tv_login_out.setVisibility(View.GONE);
	} else {
	    v_modify_pw.setVisibility(View.VISIBLE);

	    tv_login_out.setVisibility(View.VISIBLE);
	}
    }

    /**
     * 初始化黑夜模式
     */
    @Override
    public void initNight(){
	bg = (View) findViewById(R.id.bg);
	line1 = (View) findViewById(R.id.line1);
	line2 = (View) findViewById(R.id.line2);
	line2_1 = (View) findViewById(R.id.line2_1);
	line2_2 = (View) findViewById(R.id.line2_2);
	line2_3 = (View) findViewById(R.id.line2_3);
	line2_4 = (View) findViewById(R.id.line2_4);
	line2_5 = (View) findViewById(R.id.line2_5);
	line3 = (View) findViewById(R.id.line3);
	line4 = (View) findViewById(R.id.line4);
	line5 = (View) findViewById(R.id.line5);
	line6 = (View) findViewById(R.id.line6);
	line8 = (View) findViewById(R.id.line8);
	line9 = (View) findViewById(R.id.line9);
	line10 = (View) findViewById(R.id.line10);
	line11 = (View) findViewById(R.id.line11);
	line12 = (View) findViewById(R.id.line12);
	line13 = (View) findViewById(R.id.line13);
	line14 = (View) findViewById(R.id.line14);
	line15 = (View) findViewById(R.id.line15);

	text1 = (TextView) findViewById(R.id.n_text1);
	text2 = (TextView) findViewById(R.id.n_text2);
	text3 = (TextView) findViewById(R.id.n_text3);
	text5 = (TextView) findViewById(R.id.n_text5);
	text6 = (TextView) findViewById(R.id.n_text6);
	text7 = (TextView) findViewById(R.id.n_text7);
	text8 = (TextView) findViewById(R.id.n_text8);
	text9 = (TextView) findViewById(R.id.n_text9);
	text10 = (TextView) findViewById(R.id.n_text10);
	tv_modify_pw = (TextView) findViewById(R.id.tv_modify_pw);
	tv_login_out = (TextView) findViewById(R.id.tv_login_out);

    }



    @Override
    public void onResume() {
	super.onResume();

	// Reads the stored flag again rather than night_mode_flag, so the theme matches the saved
	// config every time the screen comes back.
	if (AppConfig.getAppConfig(MoreActivity.this).isNight_mode_flag()) {
	    setViewNight();
	} else {
	    setViewLight();
	}

	/** 缓存的字节数 */
	new Thread(new Runnable() {

		@Override
		public void run() {
		    // Runs off the UI thread; the result is multiplied by 1024 * 1024 before formatting,
		    // so a value of 2.5 becomes 2621440.0 and is passed as the string "2621440.0" to
		    // SPUtil.unitConvert.
		    float n = appcxt.caculateAppCacheSize();
		    n = n * 1024 * 1024;

		    cachesize = SPUtil.unitConvert(n + "");
		    DeLog.d(TAG, "cachesize = " + cachesize);

		    // The label can only be changed on the UI thread, so the update is posted to shareHd.
		    shareHd.post(new Runnable() {

			    @Override
			    public void run() {
				tv_cache_size.setText(appcxt.getString(R.string.current_cache) + cachesize);
			    }
			});

		}
	    }).start();



	versionResponse = appcxt.getVersionResponse();
	// The blue color survives because the theme method above has already run; a later night-mode
	// toggle recolors the label with the theme color.
	if (versionResponse != null && appcxt.isUpdate()) {
	    tv_app_version.setTextColor(getResources().getColor(R.color.blue));
	    tv_app_version.setText(getString(R.string.find_new_verion) + versionResponse.getVersion());
	}

    }

    @Override
    public void onPause() {
	super.onPause();

	// Collapses an open share panel so the screen is not left with it expanded.
	if (showShare_flag) {
	    showShare();
	}

	/** 界面切换动画 */
	overridePendingTransition(0, R.anim.right_out);
    }


    @Override
    public void onClick(View v) {

	// Blocks repeat taps on the same view for 500 ms.
	SPUtil.delayedClick(v, 500);
	// An open share panel is collapsed before any click is handled, including a tap on one of its
	// own share buttons.
	if (showShare_flag) {
	    showShare();
	}

	switch (v.getId()) {
	// Each share target has two click sources, the row and its image button, which fall through to
	// the same ShareUtils call with shareHd as the handler.
	case R.id.ll_more_qq:
	case R.id.ibt_qq_share:
	    ShareUtils.setQQShareInfo(appcxt, 1, shareHd);
	    break;
	case R.id.ll_more_wechat:
	case R.id.ibt_weixin_share:
	    ShareUtils.setWechatShareInfo(appcxt, 1, 1, shareHd);
	    break;
	case R.id.ll_more_pyq:
	case R.id.ibt_winxin_pyq:
	    ShareUtils.setWechatShareInfo(appcxt, 2, 1, shareHd);
	    break;
	case R.id.ll_more_weibo:
	case R.id.ibt_weibo_share:
	    ShareUtils.setWeiboShareInfo(appcxt, 1, shareHd);
	    break;
	    case R.id.rating:
		try {
		    // Opens the app's store page by package name; any failure, such as no app that handles
		    // the market scheme, is only printed.
		    Uri uri = Uri.parse("market://details?id=" + appcxt.getPackageName());
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case R.id.suggestion:
		Intent intent2 = new Intent(MoreActivity.this, FeedbackActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent2);
		break;
	    case R.id.update:
		// The dialog is shown only if it is not already up; CheckBack dismisses it when the check
		// reports back.
		if (mDialog != null && !mDialog.isShowing()) {
		    mDialog.setText("正在检测...");
		    mDialog.show();
		}
		new CheckUpdate(appcxt, new CheckBack()).start();// 检测升级
		break;
	    case R.id.clear_cache:
		// The label and toast update at once, using the size measured on resume; the actual
		// clearing runs on a background thread, and resetting cachesize means a second tap toasts
		// an empty size.
		tv_cache_size.setText(getString(R.string.current_cache) + "0 MB");

		Toast.makeText(MoreActivity.this,
			getString(R.string.tip_clearcache_1) + cachesize + getString(R.string.tip_clearcache_2), 1).show();
		cachesize = "";
		new Thread(new Runnable() {

			@Override
			public void run() {
			    appcxt.clearAppCache(appcxt);
			}
		    }).start();

		break;
	    case R.id.about_help:
		Intent intent = new Intent(MoreActivity.this, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", getString(R.string.about_help));
		intent.putExtra("url", "http://api.app.example/v2/android/help");
		startActivity(intent);
		break;
	    case R.id.rl_modify_pw:
		Intent intent3 = new Intent(MoreActivity.this, ModifyPwActivity.class);
		startActivity(intent3);
		break;
	// Logout clears stored login data, broadcasts the logout action, closes any existing login
	// screen and opens a fresh one; this screen finishes only after a 1000 ms delay posted on the
	// button's queue.
	case R.id.tv_login_out:
	    appcxt.cleanLoginInfo();
	    Intent itLoginOut = new Intent("login.out.index");
	    sendBroadcast(itLoginOut);

	    AppManager.getAppManager().finishActivity(LoginActivity.class);
	    Intent intent4 = new Intent(this, LoginActivity.class);
	    startActivity(intent4);

	    tv_login_out.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			finish();
		    }
		}, 1000);
	    break;
	case R.id.ibtn_nav_left:
	    finish();
	    break;
	}
    }

    /** 升级回调 */
    class CheckBack implements CheckUpdate.CheckCallBack {

	@Override
	public void isUpdate(boolean b) {
	    // Called by CheckUpdate with whether an update exists; it always dismisses the progress
	    // dialog, and it toasts only when there is no update.
	    DeLog.d(TAG, "isupdate=" + b);
	    if (mDialog != null && mDialog.isShowing()) {
		mDialog.dismiss();
	    }

	    if (!b) {
		UIHelper.ToastMessage(appcxt, R.string.tip_update_1);
	    }
	}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// Each switch is saved under its own AppConfig.PROPS entry, indexes 0 to 4, and its local flag
	// is updated; an open share panel is collapsed first.
	DeLog.d(TAG, "ischecked=" + isChecked);
	if (showShare_flag) {
	    showShare();
	}
	switch (buttonView.getId()) {
	case R.id.sw_night_mode:
	    appConfig.setcfg(AppConfig.PROPS[0], isChecked);
	    night_mode_flag = isChecked;
	    // Recolors this screen and sends a broadcast with a matching action string so that other
	    // screens can switch theme too.
	    if (isChecked) {
		setViewNight();
		Intent dark = new Intent("show.view.night");
		sendBroadcast(dark);

	    } else {
		setViewLight();
		Intent light = new Intent("show.view.light");
		sendBroadcast(light);
	    }
	    break;
	case R.id.sw_wifi_update:
	    appConfig.setcfg(AppConfig.PROPS[1], isChecked);
	    wifi_update_flag = isChecked;
	    break;

	case R.id.sw_message_push:
	    appConfig.setcfg(AppConfig.PROPS[2], isChecked);
	    message_push_flag = isChecked;
	    if (message_push_flag) {
		// Registers push under the user's account when logged in with user info present, otherwise
		// without an account, then starts the push service; turning the switch off unregisters.
		if (appcxt.isLogin() && appcxt.getUserInfo() != null) {
		    XGPushManager.registerPush(appcxt, appcxt.getUserInfo().getUser());
		} else {
		    XGPushManager.registerPush(appcxt);
		}
		/* 启动推送服务 */
		Intent service = new Intent(appcxt, XGPushService.class);
		appcxt.startService(service);

	    } else {
		XGPushManager.unregisterPush(appcxt);
	    }
	    break;
	case R.id.sw_notice_voice:
	    // The new sound setting is saved and applied to the chat manager's notice options straight
	    // away.
	    message_notice_voice_flag = isChecked;
	    appConfig.setcfg(AppConfig.PROPS[3], message_notice_voice_flag);
	    EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
	    chatOptions.setNoticeBySound(message_notice_voice_flag);
	    break;
	case R.id.sw_notice_vibrate:
	    // Same as the sound switch, for vibration.
	    message_notice_vibrate_flag = isChecked;
	    appConfig.setcfg(AppConfig.PROPS[4], message_notice_vibrate_flag);
	    EMChatOptions chatOptions2 = EMChatManager.getInstance().getChatOptions();
	    chatOptions2.setNoticedByVibrate(message_notice_vibrate_flag);
	    break;

	default:
	    break;
	}
    }

    /** 第二级页面显示分享圆 */
    boolean showShare_flag = false;

    /**
     * Flips showShare_flag and animates to match: opening slides rl_2 down from -offset to its
     * place and turns the arrow from 0 to -90 degrees, and closing does the reverse; offset is
     * 74.5 dp in pixels and each animation lasts 200 ms.
     */
    private void showShare() {

	showShare_flag = !showShare_flag;
	    float offset = UIHelper.dip2px(appcxt, 74.5f);
	// The content area is made visible on both paths, so after its first toggle it stays visible.
	rl_tjhy_content.setVisibility(View.VISIBLE);
	if (showShare_flag) {
	    // Clears any fill-after animation left from the previous toggle before the new one starts.
	    rl_2.clearAnimation();
	    // From API 11 the ObjectAnimator moves the real translationY; older devices use a view
	    // animation with fillAfter, which holds the end position.
	    if (Build.VERSION.SDK_INT >= 11) {
		// 展开分享区域
		ObjectAnimator.ofFloat(rl_2, "translationY", -offset, 0).setDuration(200).start();
	    } else {
		TranslateAnimation tlanim = new TranslateAnimation(0, 0, -offset, 0);
		tlanim.setDuration(200);
		tlanim.setFillAfter(true);
		rl_2.startAnimation(tlanim);
	    }

	    // Rotation is around the image's own center, because both pivots are 0.5 relative to
	    // itself.
	    RotateAnimation rotate = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f,
		    Animation.RELATIVE_TO_SELF, 0.5f);
	    rotate.setDuration(200);
	    rotate.setFillAfter(true);
	    iv_tjhy_jt.startAnimation(rotate);

	} else {
	    rl_2.clearAnimation();
	    if (Build.VERSION.SDK_INT >= 11) {
		// 收起分享区域
		ObjectAnimator.ofFloat(rl_2, "translationY", 0, -offset).setDuration(200).start();
	    } else {
		TranslateAnimation tlanim = new TranslateAnimation(0, 0, 0, -offset);
		tlanim.setDuration(200);
		tlanim.setFillAfter(true);
		rl_2.startAnimation(tlanim);
	    }
	    RotateAnimation rotate = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
		    Animation.RELATIVE_TO_SELF, 0.5f);
	    rotate.setDuration(200);
	    rotate.setFillAfter(true);
	    iv_tjhy_jt.startAnimation(rotate);
	}
    }

    /**
     *   use for night_mode
     */
    public  void setViewNight() {

	// Night theme: deep or normal night colors for the divider lines, night item drawables for the
	// rows, and night text colors; it mirrors setViewLight view for view.
	bg.setBackgroundResource(R.color.night_bg);
	rl_tjhy_content.setBackgroundResource(R.color.night_bg);
	line1.setBackgroundResource(R.color.night_line_deep);
	line2.setBackgroundResource(R.color.night_line);
	line2_1.setBackgroundResource(R.color.night_line_deep);
	line2_2.setBackgroundResource(R.color.night_line_deep);
	line2_3.setBackgroundResource(R.color.night_line_deep);
	line2_4.setBackgroundResource(R.color.night_line_deep);
	line2_5.setBackgroundResource(R.color.night_line_deep);
	line3.setBackgroundResource(R.color.night_line);
	line4.setBackgroundResource(R.color.night_line);
	line5.setBackgroundResource(R.color.night_line_deep);
	line6.setBackgroundResource(R.color.night_line_deep);

	line8.setBackgroundResource(R.color.night_line);
	line9.setBackgroundResource(R.color.night_line);

	line10.setBackgroundResource(R.color.night_line);
	line10_1.setBackgroundResource(R.color.night_line);
	line10_2.setBackgroundResource(R.color.night_line);		
	line11.setBackgroundResource(R.color.night_line_deep);
	line12.setBackgroundResource(R.color.night_line_deep);
	line13.setBackgroundResource(R.color.night_line);
	line14.setBackgroundResource(R.color.night_line);
	line15.setBackgroundResource(R.color.night_line_deep);

	/**  更换按钮背景 */
	tjhyView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	ratingView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	suggestionView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	updateView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	nightModeView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	wifiUpdateView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	messagePushView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	message_notice_voice.setBackgroundResource(R.drawable.find_hd_item_night_1);
	message_notice_vibrate.setBackgroundResource(R.drawable.find_hd_item_night_1);
	clearCacheView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	aboutHelpView.setBackgroundResource(R.drawable.find_hd_item_night_1);
	v_modify_pw.setBackgroundResource(R.drawable.find_hd_item_night_1);

	// Replaces the blue color that onResume may have given the version label.
	tv_app_version.setTextColor(getResources().getColor(R.color.night_text));
	tv_cache_size.setTextColor(getResources().getColor(R.color.night_text));

	text1.setTextColor(getResources().getColor(R.color.night_text_h));

	text2.setTextColor(getResources().getColor(R.color.night_text_h));
	text3.setTextColor(getResources().getColor(R.color.night_text_h));
	text5.setTextColor(getResources().getColor(R.color.night_text_h));
	text6.setTextColor(getResources().getColor(R.color.night_text_h));
	text7.setTextColor(getResources().getColor(R.color.night_text_h));
	text8.setTextColor(getResources().getColor(R.color.night_text_h));
	text9.setTextColor(getResources().getColor(R.color.night_text_h));
	text10.setTextColor(getResources().getColor(R.color.night_text_h));
	tv_notice_voice.setTextColor(getResources().getColor(R.color.night_text_h));
	tv_notice_vibrate.setTextColor(getResources().getColor(R.color.night_text_h));
	tv_modify_pw.setTextColor(getResources().getColor(R.color.night_text_h));

	// The top bar is recolored last.
	rl_nav.setBackgroundResource(R.color.bar_night);

    }

    @Override
    /**
     * use for light_mode
     */
    public  void setViewLight() {

	// Light theme: the same views as setViewNight, with gray backgrounds and lines, the light row
	// drawable and dark text.
	bg.setBackgroundResource(R.color.gray_bg);
	rl_tjhy_content.setBackgroundResource(R.color.gray_bg);
	line1.setBackgroundResource(R.color.gray_line_in_gray);
	line2.setBackgroundResource(R.color.gray_line);
	line2_1.setBackgroundResource(R.color.gray_line_in_gray);
	line2_2.setBackgroundResource(R.color.gray_line_in_gray);
	line2_3.setBackgroundResource(R.color.gray_line_in_gray);
	line2_4.setBackgroundResource(R.color.gray_line_in_gray);
	line2_5.setBackgroundResource(R.color.gray_line_in_gray);
	line3.setBackgroundResource(R.color.gray_line);
	line4.setBackgroundResource(R.color.gray_line);
	line5.setBackgroundResource(R.color.gray_line_in_gray);
	line6.setBackgroundResource(R.color.gray_line_in_gray);

	line8.setBackgroundResource(R.color.gray_line);
	line9.setBackgroundResource(R.color.gray_line);

	line10.setBackgroundResource(R.color.gray_line);
	line10_1.setBackgroundResource(R.color.gray_line);
	line10_2.setBackgroundResource(R.color.gray_line);		
	line11.setBackgroundResource(R.color.gray_line_in_gray);
	line12.setBackgroundResource(R.color.gray_line_in_gray);
	line13.setBackgroundResource(R.color.gray_line);
	line14.setBackgroundResource(R.color.gray_line);
	line15.setBackgroundResource(R.color.gray_line_in_gray);

	/**  更换按钮背景 */
	tjhyView.setBackgroundResource(R.drawable.find_hd_item);
	ratingView.setBackgroundResource(R.drawable.find_hd_item);
	suggestionView.setBackgroundResource(R.drawable.find_hd_item);
	updateView.setBackgroundResource(R.drawable.find_hd_item);
	nightModeView.setBackgroundResource(R.drawable.find_hd_item);
	wifiUpdateView.setBackgroundResource(R.drawable.find_hd_item);
	messagePushView.setBackgroundResource(R.drawable.find_hd_item);
	message_notice_voice.setBackgroundResource(R.drawable.find_hd_item);
	message_notice_vibrate.setBackgroundResource(R.drawable.find_hd_item);
	clearCacheView.setBackgroundResource(R.drawable.find_hd_item);
	aboutHelpView.setBackgroundResource(R.drawable.find_hd_item);
	v_modify_pw.setBackgroundResource(R.drawable.find_hd_item);

	// Resets the version label to the theme color, so a pending-update blue is lost if this runs
	// after onResume.
	tv_app_version.setTextColor(getResources().getColor(R.color.biaoqian));
	tv_cache_size.setTextColor(getResources().getColor(R.color.biaoqian));

	text1.setTextColor(getResources().getColor(R.color.tini_black));

	text2.setTextColor(getResources().getColor(R.color.tini_black));
	text3.setTextColor(getResources().getColor(R.color.tini_black));
	text5.setTextColor(getResources().getColor(R.color.tini_black));
	text6.setTextColor(getResources().getColor(R.color.tini_black));
	text7.setTextColor(getResources().getColor(R.color.tini_black));
	text8.setTextColor(getResources().getColor(R.color.tini_black));
	text9.setTextColor(getResources().getColor(R.color.tini_black));
	text10.setTextColor(getResources().getColor(R.color.tini_black));
	tv_notice_voice.setTextColor(getResources().getColor(R.color.tini_black));
	tv_notice_vibrate.setTextColor(getResources().getColor(R.color.tini_black));
	tv_modify_pw.setTextColor(getResources().getColor(R.color.tini_black));

	rl_nav.setBackgroundResource(R.color.bar_light);

    }

}
