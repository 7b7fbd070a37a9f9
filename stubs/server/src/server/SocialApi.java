// Part of the replacement of the app's API server: what readers do with published posts (the home feeds: new, hot,
// choice, random by day; a post, its comments, up votes, favourites, reports; users' pages, chat names; topics' pages)
// and the system messages that makes for authors, and the column items of seed.json "columns": radio items (a silent
// WAV as audio) and bobao items (a placeholder MP4 and a text page), with their comments. Pictures shipped in
// pictures/ beside seed.json are used, else placeholders are drawn at start, as is the default avatar.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer.ApiError;
import server.Store.Comment;
import server.Store.Message;
import server.Store.Post;
import server.Store.User;

public class SocialApi {
	static final int POSTS_PER_PAGE = 10;
	static final int COMMENTS_PER_PAGE = 20;
	static final int MSGS_PER_PAGE = 10;
	/** Choice and index list the published posts with the most up votes: this many at most. */
	static final int CHOICE_SIZE = 50;
	/** Up votes that make a post featured: status "6", the app's 加精 mark ("1" otherwise). */
	static final int FEATURED_UPS = 10;
	static final String ANON_NAME = "匿名用户";
	/** The app's time zone: days of the random feed. */
	static final ZoneId ZONE = ZoneId.of("GMT+8");
	/** A floor mentioned in a comment: "3楼", "3L", "3l". */
	private static final Pattern FLOOR = Pattern.compile("(\\d+)([lL楼])");
	/** Generated pictures, audio and video by name and size, made once per JVM. */
	private static final Map<String, byte[]> MEDIA = new ConcurrentHashMap<>();

	private final ApiServer server;
	private final Store store;
	private final Map<String, JSONObject> topics = new LinkedHashMap<>();
	/** Column items by id, and the column each is in. */
	private final Map<String, JSONObject> items = new LinkedHashMap<>();
	private final Map<String, JSONObject> columnOf = new HashMap<>();

	private SocialApi(ApiServer server) throws IOException {
		this.server = server;
		this.store = server.getStore();
		store.putFile(Store.DEFAULT_AVATAR, MEDIA.computeIfAbsent(Store.DEFAULT_AVATAR, k -> defaultAvatar()));
		for (JSONObject t : seedList(store.seed, "topics")) {
			topics.put(t.getString("tag_id"), t);
			store.putFile(topicPage(t), page(t.getString("tag"), "<p>" + escape(t.getString("intro")) + "</p>"));
		}
		for (JSONObject column : seedList(store.seed, "columns")) {
			picture(column.getString("avatar"), 100, 100);
			for (JSONObject item : seedList(column, "items")) {
				String id = item.getString("id");
				items.put(id, item);
				columnOf.put(id, column);
				picture(item.getString("picture"), 640, 360);
				int seconds = item.getIntValue("seconds");
				if (isRadio(item)) {
					store.putFile(audioName(item), MEDIA.computeIfAbsent("wav" + seconds, k -> silentWav(seconds)));
				} else {
					store.putFile(videoName(item), MEDIA.computeIfAbsent("mp4" + seconds, k -> emptyMp4(seconds)));
					store.putFile(textPageName(item), page(item.getString("title"),
							"<video src=\"" + videoName(item) + "\" poster=\"" + item.getString("picture")
									+ "\" controls></video><p>" + escape(item.getString("text")) + "</p>"));
				}
			}
		}
	}

	public static void register(ApiServer server) throws IOException {
		SocialApi api = new SocialApi(server);
		server.route("/list/", api::list);
		server.route("/newrandom", api::random);
		server.route("/random", api::random);
		server.route("/get_art/", api::getArt);
		server.route("/comment/", api::comments);
		server.route("/add_cmt", api::addComment);
		server.route("/cmtup", api::commentUp);
		server.route("/vote", api::vote);
		server.route("/setfavart", api::addFavourite);
		server.route("/delfavart", api::removeFavourite);
		server.route("/getfavlist", api::favourites);
		server.route("/postreport", api::report);
		server.route("/homepage", api::homepage);
		server.route("/getusers", api::users);
		server.route("/msgs", api::messages);
		server.route("/setmsgstatus", api::markRead);
		server.route("/delmsgs", api::deleteMessages);
		server.route("/topic/", api::topic);
		server.route("/getdtart", api::radio);
		server.route("/getdtcmtlist", api::colComments);
		server.route("/colcmt", api::addColComment);
		server.route("/addvideocmt", api::addColComment);
		server.route("/getcolarticle", api::bobao);
	}

	// feeds

	/**
	 * rest "new/<page>" (newest first), "hot/<page>/<cycle>" (most up votes first), "choice/<page>" and
	 * "index/<page>/<cycle>" (the CHOICE_SIZE posts with the most up votes); cycle 33 or "week", 34 or "month":
	 * published within 7 or 30 days, else any time. next_page is the path after /list of the next page, "0" for none.
	 */
	private Object list(Request req) {
		String[] parts = req.rest.split("/");
		String kind = parts[0];
		int page = parts.length > 1 ? PublishApi.number(parts[1]) : 1;
		String cycle = parts.length > 2 ? parts[2] : "";
		List<Post> posts = store.publishedPosts();
		if (!kind.equals("new")) {
			if (!kind.matches("hot|choice|index"))
				throw new ApiError("列表不存在");
			posts = mostUp(within(posts, cycle));
			if (!kind.equals("hot") && posts.size() > CHOICE_SIZE)
				posts = posts.subList(0, CHOICE_SIZE);
		}
		int next = PublishApi.nextPage(posts.size(), page, POSTS_PER_PAGE);
		String nextPage = next == 0 ? "0" : "/" + kind + "/" + next + (parts.length > 2 ? "/" + cycle : "");
		return PublishApi.list(posts(PublishApi.page(posts, page, POSTS_PER_PAGE)), nextPage);
	}

	private static List<Post> within(List<Post> posts, String cycle) {
		int days = cycle.matches("33|week") ? 7 : cycle.matches("34|month") ? 30 : 0;
		List<Post> list = new ArrayList<>();
		for (Post p : posts)
			if (days == 0 || p.publishedTime >= Store.now() - days * 86400L)
				list.add(p);
		return list;
	}

	/** Most up votes first; the order given (newest first) among equals. */
	private static List<Post> mostUp(List<Post> posts) {
		List<Post> list = new ArrayList<>(posts);
		list.sort(Comparator.comparingInt((Post p) -> p.up).reversed());
		return list;
	}

	/**
	 * page, current (seconds, 0 or none = now; /random: the page in the path): the posts published up to the end of
	 * current's day (GMT+8), in an order fixed for that day. current echoes the time asked for (the app steps a day
	 * back or on from it), date is that day.
	 */
	private Object random(Request req) {
		int page = pageOf(req.param("page").isEmpty() ? req.rest.replace("/", "") : req.param("page"));
		long now = Store.now();
		long current = PublishApi.number(req.param("current"));
		if (current <= 0)
			current = now;
		if (current > now)
			throw new ApiError("还没到那一天呢");
		LocalDate day = Instant.ofEpochSecond(current).atZone(ZONE).toLocalDate();
		long end = day.plusDays(1).atStartOfDay(ZONE).toEpochSecond();
		List<Post> posts = new ArrayList<>();
		for (Post p : store.publishedPosts())
			if (p.publishedTime < end)
				posts.add(p);
		Collections.shuffle(posts, new Random(day.toEpochDay()));
		Map<String, Object> answer = PublishApi.list(posts(PublishApi.page(posts, page, POSTS_PER_PAGE)),
				String.valueOf(PublishApi.nextPage(posts.size(), page, POSTS_PER_PAGE)));
		answer.put("current", String.valueOf(current));
		answer.put("date", day.toString());
		return answer;
	}

	/** rest "<id>": one published post. */
	private Object getArt(Request req) {
		Map<String, Object> answer = ApiServer.ok();
		answer.putAll(post(publishedPost(req.rest.replace("/", ""))));
		return answer;
	}

	// comments, votes, favourites, reports

	/** rest "<id>/<page>": a published post's comments, else a column item's (VideoActivity asks here); floor 1 first. */
	private Object comments(Request req) {
		String[] parts = req.rest.split("/");
		int page = parts.length > 1 ? PublishApi.number(parts[1]) : 1;
		Post post = store.publishedPost(PublishApi.number(parts[0]));
		if (post != null)
			return comments(post.comments, post, page);
		if (items.containsKey(parts[0]))
			return comments(store.colComments(parts[0]), null, page);
		throw new ApiError("帖子不存在");
	}

	private Map<String, Object> comments(List<Comment> all, Post post, int page) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : PublishApi.page(all, page, COMMENTS_PER_PAGE))
			list.add(comment(c, post));
		return PublishApi.list(list, PublishApi.nextPage(all.size(), page, COMMENTS_PER_PAGE));
	}

	/**
	 * art_id, content, referuser ("" or "0": the authors of floors the text mentions, e.g. "3楼", get a reply message;
	 * a uid: that user does); a picture comment sends a file part (content may then be empty). Tells the post's author.
	 */
	private Object addComment(Request req) {
		User u = server.requireLogin(req);
		Post post = publishedPost(req.param("art_id"));
		String content = content(req);
		Comment c = store.addComment(post, u, content, picture(req));
		Set<Integer> told = new HashSet<>(Set.of(u.id));
		if (told.add(post.uid))
			store.addMessage(post.uid, u.id, u.name, Message.ABOUT_POST, "评论了你的帖子：" + c.content, c.artId);
		tellReplied(c, post.comments, req.param("referuser"), told);
		return added(c);
	}

	/** cmt_id (the app also sends cmt_content, art_id): one up per user and comment; tells its author. */
	private Object commentUp(Request req) {
		User u = server.requireLogin(req);
		Comment c = store.comment(PublishApi.number(req.param("cmt_id")));
		if (c == null)
			throw new ApiError("评论不存在");
		if (!store.commentUp(c, u))
			throw new ApiError("你已经赞过这条评论了");
		store.addMessage(c.uid, u.id, u.name, aboutType(c), "赞了你的评论：" + c.content, c.artId);
		Map<String, Object> answer = ApiServer.ok();
		answer.put("up", c.up);
		return answer;
	}

	/** art_id (or the id after /vote): a reader's up vote, one per user and post; tells the author. */
	private Object vote(Request req) {
		User u = server.requireLogin(req);
		String id = req.param("art_id").isEmpty() ? req.rest.replaceAll("\\D", "") : req.param("art_id");
		Post post = publishedPost(id);
		if (!store.like(post, u))
			throw new ApiError("你已经顶过了");
		store.addMessage(post.uid, u.id, u.name, Message.ABOUT_POST, "顶了你的帖子「" + Store.shortTitle(post) + "」",
				String.valueOf(post.id));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("up", post.up);
		return answer;
	}

	/** art_id: into the user's favourites. */
	private Object addFavourite(Request req) {
		User u = server.requireLogin(req);
		if (!store.addFavourite(u, publishedPost(req.param("art_id"))))
			throw new ApiError("你已经收藏过这个帖子了");
		return ApiServer.ok();
	}

	/** art_id: out of the user's favourites. */
	private Object removeFavourite(Request req) {
		User u = server.requireLogin(req);
		if (!store.removeFavourite(u, PublishApi.number(req.param("art_id"))))
			throw new ApiError("你没有收藏这个帖子");
		return ApiServer.ok();
	}

	/** rest "/<page>": the user's favourites, the latest first; next_page the next page's number, "0" for none. */
	private Object favourites(Request req) {
		User u = server.requireLogin(req);
		int page = pageOf(req.rest.replace("/", ""));
		List<Post> all = store.favourites(u.id);
		return PublishApi.list(posts(PublishApi.page(all, page, POSTS_PER_PAGE)),
				String.valueOf(PublishApi.nextPage(all.size(), page, POSTS_PER_PAGE)));
	}

	/** art_id: a report, kept once per user and post. */
	private Object report(Request req) {
		User u = server.requireLogin(req);
		store.addReport(u, publishedPost(req.param("art_id")));
		return ApiServer.ok();
	}

	// users and messages

	/** rest "/<uid>/<page>": the user's info and published posts (not the anonymous ones), newest first. */
	private Object homepage(Request req) {
		String[] parts = req.rest.replaceFirst("^/", "").split("/");
		User u = store.findById(parts[0]);
		if (u == null)
			throw new ApiError("用户不存在");
		int page = parts.length > 1 ? pageOf(parts[1]) : 1;
		List<Post> all = new ArrayList<>();
		for (Post p : store.publishedPosts())
			if (p.uid == u.id && !p.anon)
				all.add(p);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("uid", String.valueOf(u.id));
		info.put("user", u.name);
		info.put("avatar", avatarUrl(u.id));
		info.put("artnum", String.valueOf(all.size()));
		info.put("regtime", String.valueOf(u.regTime));
		Map<String, Object> answer = PublishApi.list(posts(PublishApi.page(all, page, POSTS_PER_PAGE)),
				String.valueOf(PublishApi.nextPage(all.size(), page, POSTS_PER_PAGE)));
		answer.put("info", info);
		return answer;
	}

	/** uids, comma separated: their names (unknown ones left out). */
	private Object users(Request req) {
		Map<String, String> names = new LinkedHashMap<>();
		for (String uid : req.param("uids").split(",")) {
			User u = store.findById(uid);
			if (u != null)
				names.put(String.valueOf(u.id), u.name);
		}
		Map<String, Object> answer = ApiServer.ok();
		answer.put("users", names);
		return answer;
	}

	/** rest "/<page>": the user's system messages, newest first; next_page 0 for none. */
	private Object messages(Request req) {
		User u = server.requireLogin(req);
		int page = pageOf(req.rest.replace("/", ""));
		List<Message> all = store.messages(u.id);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Message m : PublishApi.page(all, page, MSGS_PER_PAGE)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", String.valueOf(m.id));
			item.put("status", m.status);
			item.put("type", m.type);
			item.put("content", m.content);
			item.put("from", String.valueOf(m.from));
			item.put("fromuser", m.fromUser);
			item.put("to", String.valueOf(m.to));
			item.put("tag_id", m.tagId);
			item.put("time", String.valueOf(m.time));
			list.add(item);
		}
		return PublishApi.list(list, PublishApi.nextPage(all.size(), page, MSGS_PER_PAGE));
	}

	/** id (none: all): marks the user's message read. */
	private Object markRead(Request req) {
		User u = server.requireLogin(req);
		if (!store.markRead(u.id, req.param("id").trim()) && !req.param("id").trim().isEmpty())
			throw new ApiError("消息不存在");
		return ApiServer.ok();
	}

	/** id (none: all): deletes the user's message. */
	private Object deleteMessages(Request req) {
		User u = server.requireLogin(req);
		if (store.deleteMessages(u.id, req.param("id").trim()) == 0 && !req.param("id").trim().isEmpty())
			throw new ApiError("消息不存在");
		return ApiServer.ok();
	}

	// topics

	/** rest "<page>", tag_id: the topic and its published posts, newest first; next_page 0 for none. */
	private Object topic(Request req) {
		JSONObject t = topics.get(req.param("tag_id").trim());
		if (t == null)
			throw new ApiError("话题不存在");
		int page = pageOf(req.rest.replace("/", ""));
		List<Post> all = new ArrayList<>();
		for (Post p : store.publishedPosts())
			if (p.tagId.equals(t.getString("tag_id")))
				all.add(p);
		Map<String, Object> details = new LinkedHashMap<>();
		details.put("tag", t.getString("tag"));
		details.put("topic_url", server.fileUrl(topicPage(t)));
		details.put("art_num", String.valueOf(all.size()));
		details.put("intro", t.getString("intro"));
		Map<String, Object> answer = PublishApi.list(posts(PublishApi.page(all, page, POSTS_PER_PAGE)),
				PublishApi.nextPage(all.size(), page, POSTS_PER_PAGE));
		answer.put("details", details);
		return answer;
	}

	private static String topicPage(JSONObject topic) {
		String name = topic.getString("topic_url");
		return name == null || name.isEmpty() ? "topic-" + topic.getString("tag_id") + ".html" : name;
	}

	// column items: radio and bobao

	/** id: a radio item (content is its audio); counts a view. */
	private Object radio(Request req) {
		JSONObject item = item(req.param("id"), true);
		Map<String, Object> fields = itemFields(item);
		fields.put("content", server.fileUrl(audioName(item)));
		int seconds = item.getIntValue("seconds");
		fields.put("attr", String.format("%02d:%02d", seconds / 60, seconds % 60));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("item", fields);
		return answer;
	}

	/** id: a bobao item (content is its page, videourl its video); counts a view. */
	private Object bobao(Request req) {
		JSONObject item = item(req.param("id"), false);
		Map<String, Object> fields = itemFields(item);
		fields.put("content", server.fileUrl(textPageName(item)));
		fields.put("videourl", server.fileUrl(videoName(item)));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("item", fields);
		return answer;
	}

	/** id, page (none: all of them): a column item's comments, floor 1 first. */
	private Object colComments(Request req) {
		String id = req.param("id").trim();
		if (!items.containsKey(id))
			throw new ApiError("内容不存在");
		List<Comment> all = store.colComments(id);
		if (!req.param("page").isEmpty())
			return comments(all, null, pageOf(req.param("page")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : all)
			list.add(comment(c, null));
		return PublishApi.list(list, 0);
	}

	/** /colcmt (radio), /addvideocmt (bobao): art_id, content (referuser, a picture as for /add_cmt). */
	private Object addColComment(Request req) {
		User u = server.requireLogin(req);
		String id = req.param("art_id").trim();
		if (!items.containsKey(id))
			throw new ApiError("内容不存在");
		Comment c = store.addColComment(id, u, content(req), picture(req));
		List<Comment> all = store.colComments(id);
		tellReplied(c, all, req.param("referuser"), new HashSet<>(Set.of(u.id)));
		return added(c);
	}

	/** The item (radio or not), its view counted; ApiError when there is no such item of that kind. */
	private JSONObject item(String id, boolean radio) {
		JSONObject item = items.get(id.trim());
		if (item == null || isRadio(item) != radio)
			throw new ApiError(radio ? "电台不存在" : "播报不存在");
		store.countColView(item.getString("id"));
		return item;
	}

	/** What radio and bobao items share: id, title, intro, pic, avatar (the column's), cmt, share, time, view. */
	private Map<String, Object> itemFields(JSONObject item) {
		String id = item.getString("id");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("title", item.getString("title"));
		m.put("intro", item.getString("intro"));
		m.put("pic", server.fileUrl(item.getString("picture")));
		m.put("avatar", server.fileUrl(columnOf.get(id).getString("avatar")));
		m.put("cmt", String.valueOf(store.colComments(id).size()));
		m.put("share", String.valueOf(store.colShares.getOrDefault((isRadio(item) ? "2/" : "1/") + id, 0)));
		m.put("time", item.getString("time"));
		m.put("view", String.valueOf(item.getIntValue("view") + store.colViews.getOrDefault(id, 0)));
		return m;
	}

	static boolean isRadio(JSONObject item) {
		return "radio".equals(item.getString("type"));
	}

	static String audioName(JSONObject item) {
		return "radio-" + item.getString("id") + ".wav";
	}

	static String videoName(JSONObject item) {
		return "bobao-" + item.getString("id") + ".mp4";
	}

	static String textPageName(JSONObject item) {
		return "bobao-" + item.getString("id") + ".html";
	}

	// shared pieces

	private Post publishedPost(String id) {
		Post post = store.publishedPost(PublishApi.number(id.trim()));
		if (post == null)
			throw new ApiError("帖子不存在");
		return post;
	}

	private Map<String, Object> post(Post p) {
		return post(server, p);
	}

	/**
	 * A post as the app reads it (entity/Post); anonymous ones show uid 0. status "6" (featured) or "1": what a
	 * published post shows; time (seconds) when it was published, or submitted while it is not.
	 */
	static Map<String, Object> post(ApiServer server, Post p) {
		Store store = server.getStore();
		int uid = p.anon ? 0 : p.uid;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", p.id);
		m.put("uid", uid);
		m.put("user", p.anon ? ANON_NAME : p.user);
		m.put("avatar", uid + ".jpg");
		m.put("title", p.title);
		m.put("type", p.type);
		m.put("status", p.up >= FEATURED_UPS ? "6" : "1");
		m.put("media", p.media.isEmpty() ? "" : server.fileUrl(p.media));
		m.put("ori_pic", p.picture.isEmpty() ? "" : server.fileUrl(p.picture));
		m.put("attr", p.attr);
		m.put("attr_width", String.valueOf(p.attrWidth));
		m.put("tag", p.tag);
		m.put("tag_id", p.tagId);
		m.put("up", p.up);
		m.put("cmt", p.comments.size());
		m.put("share", store.postShares.getOrDefault(String.valueOf(p.id), 0));
		m.put("time", p.publishedTime > 0 ? p.publishedTime : p.time);
		return m;
	}

	private List<Map<String, Object>> posts(List<Post> posts) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Post p : posts)
			list.add(post(p));
		return list;
	}

	/** A comment as the app reads it (entity/Comment); lz: by the post's author, shen: by an up voter in review. */
	private Map<String, Object> comment(Comment c, Post post) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("uid", c.uid);
		m.put("user", c.user);
		m.put("content", html(c));
		m.put("floor_id", String.valueOf(c.floor));
		m.put("up", c.up);
		m.put("avatar", avatarUrl(c.uid));
		m.put("lz", post != null && !post.anon && post.uid == c.uid ? "1" : "0");
		m.put("shen", post != null && "up".equals(post.votes.get(c.uid)) ? "1" : "0");
		m.put("art_id", c.artId);
		m.put("time", String.valueOf(c.time));
		if (!c.picture.isEmpty())
			m.put("pic", c.picture);
		return m;
	}

	/** The answer to adding a comment (dto/AddCmtResponse). */
	private Map<String, Object> added(Comment c) {
		Map<String, Object> answer = ApiServer.ok();
		answer.put("id", c.id);
		answer.put("uid", c.uid);
		answer.put("user", c.user);
		answer.put("content", html(c));
		answer.put("floor_id", String.valueOf(c.floor));
		answer.put("up", String.valueOf(c.up));
		if (!c.picture.isEmpty())
			answer.put("pic", c.picture);
		return answer;
	}

	/** The text as HTML (the app's Html.fromHtml): escaped, lines broken, floors below its own as links <a href="3">. */
	static String html(Comment c) {
		Matcher m = FLOOR.matcher(escape(c.content).replace("\n", "<br>"));
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			int floor = PublishApi.number(m.group(1));
			m.appendReplacement(sb, floor >= 1 && floor < c.floor
					? "<a href=\"" + floor + "\">" + m.group() + "</a>" : m.group());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Tells the authors of the floors the comment mentions, and the user referuser names, of a reply (not twice). */
	private void tellReplied(Comment c, List<Comment> all, String referuser, Set<Integer> told) {
		Matcher m = FLOOR.matcher(c.content);
		List<Integer> to = new ArrayList<>();
		while (m.find()) {
			int floor = PublishApi.number(m.group(1));
			if (floor >= 1 && floor < c.floor && floor <= all.size())
				to.add(all.get(floor - 1).uid);
		}
		User refer = PublishApi.number(referuser) > 0 ? store.findById(referuser) : null;
		if (refer != null)
			to.add(refer.id);
		for (int uid : to)
			if (told.add(uid))
				store.addMessage(uid, c.uid, c.user, aboutType(c), "回复了你的评论：" + c.content, c.artId);
	}

	/** Message type of what is about the comment: its post, radio or bobao item. */
	private String aboutType(Comment c) {
		if (!c.column)
			return Message.ABOUT_POST;
		JSONObject item = items.get(c.artId);
		return item != null && isRadio(item) ? Message.ABOUT_RADIO : Message.ABOUT_VIDEO;
	}

	/** content, trimmed; "[图片]" for a picture comment without text; ApiError when both are missing. */
	private static String content(Request req) {
		String content = req.param("content").trim();
		if (!content.isEmpty())
			return content;
		for (Request.Upload u : req.files.values())
			if (u.data().length > 0)
				return "[图片]";
		throw new ApiError("评论内容不能为空");
	}

	/** URL of the picture sent with a comment (the first file part), "" for none. */
	private String picture(Request req) {
		for (Request.Upload u : req.files.values())
			if (u.data().length > 0)
				return server.saveFile(u.filename(), u.data());
		return "";
	}

	/** Full URL of the user's avatar: /avatar/<uid>.jpg serves the uploaded one, else the default. */
	private String avatarUrl(int uid) {
		return server.getBase() + "/avatar/" + uid + ".jpg";
	}

	/** A page number: "" is 1, a non-number -1 (an empty page). */
	private static int pageOf(String s) {
		return s.trim().isEmpty() ? 1 : PublishApi.number(s);
	}

	static List<JSONObject> seedList(JSONObject parent, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = parent.getJSONArray(key);
		if (array != null)
			for (int i = 0; i < array.size(); i++)
				list.add(array.getJSONObject(i));
		return list;
	}

	// generated files

	/** Keeps the seed's picture under its name: the shipped file (pictures/<name>), else a placeholder of that size. */
	private void picture(String name, int width, int height) throws IOException {
		byte[] data = ApiServer.seedPicture(name);
		if (data == null)
			data = MEDIA.computeIfAbsent(name + "@" + width + "x" + height, k -> placeholder(name, width, height));
		store.putFile(name, data);
	}

	/** A plain PNG in a colour picked by the name. */
	static byte[] placeholder(String name, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return PublishApi.png(img);
	}

	/** A grey head and shoulders on light grey, 100×100. */
	private static byte[] defaultAvatar() {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xe6e6e6));
		g.fillRect(0, 0, 100, 100);
		g.setColor(new Color(0xa0a0a0));
		g.fillOval(32, 16, 36, 36);
		g.fillOval(16, 58, 68, 64);
		g.dispose();
		return PublishApi.png(img);
	}

	/** A silent WAV of the given length: PCM, 8 kHz, 8 bit (silence is 0x80), mono. */
	static byte[] silentWav(int seconds) {
		int rate = 8000, size = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + size).put(ascii("WAVE"));
		b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
				.putShort((short) 1).putShort((short) 8);
		b.put(ascii("data")).putInt(size);
		Arrays.fill(b.array(), 44, 44 + size, (byte) 0x80);
		return b.array();
	}

	/** A placeholder MP4 of the given length: "ftyp", and a "moov" holding only its header (no tracks). */
	static byte[] emptyMp4(int seconds) {
		ByteBuffer b = ByteBuffer.allocate(24 + 116);
		b.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isom")).put(ascii("mp41"));
		b.putInt(116).put(ascii("moov"));
		b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
		b.putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0).putLong(0);
		for (int v : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 })
			b.putInt(v);
		b.put(new byte[24]).putInt(1);
		return b.array();
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n"
				+ "<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
