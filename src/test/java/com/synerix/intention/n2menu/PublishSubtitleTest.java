/*
 * Covers the subtitle template screen against the local server: a two-line template of type "2" is
 * picked from the first of five tabs, then filled in, previewed and published as a pending "newzm"
 * post that carries the template id. Two more cases check the error toast when the proxy port
 * refuses connections, and that a type with no templates still shows its one trailing place.
 */
package com.synerix.intention.n2menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.entity.SubImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishSubtitleTest extends ServerTest {

	@Test
	public void aTemplateWithTextIsPreviewedAndPublished() throws Exception {
		signupAndLogin("subtitler", "pw");
		PublishSubtitleActivity subtitles = Robolectric.buildActivity(PublishSubtitleActivity.class).setup().get();
		ViewPager tabs = (ViewPager) subtitles.findViewById(R.id.vp_sub);
		assertEquals(5, tabs.getAdapter().getCount());
		// The ViewPager's first child is taken as the first tab's grid.
		GridView tucao = (GridView) tabs.getChildAt(0);
		// three places before the first template, one after the last
		waitFor(() -> tucao.getAdapter().getCount() > 4);
		// Index 3 is therefore the first template, and the count check above ensures it exists.
		tucao.getAdapter().getView(3, null, tucao).findViewById(R.id.ll_grid_item).performClick();
		Intent make = shadowOf(subtitles).getNextStartedActivity();
		SubImg template = (SubImg) make.getSerializableExtra("subimage");
		assertEquals("2", server.getStore().seed.getJSONArray("subtitles").stream()
				.map(o -> (com.alibaba.fastjson.JSONObject) o).filter(o -> template.getId().equals(o.getString("id")))
				.findFirst().get().getString("type"));

		// Its num of "2" matches the two text fields expected to show next.
		assertEquals("2", template.getNum());

		MakeSubtitleActivity maker = Robolectric.buildActivity(MakeSubtitleActivity.class, make).setup().get();
		// a two-line template: its two fields are shown once the picture has loaded, the others stay hidden
		waitFor(() -> maker.findViewById(R.id.subge1).getVisibility() == View.VISIBLE
				&& maker.findViewById(R.id.subge2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, maker.findViewById(R.id.subge3).getVisibility());
		((EditText) maker.findViewById(R.id.subge1)).setText("你瞅啥");
		((EditText) maker.findViewById(R.id.subge2)).setText("瞅你咋地");
		((EditText) maker.findViewById(R.id.publish_tag0)).setText("东北话");
		// The sell button does not publish; it must start the network preview screen.
		maker.findViewById(R.id.sub_sell).performClick();
		Intent preview = shadowOf(maker).getNextStartedActivity();
		assertEquals(SubPreNetActivity.class.getName(), preview.getComponent().getClassName());

		SubPreNetActivity pre = Robolectric.buildActivity(SubPreNetActivity.class, preview).setup().get();
		// The preview shows a notice dialog reached through the static NoticeDialog.nd, and
		// confirming it must put the post in the review queue.
		waitFor(() -> NoticeDialog.nd != null && NoticeDialog.nd.isShowing());
		NoticeDialog.nd.findViewById(R.id.dialog_enter).performClick();
		waitFor(() -> !server.getStore().pendingPosts().isEmpty());
		Store.Post post = server.getStore().pendingPosts().get(0);
		assertEquals("newzm", post.kind);
		// The tag field's text becomes the post title.
		assertEquals("东北话", post.title);
		assertEquals(template.getId(), post.tmpId);
	}

	@Test
	public void aFailedTemplateListShowsItsError() throws Exception {
		// Nothing is expected to listen on port 1 of localhost, so the template request fails to
		// connect and the screen shows its network error toast.
		SPUtil.setLocalInfo(appContext, "setting", "config_proxy", "127.0.0.1:1");
		Robolectric.buildActivity(PublishSubtitleActivity.class).setup();
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTypeWithoutTemplatesShowsOnlyItsLastPlace() throws Exception {
		server.route("/getnewtemplist/", req -> emptyList());
		PublishSubtitleActivity subtitles = Robolectric.buildActivity(PublishSubtitleActivity.class).setup().get();
		GridView tucao = (GridView) ((ViewPager) subtitles.findViewById(R.id.vp_sub)).getChildAt(0);
		// Waits for the queued background tasks, then runs the main-looper work that is due, so
		// the empty answer is applied before counting.
		backgroundDone();
		shadowOf(Looper.getMainLooper()).idle();
		// Zero templates plus the one trailing place gives a count of 1.
		assertEquals(1, tucao.getAdapter().getCount());
	}
}
