// Part of the replacement of the app's API server: the lists of the Mine tab: one's own posts whatever their review
// state (/user_art, ReleaseActivity), deleting one's posts that were not published (/delnotpassart), one's comments
// on posts and column items (/user_cmt, CommentActivity), and the rank boards (/rank, RankActivity). The favourites
// list is SocialApi's /getfavlist.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ApiServer.ApiError;
import server.Store.Comment;
import server.Store.Post;
import server.Store.User;

public class MineApi {
	static final int PER_PAGE = 10;
	static final int RANK_PER_PAGE = 20;
	/**
	 * Status of a post in one's own list besides the published ones' "1" and "6" (SocialApi): waiting for review
	 * (待审核, me_pub_dsh) and refused (未通过, me_pub_wtg, the one ReleaseActivity offers to delete).
	 */
	static final String WAITING = "2", REFUSED = "3";
	/** Comment types (CommentActivity): on a post (opens it), a bobao item (VideoActivity), a radio item (RadioActivity). */
	static final String ON_POST = "1", ON_BOBAO = "2", ON_RADIO = "3";
	/** Boards, /rank/<board> (RankActivity.RankFragment): 大神榜 published posts, 土豪榜 coins, 签到榜 days signed in. */
	static final int POSTS = 1, COINS = 2, SIGNS = 3;

	private final ApiServer server;
	private final Store store;
	/** Ids of the radio items of seed.json "columns" (the others are bobao items). */
	private final Set<String> radioItems = new HashSet<>();

	private MineApi(ApiServer server) {
		this.server = server;
		this.store = server.getStore();
		for (JSONObject column : SocialApi.seedList(store.seed, "columns"))
			for (JSONObject item : SocialApi.seedList(column, "items"))
				if (SocialApi.isRadio(item))
					radioItems.add(item.getString("id"));
	}

	public static void register(ApiServer server) {
		MineApi api = new MineApi(server);
		server.route("/user_art/", api::userPosts);
		server.route("/delnotpassart", api::delete);
		server.route("/user_cmt/", api::userComments);
		server.route("/rank/", api::rank);
	}

	/**
	 * rest "<uid>/<page>": the user's posts, published, waiting or refused, the last submitted first; pending and
	 * refused ones go by their submission id. next_page the next page's number, "0" for none.
	 */
	private Object userPosts(Request req) {
		User u = owner(req);
		int page = page(req);
		List<Post> all = store.userPosts(u.id);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Post p : PublishApi.page(all, page, PER_PAGE)) {
			Map<String, Object> item = SocialApi.post(server, p);
			if (Post.PENDING.equals(p.status))
				item.put("status", WAITING);
			else if (Post.REFUSED.equals(p.status))
				item.put("status", REFUSED);
			items.add(item);
		}
		return PublishApi.list(items, String.valueOf(PublishApi.nextPage(all.size(), page, PER_PAGE)));
	}

	/** art_id: deletes one's own post that is not published (waiting or refused). */
	private Object delete(Request req) {
		User u = server.requireLogin(req);
		Post post = store.post(PublishApi.number(req.param("art_id")));
		if (post == null)
			throw new ApiError("帖子不存在");
		if (post.uid != u.id)
			throw new ApiError("只能删除自己的帖子");
		if (!store.deletePost(post))
			throw new ApiError(Post.PUBLISHED.equals(post.status) ? "已发布的帖子不能删除" : "帖子不存在");
		return ApiServer.ok();
	}

	/** rest "<uid>/<page>": the user's comments on posts and column items, the newest first; next_page 0 for none. */
	private Object userComments(Request req) {
		User u = owner(req);
		int page = page(req);
		List<Comment> all = store.userComments(u.id);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Comment c : PublishApi.page(all, page, PER_PAGE)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", c.id);
			item.put("art_id", PublishApi.number(c.artId));
			item.put("content", c.content);
			item.put("time", c.time);
			item.put("type", !c.column ? ON_POST : radioItems.contains(c.artId) ? ON_RADIO : ON_BOBAO);
			item.put("up", c.up);
			items.add(item);
		}
		return PublishApi.list(items, PublishApi.nextPage(all.size(), page, PER_PAGE));
	}

	/**
	 * rest "<board>" or "<board>/<page>": the users whose score on the board is above 0, the highest first (the
	 * earliest signed up among equals); num is the score. next_page the next page's number, "0" for none.
	 */
	private Object rank(Request req) {
		String[] parts = req.rest.split("/");
		int board = PublishApi.number(parts[0]);
		if (board < POSTS || board > SIGNS)
			throw new ApiError("排行榜不存在");
		int page = parts.length > 1 ? PublishApi.number(parts[1]) : 1;
		Map<User, Integer> scores = new LinkedHashMap<>();
		for (User u : store.users()) {
			int score = board == POSTS ? store.publishedCount(u.id) : board == COINS ? u.coin : u.sign;
			if (score > 0)
				scores.put(u, score);
		}
		List<User> all = new ArrayList<>(scores.keySet());
		all.sort(Comparator.comparingInt((User u) -> -scores.get(u)).thenComparingInt(u -> u.id));
		List<Map<String, Object>> items = new ArrayList<>();
		for (User u : PublishApi.page(all, page, RANK_PER_PAGE)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("uid", String.valueOf(u.id));
			item.put("user", u.name);
			item.put("avatar", server.getBase() + "/avatar/" + u.id + ".jpg");
			item.put("num", String.valueOf(scores.get(u)));
			items.add(item);
		}
		return PublishApi.list(items, String.valueOf(PublishApi.nextPage(all.size(), page, RANK_PER_PAGE)));
	}

	/**
	 * The user whose list rest "<uid>/..." asks for, who must be the one asking: uid and token when sent, else
	 * getmsgsuid (all the app's GET-like requests send).
	 */
	private User owner(Request req) {
		User caller = req.param("uid").isEmpty() ? store.findById(req.param("getmsgsuid"))
				: store.authenticate(req.param("uid"), req.param("token"));
		if (caller == null)
			throw new ApiError("请登陆");
		if (!req.rest.split("/")[0].trim().equals(String.valueOf(caller.id)))
			throw new ApiError("只能查看自己的内容");
		return caller;
	}

	/** The page after "<uid>/" in rest: 1 when none, -1 (an empty page) when it is no number. */
	private static int page(Request req) {
		String[] parts = req.rest.split("/");
		return parts.length > 1 ? PublishApi.number(parts[1]) : 1;
	}
}
