/*
 * Writes group posts through the editor screen against the local server, calling the editor's
 * AppObj bridge methods directly in the order the page would. The first case checks that the write
 * button asks for a login until a user is logged in, and that a picked picture is uploaded with
 * its local path in the content replaced by the file URL. It also checks that a new group list
 * shows the post. The second case checks that each picture of a post is sent as a pics[...] field.
 */
package com.synerix.intention.discovery.n2find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.synerix.intention.R;
import com.synerix.intention.ServerTest;
import com.synerix.intention.n2mine.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.ApiServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupPostTest extends ServerTest {

	@Test
	public void aGroupPostWithAPictureIsWrittenAndListed() throws Exception {
		JSONObject group = server.getStore().seed.getJSONObject("discovery").getJSONArray("groups").getJSONObject(0);
		String cid = group.getString("cid");
		Intent intent = new Intent().putExtra("group_id", cid).putExtra("group_name", group.getString("column"));
		GroupListActivity<?> list = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
		// With no user logged in yet, the write button must open the login screen.
		list.findViewById(R.id.ibtn_nav_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		signupAndLogin("grouper", "pw");
		list.findViewById(R.id.ibtn_nav_right).performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		EditMergeActivity editor = Robolectric.buildActivity(EditMergeActivity.class, write).setup().get();
		// what the editor page (assets/editor/index.html) answers through its bridge, as the WebView would run it
		EditMergeActivity.AppObj page = editor.new AppObj();
		editor.findViewById(R.id.iv_edit_insert_pic).performClick();
		// With the insert button pressed and the page reporting no pictures yet, the screen is
		// expected to start a gallery pick, which the next line waits for.
		page.picsCallBack(new String[0]);
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		File picture = picture("group.png", 460, 300);
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// the page gives each picture as its plain path, which the screen replaces with the uploaded URL
		String src = picture.getPath();
		editor.findViewById(R.id.ibtn_nav_right).performClick();
		String html = "<p>它又来了</p><img src=\"" + src + "\">";
		// After the send button, the callbacks come in the page's order: the title check, the HTML
		// source, the content check and last the picture paths, after which the post is expected
		// on the server.
		page.checkTitleCallBack(true, "小区门口的猫");
		page.showSource(html);
		page.checkContentCallBack(true, html);
		page.picsCallBack(new String[] { src });
		waitFor(() -> server.getStore().groupPosts(cid).size() == 1);
		Store.GroupPost post = server.getStore().groupPosts(cid).get(0);
		assertEquals("小区门口的猫", post.title);
		assertEquals(1, server.getStore().groupPictures.size());
		// The stored content must hold the uploaded file's URL in place of the local path, with
		// the text around it unchanged.
		assertEquals("<p>它又来了</p><img src=\"" + server.fileUrl(server.getStore().groupPictures.get(0)) + "\">",
				post.content);
		waitFor(() -> editor.isFinishing());

		// Lets 700 ms pass on both clocks before the second list screen asks for the same list.
		apart();
		GroupListActivity<?> again = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
		android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) again
				.findViewById(R.id.listhd)).getRefreshableView();
		// The list counts as filled only once it has rows beyond its header and footer views.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
	}

	@Test
	public void eachPictureOfAPostIsSent() throws Exception {
		JSONObject group = server.getStore().seed.getJSONObject("discovery").getJSONArray("groups").getJSONObject(0);
		signupAndLogin("grouper", "pw");
		Map<String, String> sent = new ConcurrentHashMap<>();
		// Replaces the group post route: its form fields are copied into sent and a plain success
		// is answered.
		server.route("/addart/group_art", req -> {
			sent.putAll(req.fields);
			return ApiServer.ok();
		});
		Intent write = new Intent().putExtra("cid", group.getString("cid")).putExtra("column", group.getString("column"));
		EditMergeActivity editor = Robolectric.buildActivity(EditMergeActivity.class, write).setup().get();
		EditMergeActivity.AppObj page = editor.new AppObj();
		String first = picture("first.png", 460, 300).getPath();
		String second = picture("second.png", 460, 300).getPath();
		String html = "<img src=\"" + first + "\"><img src=\"" + second + "\">";
		editor.findViewById(R.id.ibtn_nav_right).performClick();
		page.checkTitleCallBack(true, "两张");
		page.showSource(html);
		page.checkContentCallBack(true, html);
		page.picsCallBack(new String[] { first, second });
		waitFor(() -> editor.isFinishing());
		Set<String> pics = new HashSet<>();
		sent.forEach((name, value) -> {
			if (name.startsWith("pics["))
				pics.add(value);
		});
		Set<String> uploaded = new HashSet<>();
		for (String name : server.getStore().groupPictures)
			uploaded.add(server.fileUrl(name));
		// Two distinct uploads are required, and the pics[...] values sent must equal their URLs
		// exactly, with none more and none fewer.
		assertEquals(2, uploaded.size());
		assertEquals(uploaded, pics);
	}
}
