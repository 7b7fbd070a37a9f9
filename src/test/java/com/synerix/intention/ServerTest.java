package com.synerix.intention;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.synerix.intention.common.SPUtil;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.dto.CheckPostRequest;
import com.synerix.intention.dto.SignupRequest;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.entity.User;

import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.ApiServer;
import server.PublishApi;

/**
 * Starts the API server replacement on a free port and points the app at it through the proxy setting.
 */
public abstract class ServerTest {
	protected ApiServer server;
	protected AppContext appContext;

	static {
		// the replacement speaks plain HTTP: the app's https URLs reach it as a plain proxy request, not a tunnel
		Protocol.registerProtocol("https", new Protocol("https", new DefaultProtocolSocketFactory(), 443));
	}

	@Before
	public void startServer() {
		server = ApiServer.start(0);
		appContext = (AppContext) RuntimeEnvironment.getApplication();
		SPUtil.setLocalInfo(appContext, "setting", "config_proxy", "127.0.0.1:" + server.getPort());
	}

	/** Lets this test's background requests finish against the server before it stops, then stops it. */
	@After
	public void stopServer() throws InterruptedException {
		backgroundDone();
		server.stop();
	}

	/** Waits until the background tasks queued so far (AsyncTask's serial executor) have run. */
	protected void backgroundDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(20, TimeUnit.SECONDS);
	}

	/** A server answer of an empty list with no next page. */
	protected static Map<String, Object> emptyList() {
		return PublishApi.list(List.of(), "0");
	}

	/** Signs a user up on the server and keeps it as the logged-in user. */
	protected User signupAndLogin(String name, String pass) throws Exception {
		SignupRequest request = new SignupRequest();
		request.setUser(name);
		request.setEmail(name + "@example.com");
		request.setPass(pass);
		SignupResponse response = appContext.register(request);
		User user = new User();
		user.setUid(response.getUid());
		user.setUser(response.getUser());
		user.setPass(response.getPass());
		user.setToken(response.getToken());
		appContext.userLogined(user);
		return user;
	}

	private int users;

	/**
	 * A post that went through the review queue: a new author sends it, three reviewers vote it up; the author stays
	 * logged in. Returns its published id.
	 */
	protected int publish(String title) throws Exception {
		return publish(title, "0");
	}

	/** The same, the post tagged with a topic. */
	protected int publish(String title, String tagId) throws Exception {
		User author = signupAndLogin("author" + (++users), "pw");
		String id = String.valueOf(send(title, tagId).id);
		for (int i = 0; i < 3; i++) {
			signupAndLogin("reviewer" + (++users), "pw");
			CheckPostRequest vote = new CheckPostRequest();
			vote.setArt_id(id);
			vote.setVote("up");
			appContext.checkPostRequest(vote);
		}
		appContext.userLogined(author);
		return server.getStore().latestPostId();
	}

	/** The logged-in user sends a post with a picture: it waits in the review queue. */
	protected server.Store.Post send(String title, String tagId) throws Exception {
		User author = appContext.getUserInfo();
		AddPostRequest post = new AddPostRequest();
		post.setUid(author.getUid());
		post.setUser(author.getUser());
		post.setPass(author.getPass());
		post.setToken(author.getToken());
		post.setTitle(title);
		post.setAnon("0");
		post.setTag("");
		post.setTag_id(tagId);
		appContext.addPicPostRequest(post, picture("post" + (++users) + ".png", 460, 230));
		List<server.Store.Post> pending = server.getStore().pendingPosts();
		return pending.get(pending.size() - 1);
	}

	/** A real PNG picture of the given size on the device's storage. */
	protected File picture(String name, int width, int height) throws Exception {
		File file = new File(appContext.getExternalCacheDir(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Pulls a pull-to-refresh view down with a finger and lets go. */
	protected void pullDown(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 1200; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/** Scrolls a pull-to-refresh list to its end: the library then calls its last-item listener. */
	protected void scrollToEnd(View list) throws Exception {
		java.lang.reflect.Field listener = com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase.class
				.getDeclaredField("mOnLastItemVisibleListener");
		listener.setAccessible(true);
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener) listener.get(list))
				.onLastItemVisible();
	}

	/** ApiClient drops a GET of the same URL within 600 ms of the last one: lets that time pass. */
	protected void apart() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Thread.sleep(700);
	}

	/** Runs only what is due on the main looper, its clock standing (so no frame is drawn), until the condition holds. */
	protected void settle(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** Runs the main looper, its clock going on with the real one, until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
