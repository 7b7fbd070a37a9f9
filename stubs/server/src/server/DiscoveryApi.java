// Part of the replacement of the app's API server: the Discovery tab (banners, the columns of seed.json "columns",
// the groups of seed.json "discovery"), a column's items page by page, the Daily tab's merges (seed.json "discovery"
// "merges": collections of published posts, gathered at each request) and the groups' posts (written in
// EditMergeActivity, with pictures uploaded first). The app shows, comments on and votes on merges and group posts
// alike (MergeAdapter, MergeDetailActivity), so they share one id space: seed merges below
// Store.FIRST_GROUP_POST_ID, group posts from it on. Their content is a page made at each request,
// /pages/merge/<id> (night colours at /pages/merge/<id>/n); bobao items have one at /pages/bobao/<id> (a banner's
// link). Pictures shipped in pictures/ beside seed.json are used, else placeholders are drawn at start.
package server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import server.ApiServer.ApiError;
import server.Store.Comment;
import server.Store.GroupPost;
import server.Store.Message;
import server.Store.Post;
import server.Store.User;

public class DiscoveryApi {
	/** Small pages, so that the three items of a seed column already make two. */
	static final int COL_ITEMS_PER_PAGE = 2;
	static final int MERGES_PER_PAGE = 3;
	static final int GROUP_POSTS_PER_PAGE = 5;
	static final int COMMENTS_PER_PAGE = 20;
	/** Posts a merge gathers when its seed entry gives no "size". */
	static final int MERGE_SIZE = 5;
	/** Related merges shown under one: exactly this many, or none (MergeDetailActivity reads three). */
	static final int RELATED = 3;
	/** Banner pictures are 720×285 (DiscoveryActivity.NORM_W, NORM_H). */
	static final int BANNER_WIDTH = 720, BANNER_HEIGHT = 285;
	/** A picture of the content, in the content's HTML. */
	private static final Pattern IMG_SRC = Pattern.compile("(?i)<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern SCRIPT = Pattern.compile("(?is)<script.*?</script>|\\son\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*')");
	/** Generated pictures by name and size, made once per JVM. */
	private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();

	/** A daily merge (seed) or a group post (Store), as the app sees both. */
	private record Art(String id, String title, long time, String column, String choiceness, String attr, int baseUp,
			int baseView, List<String> pictures, String groupCid, List<Post> posts, GroupPost groupPost) {
	}

	private final ApiServer server;
	private final Store store;
	private final JSONObject discovery;
	private final Map<String, JSONObject> topics = new LinkedHashMap<>();
	/** Columns by cid, column items by id and the column each is in. */
	private final Map<String, JSONObject> columns = new LinkedHashMap<>();
	private final Map<String, JSONObject> items = new LinkedHashMap<>();
	private final Map<String, JSONObject> columnOf = new HashMap<>();
	private final Map<String, JSONObject> groups = new LinkedHashMap<>();
	private final Map<String, JSONObject> merges = new LinkedHashMap<>();

	private DiscoveryApi(ApiServer server) throws IOException {
		this.server = server;
		this.store = server.getStore();
		JSONObject d = store.seed.getJSONObject("discovery");
		this.discovery = d == null ? new JSONObject() : d;
		for (JSONObject t : SocialApi.seedList(store.seed, "topics"))
			topics.put(t.getString("tag_id"), t);
		for (JSONObject c : SocialApi.seedList(store.seed, "columns")) {
			columns.put(c.getString("cid"), c);
			for (JSONObject item : SocialApi.seedList(c, "items")) {
				items.put(item.getString("id"), item);
				columnOf.put(item.getString("id"), c);
			}
		}
		for (JSONObject b : SocialApi.seedList(discovery, "banners")) {
			picture(b.getString("pic"), BANNER_WIDTH, BANNER_HEIGHT);
			if (b.getIntValue("type") == 3)
				store.putFile(b.getString("page"), page(b.getString("name"),
						"<p>" + SocialApi.escape(b.getString("text")) + "</p>", false).getBytes(StandardCharsets.UTF_8));
		}
		for (JSONObject g : SocialApi.seedList(discovery, "groups")) {
			groups.put(g.getString("cid"), g);
			picture(g.getString("pic"), 100, 100);
		}
		for (JSONObject m : SocialApi.seedList(discovery, "merges")) {
			if (m.getIntValue("id") >= Store.FIRST_GROUP_POST_ID)
				throw new IllegalStateException("seed merge id " + m.getString("id") + " is a group post's");
			merges.put(m.getString("id"), m);
			picture(m.getString("cover"), PublishApi.WIDTH, 260);
		}
	}

	public static void register(ApiServer server) throws IOException {
		DiscoveryApi api = new DiscoveryApi(server);
		server.route("/discovery", api::discovery);
		server.route("/allcolart/", api::columnItems);
		server.route("/art_merge_list", api::mergeList);
		server.route("/art_merge_info/", api::mergeInfo);
		server.route("/art_merge_cmt/", api::comments);
		server.route("/addcolcmt", api::addComment);
		server.route("/colcmtup", api::commentUp);
		server.route("/votecolart", api::vote);
		server.route("/group_art_list/", api::groupList);
		server.route("/addart/uppic", api::upPicture);
		server.route("/addart/group_art", api::addGroupPost);
		server.page("merge/", api::mergePage);
		server.page("bobao/", api::bobaoPage);
	}

	// the Discovery tab

	/** Banners (picurl: this server's /files/ without "http://"), the columns, the groups. */
	private Object discovery(Request req) {
		Map<String, Object> banner = new LinkedHashMap<>();
		banner.put("picurl", server.getBase().substring("http://".length()) + "/files/");
		banner.put("items", banners());
		List<Map<String, Object>> cols = new ArrayList<>();
		for (JSONObject c : columns.values())
			cols.add(column(c));
		List<Map<String, Object>> grps = new ArrayList<>();
		for (JSONObject g : groups.values())
			grps.add(groupInfo(g));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("banner", banner);
		answer.put("column", cols);
		answer.put("group", grps);
		return answer;
	}

	/**
	 * The seed's banners as DiscoveryActivity opens them: 1 a topic (attr its tag_id), 2 the newest published post
	 * (left out while there is none), 3 a page of this server (attr its URL), 4 a radio item (RadioActivity asks
	 * /getdtart for attr), 5 a bobao item (attr a URL ending in its id, VideoActivity's id).
	 */
	private List<Map<String, Object>> banners() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JSONObject b : SocialApi.seedList(discovery, "banners")) {
			int type = b.getIntValue("type");
			String name = b.getString("name"), attr = b.getString("attr");
			JSONObject item = attr == null ? null : items.get(attr);
			if (type == 1 && topics.containsKey(attr)) {
				name = topics.get(attr).getString("tag");
			} else if (type == 2 && !store.publishedPosts().isEmpty()) {
				Post newest = store.publishedPosts().get(0);
				name = Store.shortTitle(newest);
				attr = String.valueOf(newest.id);
			} else if (type == 3) {
				attr = server.fileUrl(b.getString("page"));
			} else if ((type == 4 || type == 5) && item != null && SocialApi.isRadio(item) == (type == 4)) {
				name = item.getString("title");
				if (type == 5)
					attr = server.pageUrl("bobao/" + item.getString("id"));
			} else {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("type", type);
			m.put("name", name);
			m.put("attr", attr);
			m.put("pic", b.getString("pic"));
			list.add(m);
		}
		return list;
	}

	/** A column as the Discovery list shows it (entity/Column); time is its newest item's. */
	private Map<String, Object> column(JSONObject c) {
		long time = 0;
		for (JSONObject item : SocialApi.seedList(c, "items"))
			time = Math.max(time, item.getLongValue("time"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cid", c.getString("cid"));
		m.put("title", c.getString("name"));
		m.put("intro", c.getString("intro"));
		m.put("user", c.getString("user"));
		m.put("pic", server.fileUrl(c.getString("avatar")));
		m.put("time", String.valueOf(time));
		m.put("content_type", c.getString("content_type"));
		return m;
	}

	/** A column as entity/GroupOffice: art its items, totalup their views (listeners or watchers). */
	private Map<String, Object> columnInfo(JSONObject c) {
		List<JSONObject> all = SocialApi.seedList(c, "items");
		int views = 0;
		for (JSONObject item : all)
			views += views(item);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cid", c.getString("cid"));
		m.put("column", c.getString("name"));
		m.put("title", c.getString("name"));
		m.put("intro", c.getString("intro"));
		m.put("pic", server.fileUrl(c.getString("avatar")));
		m.put("uid", "0");
		m.put("user", c.getString("user"));
		m.put("art", String.valueOf(all.size()));
		m.put("totalup", String.valueOf(views));
		m.put("content_type", c.getString("content_type"));
		return m;
	}

	/** A group as entity/GroupOffice: uid, user its organizer; art its posts, totalup their up votes. */
	private Map<String, Object> groupInfo(JSONObject g) {
		String cid = g.getString("cid");
		List<GroupPost> posts = store.groupPosts(cid);
		int ups = 0;
		for (GroupPost p : posts)
			ups += store.mergeVoteCount(String.valueOf(p.id));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cid", cid);
		m.put("column", g.getString("name"));
		m.put("title", g.getString("name"));
		m.put("intro", g.getString("intro"));
		m.put("pic", server.fileUrl(g.getString("pic")));
		m.put("uid", g.containsKey("uid") ? g.getString("uid") : String.valueOf(Message.SYSTEM));
		m.put("user", g.containsKey("user") ? g.getString("user") : Message.SYSTEM_NAME);
		m.put("art", String.valueOf(posts.size()));
		m.put("totalup", String.valueOf(ups));
		m.put("content_type", "1");
		return m;
	}

	/** What belong_group says of no group: cid "0" (MergeDetailActivity then hides the group's box). */
	private static Map<String, Object> noGroup() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cid", "0");
		m.put("column", "");
		m.put("art", "0");
		m.put("totalup", "0");
		m.put("content_type", "1");
		return m;
	}

	// column items

	/** rest "<cid>/<page>": a radio or bobao column's items, newest first; next_page the next page's number, "0" for none. */
	private Object columnItems(Request req) {
		String[] parts = req.rest.split("/");
		JSONObject c = columns.get(parts[0].trim());
		if (c == null)
			throw new ApiError("栏目不存在");
		return columnItems(c, parts.length > 1 ? pageOf(parts[1]) : 1);
	}

	private Map<String, Object> columnItems(JSONObject c, int page) {
		List<JSONObject> all = SocialApi.seedList(c, "items");
		all.sort(Comparator.comparingLong((JSONObject item) -> item.getLongValue("time")).reversed());
		List<Map<String, Object>> list = new ArrayList<>();
		for (JSONObject item : PublishApi.page(all, page, COL_ITEMS_PER_PAGE))
			list.add(columnItem(item));
		Map<String, Object> answer = PublishApi.list(list,
				String.valueOf(PublishApi.nextPage(all.size(), page, COL_ITEMS_PER_PAGE)));
		answer.put("belong_info", columnInfo(c));
		return answer;
	}

	/** An item as dto/ColumnsItems, the fields of /getdtart and /getcolarticle (without counting a view). */
	private Map<String, Object> columnItem(JSONObject item) {
		String id = item.getString("id");
		boolean radio = SocialApi.isRadio(item);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("title", item.getString("title"));
		m.put("intro", item.getString("intro"));
		m.put("pic", server.fileUrl(item.getString("picture")));
		m.put("avatar", server.fileUrl(columnOf.get(id).getString("avatar")));
		m.put("cmt", String.valueOf(store.colComments(id).size()));
		m.put("share", String.valueOf(store.colShares.getOrDefault((radio ? "2/" : "1/") + id, 0)));
		m.put("time", item.getString("time"));
		m.put("view", String.valueOf(views(item)));
		if (radio) {
			m.put("content", server.fileUrl(SocialApi.audioName(item)));
			int seconds = item.getIntValue("seconds");
			m.put("attr", String.format("%02d:%02d", seconds / 60, seconds % 60));
		} else {
			m.put("content", server.fileUrl(SocialApi.textPageName(item)));
			m.put("videourl", server.fileUrl(SocialApi.videoName(item)));
		}
		return m;
	}

	private int views(JSONObject item) {
		return item.getIntValue("view") + store.colViews.getOrDefault(item.getString("id"), 0);
	}

	// daily merges and group posts

	/**
	 * rest "/<kind>/<page>" (DailyListActivity starts at "/1/1"; kind 1, the only one, is every merge): merges,
	 * newest first; next_page the path of the next page ("/1/2"), "0" for none (rest "0" is then an empty page).
	 */
	private Object mergeList(Request req) {
		String[] parts = req.rest.replaceFirst("^/", "").split("/");
		if (parts.length < 2) {
			if (!parts[0].trim().equals("0"))
				throw new ApiError("列表不存在");
			return PublishApi.list(List.of(), "0");
		}
		if (!parts[0].trim().equals("1"))
			throw new ApiError("列表不存在");
		int page = pageOf(parts[1]);
		List<Art> all = new ArrayList<>();
		for (JSONObject m : merges.values())
			all.add(art(m));
		all.sort(Comparator.comparingLong(Art::time).thenComparing(a -> Integer.parseInt(a.id())).reversed());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Art a : PublishApi.page(all, page, MERGES_PER_PAGE))
			list.add(merge(a));
		int next = PublishApi.nextPage(all.size(), page, MERGES_PER_PAGE);
		return PublishApi.list(list, next == 0 ? "0" : "/1/" + next);
	}

	/** rest "<id>": a merge or group post (entity/Merge). */
	private Object mergeInfo(Request req) {
		Map<String, Object> answer = ApiServer.ok();
		answer.putAll(merge(art(req.rest.replace("/", ""))));
		return answer;
	}

	/**
	 * rest "<id>/<page>": a merge's or group post's comments, floor 1 first, next_page 0 for none; art_info its
	 * counts, its group (cid "0" for none) and RELATED others (of its group, or other merges), or none.
	 */
	private Object comments(Request req) {
		String[] parts = req.rest.split("/");
		Art a = art(parts[0]);
		int page = parts.length > 1 ? pageOf(parts[1]) : 1;
		List<Comment> all = store.mergeComments(a.id());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : PublishApi.page(all, page, COMMENTS_PER_PAGE))
			list.add(comment(c, a));
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("art_cmt_num", String.valueOf(all.size()));
		info.put("art_share_num", String.valueOf(shares(a)));
		info.put("art_up_num", String.valueOf(ups(a)));
		JSONObject group = a.groupCid() == null ? null : groups.get(a.groupCid());
		info.put("belong_group", group == null ? noGroup() : groupInfo(group));
		info.put("related_art", related(a));
		Map<String, Object> answer = PublishApi.list(list, PublishApi.nextPage(all.size(), page, COMMENTS_PER_PAGE));
		answer.put("art_info", info);
		return answer;
	}

	/** art_id, content: a comment on a merge or group post; tells the group post's author. */
	private Object addComment(Request req) {
		User u = server.requireLogin(req);
		Art a = art(req.param("art_id"));
		String content = req.param("content").trim();
		if (content.isEmpty())
			throw new ApiError("评论内容不能为空");
		Comment c = store.addMergeComment(a.id(), u, content);
		if (a.groupPost() != null)
			store.addMessage(a.groupPost().uid, u.id, u.name, Message.ABOUT_NOTHING, "评论了你的帖子：" + c.content, a.id());
		Map<String, Object> answer = ApiServer.ok();
		answer.put("id", c.id);
		answer.put("uid", c.uid);
		answer.put("user", c.user);
		answer.put("content", SocialApi.html(c));
		answer.put("floor_id", String.valueOf(c.floor));
		answer.put("up", String.valueOf(c.up));
		return answer;
	}

	/** cmt_id: an up on a comment of a merge or group post, one per user and comment; tells its author. */
	private Object commentUp(Request req) {
		User u = server.requireLogin(req);
		Comment c = store.mergeComment(PublishApi.number(req.param("cmt_id")));
		if (c == null)
			throw new ApiError("评论不存在");
		if (!store.commentUp(c, u))
			throw new ApiError("你已经赞过这条评论了");
		store.addMessage(c.uid, u.id, u.name, Message.ABOUT_NOTHING, "赞了你的评论：" + c.content, c.artId);
		Map<String, Object> answer = ApiServer.ok();
		answer.put("up", c.up);
		return answer;
	}

	/** art_id: an up vote on a merge or group post (MergeDetailActivity's), one per user; tells a group post's author. */
	private Object vote(Request req) {
		User u = server.requireLogin(req);
		Art a = art(req.param("art_id"));
		if (!store.voteMerge(a.id(), u))
			throw new ApiError("你已经顶过了");
		if (a.groupPost() != null)
			store.addMessage(a.groupPost().uid, u.id, u.name, Message.ABOUT_NOTHING, "顶了你的帖子「" + a.title() + "」",
					a.id());
		Map<String, Object> answer = ApiServer.ok();
		answer.put("up", ups(a));
		return answer;
	}

	/**
	 * rest "<cid>/<page>": a group and its posts (as merges), newest first; next_page the next page's number, "0" for
	 * none. A radio or bobao column's cid answers its items (Find2Activity asks here for a group of such a type).
	 */
	private Object groupList(Request req) {
		String[] parts = req.rest.split("/");
		String cid = parts[0].trim();
		int page = parts.length > 1 ? pageOf(parts[1]) : 1;
		JSONObject g = groups.get(cid);
		if (g == null) {
			if (columns.containsKey(cid))
				return columnItems(columns.get(cid), page);
			throw new ApiError("小组不存在");
		}
		List<GroupPost> all = store.groupPosts(cid);
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupPost p : PublishApi.page(all, page, GROUP_POSTS_PER_PAGE))
			list.add(merge(art(p)));
		Map<String, Object> answer = PublishApi.list(list,
				String.valueOf(PublishApi.nextPage(all.size(), page, GROUP_POSTS_PER_PAGE)));
		answer.put("belong_info", groupInfo(g));
		return answer;
	}

	/** The file part "pic": a picture for a group post, kept; pic_url is where it is served. */
	private Object upPicture(Request req) throws IOException {
		server.requireLogin(req);
		Request.Upload pic = req.files.get("pic");
		if (pic == null || pic.data().length == 0)
			throw new ApiError("请选择图片");
		String format;
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(pic.data()))) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				throw new ApiError("图片格式不正确");
			format = readers.next().getFormatName().toLowerCase();
		}
		String name = store.addFile("pic." + (format.equals("jpeg") ? "jpg" : format), pic.data());
		store.groupPictures.add(name);
		Map<String, Object> answer = ApiServer.ok();
		answer.put("pic_url", server.fileUrl(name));
		return answer;
	}

	/**
	 * cid, title, content (the editor's HTML, its pictures' src the pic_url of /addart/uppic), pics[0], pics[1]...
	 * (the same URLs): a new post in the group. Its pictures are those of this server.
	 */
	private Object addGroupPost(Request req) {
		User u = server.requireLogin(req);
		String cid = req.param("cid").trim();
		if (!groups.containsKey(cid))
			throw new ApiError("小组不存在");
		String title = req.param("title").trim();
		if (title.isEmpty())
			throw new ApiError("请填写标题");
		String content = SCRIPT.matcher(req.param("content").trim()).replaceAll("");
		Set<String> pictures = new LinkedHashSet<>();
		Matcher m = IMG_SRC.matcher(content);
		while (m.find())
			pictures.add(m.group(1).trim());
		req.fields.forEach((name, value) -> {
			if (name.startsWith("pics["))
				pictures.add(value.trim());
		});
		pictures.removeIf(url -> !isServedFile(url));
		if (content.replaceAll("<[^>]*>|&nbsp;", "").trim().isEmpty() && pictures.isEmpty())
			throw new ApiError("内容不能为空");
		GroupPost post = store.addGroupPost(cid, u, title, content, new ArrayList<>(pictures));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("id", String.valueOf(post.id));
		return answer;
	}

	/** A URL of a file this server keeps. */
	private boolean isServedFile(String url) {
		String files = server.getBase() + "/files/";
		return url.startsWith(files) && store.resolveFile(url.substring(files.length())) != null;
	}

	// the pieces of merges and group posts

	/** The merge or group post with this id, or ApiError. */
	private Art art(String id) {
		id = id.trim();
		JSONObject m = merges.get(id);
		if (m != null)
			return art(m);
		GroupPost p = store.groupPost(PublishApi.number(id));
		if (p == null)
			throw new ApiError("合集不存在");
		return art(p);
	}

	/**
	 * A seed merge: the newest published posts (of its topic when it names a tag_id), "size" at most; its pictures
	 * theirs, else its cover.
	 */
	private Art art(JSONObject m) {
		String tagId = m.getString("tag_id");
		int size = m.containsKey("size") ? m.getIntValue("size") : MERGE_SIZE;
		List<Post> posts = new ArrayList<>();
		for (Post p : store.publishedPosts())
			if (posts.size() < size && (tagId == null || p.tagId.equals(tagId)))
				posts.add(p);
		List<String> pictures = new ArrayList<>();
		for (Post p : posts)
			if (!p.picture.isEmpty())
				pictures.add(server.fileUrl(p.picture));
		if (pictures.isEmpty())
			pictures.add(server.fileUrl(m.getString("cover")));
		return new Art(m.getString("id"), m.getString("title"), m.getLongValue("time"), m.getString("column"),
				m.getString("choiceness"), m.getString("attr"), m.getIntValue("up"), m.getIntValue("view"), pictures,
				m.getString("group"), posts, null);
	}

	private Art art(GroupPost p) {
		JSONObject g = groups.get(p.cid);
		return new Art(String.valueOf(p.id), p.title, p.time, g == null ? "" : g.getString("name"), "0", "3", 0, 0,
				p.pictures, p.cid, null, p);
	}

	/**
	 * As entity/Merge. attr picks MergeAdapter's layout: "3" three pictures, "0" none, else ("1") one big one; the
	 * seed's wish, as far as there are pictures for it.
	 */
	private Map<String, Object> merge(Art a) {
		int n = a.pictures().size();
		String attr = "0".equals(a.attr()) || n == 0 ? "0" : "3".equals(a.attr()) && n >= 3 ? "3" : "1";
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", a.id());
		m.put("title", a.title());
		m.put("url", server.pageUrl("merge/" + a.id()));
		m.put("pic", a.pictures());
		m.put("share", String.valueOf(shares(a)));
		m.put("attr", attr);
		m.put("choiceness", a.choiceness() == null ? "0" : a.choiceness());
		m.put("cmt", String.valueOf(store.mergeComments(a.id()).size()));
		m.put("column", a.column());
		m.put("time", String.valueOf(a.time()));
		m.put("up", String.valueOf(ups(a)));
		m.put("view", String.valueOf(a.baseView() + store.mergeViews.getOrDefault(a.id(), 0)));
		return m;
	}

	private int ups(Art a) {
		return a.baseUp() + store.mergeVoteCount(a.id());
	}

	/** Shares of it: ShareUtils reports a merge's with coltype 2 (/colshare). */
	private int shares(Art a) {
		return store.colShares.getOrDefault("2/" + a.id(), 0);
	}

	/** Up to RELATED others, newest first: the group's other posts for a group post, else other merges. */
	private List<Map<String, Object>> related(Art a) {
		List<Art> others = new ArrayList<>();
		if (a.groupPost() != null) {
			for (GroupPost p : store.groupPosts(a.groupPost().cid))
				if (p.id != a.groupPost().id)
					others.add(art(p));
		} else {
			for (JSONObject m : merges.values())
				if (!m.getString("id").equals(a.id()))
					others.add(art(m));
			others.sort(Comparator.comparingLong(Art::time).reversed());
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Art o : others.subList(0, Math.min(RELATED, others.size())))
			list.add(Map.of("id", o.id(), "title", o.title()));
		return list;
	}

	/** A comment as entity/Comment; lz: by the group post's author. */
	private Map<String, Object> comment(Comment c, Art a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("uid", c.uid);
		m.put("user", c.user);
		m.put("content", SocialApi.html(c));
		m.put("floor_id", String.valueOf(c.floor));
		m.put("up", c.up);
		m.put("avatar", server.getBase() + "/avatar/" + c.uid + ".jpg");
		m.put("lz", a.groupPost() != null && a.groupPost().uid == c.uid ? "1" : "0");
		m.put("shen", "0");
		m.put("art_id", c.artId);
		m.put("time", String.valueOf(c.time));
		return m;
	}

	// pages

	/**
	 * rest "<id>" or "<id>/n" (night): a merge's posts with their pictures, and links to RELATED merges (a link
	 * MergeDetailActivity follows is read as a merge: its last path part, or the one before "/n", is the id), or a
	 * group post's content. Counts a view.
	 */
	private String mergePage(String rest) {
		boolean night = rest.endsWith("/n");
		String id = night ? rest.substring(0, rest.length() - 2) : rest;
		Art a;
		try {
			a = art(id);
		} catch (ApiError e) {
			return null;
		}
		store.countMergeView(a.id());
		StringBuilder body = new StringBuilder();
		String date = Instant.ofEpochSecond(a.time()).atZone(SocialApi.ZONE).toLocalDate().toString();
		if (a.groupPost() != null) {
			GroupPost p = a.groupPost();
			body.append("<p class=\"meta\">").append(SocialApi.escape(p.user)).append(" · ")
					.append(SocialApi.escape(a.column())).append(" · ").append(date).append("</p>\n");
			body.append("<div class=\"content\">").append(p.content).append("</div>\n");
		} else {
			body.append("<p class=\"meta\">").append(SocialApi.escape(a.column())).append(" · ").append(date)
					.append("</p>\n");
			if (a.posts().isEmpty())
				body.append("<p>还没有帖子，过会儿再来看看吧</p>\n");
			for (Post p : a.posts()) {
				body.append("<div class=\"post\"><h2>").append(SocialApi.escape(p.title)).append("</h2>\n");
				if (!p.picture.isEmpty())
					body.append("<img src=\"").append(server.fileUrl(p.picture)).append("\" alt=\"\">\n");
				body.append("<p class=\"meta\">").append(SocialApi.escape(p.anon ? SocialApi.ANON_NAME : p.user))
						.append(" · 顶 ").append(p.up).append(" · 评论 ").append(p.comments.size()).append("</p></div>\n");
			}
			List<Map<String, Object>> related = related(a);
			if (!related.isEmpty()) {
				body.append("<h3>相关合集</h3>\n<ul>\n");
				for (Map<String, Object> r : related)
					body.append("<li><a href=\"").append(server.pageUrl("merge/" + r.get("id") + (night ? "/n" : "")))
							.append("\">").append(SocialApi.escape((String) r.get("title"))).append("</a></li>\n");
				body.append("</ul>\n");
			}
		}
		return page(a.title(), body.toString(), night);
	}

	/** rest "<id>": a bobao item's page (what a type 5 banner links to). */
	private String bobaoPage(String rest) {
		JSONObject item = items.get(rest.trim());
		byte[] page = item == null || SocialApi.isRadio(item) ? null : store.file(SocialApi.textPageName(item));
		return page == null ? null : new String(page, StandardCharsets.UTF_8);
	}

	private static String page(String title, String body, boolean night) {
		String colours = night ? "background:#1e1e1e;color:#8a8a8a" : "background:#fff;color:#333";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ SocialApi.escape(title) + "</title>\n<style>body{" + colours + ";margin:12px;font-size:16px}"
				+ "img{max-width:100%}.meta{color:#999;font-size:13px}a{color:#47b0ed}</style></head>\n<body><h1>"
				+ SocialApi.escape(title) + "</h1>\n" + body + "</body></html>\n";
	}

	/** A page number: "" is 1, a non-number -1 (an empty page). */
	private static int pageOf(String s) {
		return s.trim().isEmpty() ? 1 : PublishApi.number(s);
	}

	/** Keeps the seed's picture under its name: the shipped file (pictures/<name>), else a placeholder of that size. */
	private void picture(String name, int width, int height) throws IOException {
		byte[] data = ApiServer.seedPicture(name);
		if (data == null)
			data = PICTURES.computeIfAbsent(name + "@" + width + "x" + height,
					k -> SocialApi.placeholder(name, width, height));
		store.putFile(name, data);
	}
}
