/*
 * Main screen built on TabActivity. Three tabs host separate activities, the mine tab shows a view
 * from the layout, and custom bar buttons switch tabs or open other screens. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, shows unread badges, returns to the home tab,
 * toggles the bar's night colour and shows two warning toasts. onResume refreshes the login label
 * each time the screen returns.
 */
package com.synerix.intention.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.daily.DailyListActivity;
import com.synerix.intention.discovery.DiscoveryActivity;
import com.synerix.intention.n2main.MainViewActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.RankActivity;
import com.synerix.intention.n2mine.collect.CollectionActivity;
import com.synerix.intention.n2mine.comment.CommentActivity;
import com.synerix.intention.n2mine.release.ReleaseActivity;
import com.synerix.intention.n2mine.msg.MsgAllSessionActivity;
import com.synerix.intention.n2mine.n2more.MoreActivity;

/**
 * 主界面：底部导航栏和各个tab
 */
@SuppressWarnings("deprecation")
public class BottomTabActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Tab tags. onClick and the receiver switch tabs by these strings, so they must match the tags
	 * given in onCreate.
	 */
	public static final String TAB_HOME = "home";
	public static final String TAB_DAILY = "daily";
	public static final String TAB_DISCOVERY = "discovery";
	public static final String TAB_MINE = "mine";

	private TabHost tabHost;
	private LinearLayout ll_bottom_bar;
	private ImageView iv_mine_badge;
	private ImageView iv_more_badge;
	private ImageView iv_msg_badge;
	private TextView tv_mine_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_tab);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, MainViewActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_DAILY).setIndicator(TAB_DAILY)
				.setContent(new Intent(this, DailyListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_DISCOVERY).setIndicator(TAB_DISCOVERY)
				.setContent(new Intent(this, DiscoveryActivity.class)));
		// The mine tab shows the layout's ll_mine view inside this activity instead of starting
		// another activity, so its buttons are handled by this class's onClick.
		tabHost.addTab(tabHost.newTabSpec(TAB_MINE).setIndicator(TAB_MINE).setContent(R.id.ll_mine));
		ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		iv_mine_badge = (ImageView) findViewById(R.id.iv_mine_badge);
		iv_more_badge = (ImageView) findViewById(R.id.iv_more_badge);
		iv_msg_badge = (ImageView) findViewById(R.id.iv_msg_badge);
		tv_mine_login = (TextView) findViewById(R.id.tv_mine_login);
		findViewById(R.id.fl_tab_mine).setOnClickListener(this);
		findViewById(R.id.tv_tab_plus).setOnClickListener(this);
		findViewById(R.id.tv_tab_home).setOnClickListener(this);
		findViewById(R.id.tv_tab_daily).setOnClickListener(this);
		findViewById(R.id.tv_tab_discovery).setOnClickListener(this);
		findViewById(R.id.ll_mine_msg).setOnClickListener(this);
		findViewById(R.id.tv_mine_release).setOnClickListener(this);
		findViewById(R.id.tv_mine_comment).setOnClickListener(this);
		findViewById(R.id.tv_mine_collection).setOnClickListener(this);
		findViewById(R.id.tv_mine_rank).setOnClickListener(this);
		tv_mine_login.setOnClickListener(this);
		findViewById(R.id.ll_mine_more).setOnClickListener(this);
		// Applies the saved night mode once at start. Later changes arrive through the
		// show.view.night and show.view.light broadcasts.
		setBarNight(AppConfig.getAppConfig(this).isNight_mode_flag());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.have.msg");
		filter.addAction("mine.have.msg");
		filter.addAction("more.have.msg");
		filter.addAction("login.out.index");
		filter.addAction("show.view.night");
		filter.addAction("show.view.light");
		filter.addAction("repeat.request.tip");
		filter.addAction("manual.check.network");
		// The receiver field is already assigned by this point, because field initializers run
		// before onCreate. The matching unregister is in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_tab_mine:
			tabHost.setCurrentTabByTag(TAB_MINE);
			break;
		case R.id.tv_tab_home:
			// Tapping the home tab while it is already current sends gotop.main.click instead of
			// switching. The daily tab does the same with gotop.daily.click, while discovery just
			// switches.
			if (TAB_HOME.equals(tabHost.getCurrentTabTag())) {
				sendBroadcast(new Intent("gotop.main.click"));
			} else {
				tabHost.setCurrentTabByTag(TAB_HOME);
			}
			break;
		case R.id.tv_tab_daily:
			if (TAB_DAILY.equals(tabHost.getCurrentTabTag())) {
				sendBroadcast(new Intent("gotop.daily.click"));
			} else {
				tabHost.setCurrentTabByTag(TAB_DAILY);
			}
			break;
		case R.id.tv_tab_discovery:
			tabHost.setCurrentTabByTag(TAB_DISCOVERY);
			break;
		case R.id.tv_mine_release:
			startActivity(new Intent(this, ReleaseActivity.class));
			break;
		case R.id.tv_mine_comment:
			startActivity(new Intent(this, CommentActivity.class));
			break;
		case R.id.tv_mine_collection:
			startActivity(new Intent(this, CollectionActivity.class));
			break;
		case R.id.tv_mine_rank:
			startActivity(new Intent(this, RankActivity.class));
			break;
		case R.id.ll_mine_msg:
			// Opening messages clears both the mine and message badges, which the receiver sets
			// together.
			iv_mine_badge.setVisibility(View.GONE);
			iv_msg_badge.setVisibility(View.GONE);
			startActivity(new Intent(this, MsgAllSessionActivity.class));
			break;
		case R.id.tv_tab_plus:
			startActivity(new Intent(this, PlusActivity.class));
			break;
		case R.id.tv_mine_login:
			// Opens the login screen only for guests; a tap while logged in does nothing.
			if (!((AppContext) getApplication()).isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.ll_mine_more:
			iv_more_badge.setVisibility(View.GONE);
			startActivity(new Intent(this, MoreActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext appContext = (AppContext) getApplication();
		// Runs on every return, so the label shows the user name after a login completed in
		// another screen, or the login prompt otherwise.
		tv_mine_login.setText(appContext.isLogin() ? appContext.getUserInfo().getUser() : "登录");
	}

	private void setBarNight(boolean night) {
		ll_bottom_bar.setBackgroundResource(night ? R.color.night_bg : R.color.white);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// com.have.msg and mine.have.msg both show the mine and message badges. Only the click
			// handlers hide them again.
			if ("com.have.msg".equals(action) || "mine.have.msg".equals(action)) {
				iv_mine_badge.setVisibility(View.VISIBLE);
				iv_msg_badge.setVisibility(View.VISIBLE);
			} else if ("more.have.msg".equals(action)) {
				iv_more_badge.setVisibility(View.VISIBLE);
			} else if ("login.out.index".equals(action)) {
				tabHost.setCurrentTabByTag(TAB_HOME);
			} else if ("show.view.night".equals(action) || "show.view.light".equals(action)) {
				// Both the night and light actions reread the stored flag rather than relying on
				// the action name.
				setBarNight(AppConfig.getAppConfig(context).isNight_mode_flag());
			} else if ("repeat.request.tip".equals(action)) {
				Toast.makeText(context, "请求过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if ("manual.check.network".equals(action)) {
				Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
}
