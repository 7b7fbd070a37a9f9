/*
 * Loads a post off the UI thread: each constructor starts a thread at once, which first sends
 * message 0, requests /get_art/ plus the id, then sends one result message, 2 with the Post, 3
 * with an error text or 4 with the AppException.
 */
package com.synerix.intention.n2detail;

import android.os.Handler;
import android.os.Message;

import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.entity.Post;

import java.util.Map;

/**
 * 在后台线程中加载帖子数据
 * 
 */
public class GetPost implements Runnable {
	private AppContext appContext;
	private Handler handler;
	private String postId;
	
	public GetPost(AppContext appContext, Handler handler, int postId) {
		// The int id becomes its decimal text, so 42 requests /get_art/42.
		this(appContext, handler, "" + postId);
	}
	
	public GetPost(AppContext appContext, Handler handler, String postId) {
		this.appContext = appContext;
		this.handler = handler;
		this.postId = postId;
		new Thread(this).start();
	}

	@Override
	public void run() {
		Post post = null;
		Map<String, Object> params = null;
		Message msg = handler.obtainMessage();
		handler.sendEmptyMessage(0);
		String url = "/get_art/" + postId;
		try {
			post = appContext.getArtRequest(appContext, url, params);
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = 4;
			msg.obj = e;
			handler.sendMessage(msg);
			return;
		}
		if (post != null) {
			// A returned post carrying a non-empty error counts as failure 3, like a null post.
			if (StringUtils.isEmpty(post.getError())) {
				msg.what = 2;
				msg.obj = post;
			} else {
				msg.what = 3;
				msg.obj = post.getError();
			}
		} else {
			msg.what = 3;
			msg.obj = "加载帖子失败！";
		}
		handler.sendMessage(msg);
	}
}
