/*
 * Drives the tab host screen without a server. Broadcasts must set the message badges, switch the
 * bottom bar between the light and night colours, and show the throttling and network toasts. Bar
 * buttons and the mine-panel entries must start their screens. The tab specs must point at the
 * expected activities. Tapping the current tab again must broadcast a go-to-top action. send is
 * the helper every broadcast goes through: it idles the main looper so the receivers have run
 * before anything is asserted.
 */
package com.synerix.intention.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.synerix.intention.AppConfig;
import com.synerix.intention.R;
import com.synerix.intention.daily.DailyListActivity;
import com.synerix.intention.discovery.DiscoveryActivity;
import com.synerix.intention.n2main.MainViewActivity;
import com.synerix.intention.n2mine.RankActivity;
import com.synerix.intention.n2mine.collect.CollectionActivity;
import com.synerix.intention.n2mine.comment.CommentActivity;
import com.synerix.intention.n2mine.release.ReleaseActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.msg.MsgAllSessionActivity;
import com.synerix.intention.n2mine.n2more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BottomTabActivityTest {

	private void send(BottomTabActivity tab, String action) {
		tab.sendBroadcast(new Intent(action));
		// Without idling, the receiver would run only later on the main looper, and the assertions
		// after send would see the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int barColor(BottomTabActivity tab) {
		// The cast assumes the bar background is a plain ColorDrawable, which setting a colour
		// resource gives.
		return ((ColorDrawable) tab.findViewById(R.id.ll_bottom_bar).getBackground()).getColor();
	}

	@Test
	public void theBarFollowsTheBroadcasts() {
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_bottom_bar).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.iv_mine_badge).getVisibility());
		// The bar starts in the light colour and no badge is shown.
		assertEquals(tab.getResources().getColor(R.color.white), barColor(tab));

		// "mine.have.msg" shows only the mine badge; the more badge stays hidden until its own
		// broadcast.
		send(tab, "mine.have.msg");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_mine_badge).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.iv_more_badge).getVisibility());
		send(tab, "more.have.msg");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_more_badge).getVisibility());

		// The first AppConfig property is set before each colour broadcast, and the bar colour is
		// checked after each one.
		AppConfig.getAppConfig(tab).set(AppConfig.PROPS[0], "true");
		send(tab, "show.view.night");
		assertEquals(tab.getResources().getColor(R.color.night_bg), barColor(tab));
		AppConfig.getAppConfig(tab).set(AppConfig.PROPS[0], "false");
		send(tab, "show.view.light");
		assertEquals(tab.getResources().getColor(R.color.white), barColor(tab));

		// Each of these two broadcasts only shows a toast, so the latest toast text is checked.
		send(tab, "repeat.request.tip");
		assertEquals("请求过于频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
		send(tab, "manual.check.network");
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anyNewMessageMarksMine() {
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		// The generic message broadcast also lights the mine badge, like "mine.have.msg".
		send(tab, "com.have.msg");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_mine_badge).getVisibility());
	}

	@Test
	public void theBarAndMineOpenTheirScreens() {
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		tab.findViewById(R.id.tv_mine_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.ll_mine_more).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.tv_tab_plus).performClick();
		assertEquals(PlusActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeIsTheFirstTabAndGoesToTheTopWhenTappedAgain() {
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		TabHost host = tab.getTabHost();
		// Home is the default tab, and its spec's content intent targets MainViewActivity.
		assertEquals(BottomTabActivity.TAB_HOME, host.getCurrentTabTag());
		assertEquals(MainViewActivity.class.getName(),
				shadowOf(shadowOf(host).getSpecByTag(BottomTabActivity.TAB_HOME)).getContentAsIntent().getComponent().getClassName());
		tab.findViewById(R.id.tv_tab_home).performClick();
		// Home is already current, so the tap produces a go-to-top broadcast instead of a tab
		// switch; get(0) requires it to be the first broadcast the app sent.
		assertEquals("gotop.main.click", shadowOf(tab.getApplication()).getBroadcastIntents().get(0).getAction());

		host.setCurrentTabByTag(BottomTabActivity.TAB_MINE);
		// The logout broadcast brings the host back from the mine tab to home.
		send(tab, "login.out.index");
		assertEquals(BottomTabActivity.TAB_HOME, host.getCurrentTabTag());
		tab.findViewById(R.id.ll_mine_msg).performClick();
		assertEquals(MsgAllSessionActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailyAndDiscoveryAreTabsAndMineOpensItsLists() {
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		TabHost host = tab.getTabHost();
		assertEquals(DailyListActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag(BottomTabActivity.TAB_DAILY))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(DiscoveryActivity.class.getName(), shadowOf(shadowOf(host)
				.getSpecByTag(BottomTabActivity.TAB_DISCOVERY)).getContentAsIntent().getComponent().getClassName());
		tab.findViewById(R.id.tv_tab_discovery).performClick();
		assertEquals(BottomTabActivity.TAB_DISCOVERY, host.getCurrentTabTag());
		tab.findViewById(R.id.tv_tab_daily).performClick();
		assertEquals(BottomTabActivity.TAB_DAILY, host.getCurrentTabTag());
		// Only this second tap on daily, made while daily is already current, broadcasts
		// "gotop.daily.click"; the first tap only switched tabs.
		tab.findViewById(R.id.tv_tab_daily).performClick();
		assertEquals("gotop.daily.click", shadowOf(tab.getApplication()).getBroadcastIntents().get(0).getAction());

		// The two arrays pair by index: entry i must open screen i, for example tv_mine_rank opens
		// RankActivity.
		int[] entries = { R.id.tv_mine_release, R.id.tv_mine_comment, R.id.tv_mine_collection, R.id.tv_mine_rank };
		Class<?>[] screens = { ReleaseActivity.class, CommentActivity.class, CollectionActivity.class, RankActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
