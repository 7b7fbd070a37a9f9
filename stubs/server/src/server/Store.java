// Part of the replacement of the app's API server: all its state, in memory. Tests may read the public fields
// and call the lookups; endpoints change state only through the synchronized methods.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {
	public static class User {
		public final int id;
		public final String name;
		public volatile String mail;
		public volatile String password;
		public volatile String token;
		/** Avatar URL, "" for none. */
		public volatile String avatar = "";
		/** Bound SNS account per type ("q" QQ, "w" Weibo): the SNS uid, and its token. */
		public final Map<String, String> sns = new ConcurrentHashMap<>();
		public final Map<String, String> snsTokens = new ConcurrentHashMap<>();
		public volatile int coin;
		public volatile int level;
		/** Days signed in. */
		public volatile int sign;
		/** yyyyMMdd of the last sign-in, null for never. */
		public volatile String signedOn;
		/** Seconds since the epoch. */
		public final long regTime = now();

		User(int id, String name, String mail, String password) {
			this.id = id;
			this.name = name;
			this.mail = mail;
			this.password = password;
			this.token = newToken();
		}
	}

	/** A post sent from the publishing screens: pending until reviewers decide (see review). */
	public static class Post {
		public static final String PENDING = "pending", PUBLISHED = "published", REFUSED = "refused";

		/** Id given on submission; it stays. */
		public final int submitId;
		/** submitId while pending or refused; a new id, the newest, once published. */
		public volatile int id;
		/** The author's uid and name; 0 and "" when nobody was logged in. */
		public final int uid;
		public final String user;
		/** Author hidden: anon "1", or no author. */
		public final boolean anon;
		/** The endpoint it came from: "tp", "pz", "yjh", "zm", "newzm" or "newtc". */
		public final String kind;
		public final String title;
		/** "1" picture, "6" GIF, "0" text only. */
		public final String type;
		/** The picture's file name (served at /files/<picture>), "" for none. */
		public final String picture;
		/** File name prefix every name under /files/ starting with serves the picture ("p<submitId>_"), "" for none. */
		public final String media;
		/** The picture's height at width attrWidth (0 without picture). */
		public final int attr;
		public final int attrWidth = 460;
		public final String tag;
		/** A topic's tag_id, "0" for a free tag or none. */
		public final String tagId;
		/** Template id for sentence and subtitle posts, "" otherwise. */
		public final String tmpId;
		/** Seconds since the epoch. */
		public final long time = System.currentTimeMillis() / 1000;
		public volatile String status = PENDING;
		public volatile int up;
		public volatile int down;
		/** Each reviewer's vote, by uid (0 = not logged in): "up", "dn" or "none" (skipped). */
		public final Map<Integer, String> votes = new ConcurrentHashMap<>();
		/** Seconds since the epoch it was published at, 0 while not published. */
		public volatile long publishedTime;
		/** Up votes from readers (/vote), by uid: when, in seconds. */
		public final Map<Integer, Long> likes = new ConcurrentHashMap<>();
		/** Its comments, floor 1 first. */
		public final List<Comment> comments = new CopyOnWriteArrayList<>();

		Post(int submitId, User author, boolean anon, String kind, String title, String type, String picture, int attr,
				String tag, String tagId, String tmpId) {
			this.submitId = submitId;
			this.id = submitId;
			this.uid = author == null ? 0 : author.id;
			this.user = author == null ? "" : author.name;
			this.anon = anon || author == null;
			this.kind = kind;
			this.title = title;
			this.type = type;
			this.picture = picture;
			this.media = picture.isEmpty() ? "" : "p" + submitId + "_";
			this.attr = attr;
			this.tag = tag;
			this.tagId = tagId;
			this.tmpId = tmpId;
		}
	}

	/**
	 * A comment on a published post, on a column item (radio or bobao, see seed.json "columns"), or on a daily merge or
	 * group post (see DiscoveryApi).
	 */
	public static class Comment {
		public final int id;
		/** The post's id, or the column item's, merge's or group post's id. */
		public final String artId;
		/** On a column item, merge or group post rather than a post. */
		public final boolean column;
		public final int uid;
		public final String user;
		/** The text as written (answers show it as HTML, with floors it mentions as links). */
		public final String content;
		/** URL of a picture sent with it, "" for none. */
		public final String picture;
		/** 1 for the first comment on its post or item. */
		public final int floor;
		/** Seconds since the epoch. */
		public final long time = now();
		public volatile int up;
		/** Users who gave it an up (/cmtup). */
		public final Set<Integer> ups = ConcurrentHashMap.newKeySet();

		Comment(int id, String artId, boolean column, User author, String content, String picture, int floor) {
			this.id = id;
			this.artId = artId;
			this.column = column;
			this.uid = author.id;
			this.user = author.name;
			this.content = content;
			this.picture = picture;
			this.floor = floor;
		}
	}

	/** A system message to a user: what somebody did to the user's posts and comments, or a review's result. */
	public static class Message {
		public static final String UNREAD = "0", READ = "1";
		/** Types: about a post that can't be opened (refused), a post, a radio item, a bobao (video) item. */
		public static final String ABOUT_NOTHING = "1", ABOUT_POST = "2", ABOUT_RADIO = "3", ABOUT_VIDEO = "4";
		/** Sender uid and name of what the system says (review results); its avatar is /avatar/10000.jpg. */
		public static final int SYSTEM = 10000;
		public static final String SYSTEM_NAME = "社长大人";

		public final int id;
		public final int to;
		public final int from;
		public final String fromUser;
		public final String type;
		public final String content;
		/** The post's or column item's id (for ABOUT_NOTHING the post's submission id). */
		public final String tagId;
		/** Seconds since the epoch. */
		public final long time = now();
		public volatile String status = UNREAD;

		Message(int id, int to, int from, String fromUser, String type, String content, String tagId) {
			this.id = id;
			this.to = to;
			this.from = from;
			this.fromUser = fromUser;
			this.type = type;
			this.content = content;
			this.tagId = tagId;
		}
	}

	/**
	 * A post in a discovery group (seed.json "discovery" "groups"), written in EditMergeActivity (/addart/group_art).
	 * The app lists, opens, comments and votes on it like a daily merge: ids from FIRST_GROUP_POST_ID on.
	 */
	public static class GroupPost {
		public final int id;
		/** The group's cid. */
		public final String cid;
		public final int uid;
		public final String user;
		public final String title;
		/** HTML from the app's editor, scripts taken out; its pictures point at this server. */
		public final String content;
		/** URLs of its pictures (uploaded with /addart/uppic), in the order of the content. */
		public final List<String> pictures;
		/** Seconds since the epoch. */
		public final long time = now();

		GroupPost(int id, String cid, User author, String title, String content, List<String> pictures) {
			this.id = id;
			this.cid = cid;
			this.uid = author.id;
			this.user = author.name;
			this.title = title;
			this.content = content;
			this.pictures = List.copyOf(pictures);
		}
	}

	/** Id of the first group post; seed merges have smaller ids. */
	public static final int FIRST_GROUP_POST_ID = 1001;

	/** Up (or down) votes that publish (or refuse) a pending post. */
	public static final int VOTES_TO_DECIDE = 3;

	/** seed.json: content only the operators make. */
	public final JSONObject seed;
	/** Feedback from /suggest: content, plat, model, platv, appv, uid, user, email. */
	public final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();
	/** Password reset mails "sent" by /getpwd: user, mail. */
	public final List<Map<String, String>> resetMails = new CopyOnWriteArrayList<>();
	/** Shares per post id (/share<aid>). */
	public final Map<String, Integer> postShares = new ConcurrentHashMap<>();
	/** Shares per column item, keyed "coltype/art_id" (/colshare). */
	public final Map<String, Integer> colShares = new ConcurrentHashMap<>();
	/** Posts reported (/postreport): uid, user, art_id, time; one per user and post. */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
	/** Views of each column item, by its id (counted by its detail endpoint). */
	public final Map<String, Integer> colViews = new ConcurrentHashMap<>();
	/** Up votes on daily merges and group posts (/votecolart), by their id: the users who gave one. */
	public final Map<String, Set<Integer>> mergeVotes = new ConcurrentHashMap<>();
	/** Views of daily merges and group posts, by their id (counted when their page is served). */
	public final Map<String, Integer> mergeViews = new ConcurrentHashMap<>();
	/** Pictures uploaded for group posts (/addart/uppic): their file names, served at /files/<name>. */
	public final List<String> groupPictures = new CopyOnWriteArrayList<>();
	/** Posts their authors deleted before publication (/delnotpassart), in the order they went. */
	public final List<Post> deletedPosts = new CopyOnWriteArrayList<>();
	/** File name of the avatar shown for users without one (made by SocialApi). */
	public static final String DEFAULT_AVATAR = "avatar-default.png";

	private final Map<Integer, User> users = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** File name prefix -> stored file name (see Post.media). */
	private final Map<String, String> filePrefixes = new ConcurrentHashMap<>();
	private final List<Post> posts = new ArrayList<>();
	/** Comments of each column item, by its id, floor 1 first. */
	private final Map<String, List<Comment>> colComments = new ConcurrentHashMap<>();
	/** Each user's favourite post ids, oldest first. */
	private final Map<Integer, List<Integer>> favourites = new ConcurrentHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<GroupPost> groupPosts = new ArrayList<>();
	/** Comments of each daily merge and group post, by its id, floor 1 first. */
	private final Map<String, List<Comment>> mergeComments = new ConcurrentHashMap<>();
	private int nextPostId = 1;
	private int nextUserId = 1;
	private int nextFileId = 1;
	private int nextCommentId = 1;
	private int nextMessageId = 1;
	private int nextGroupPostId = FIRST_GROUP_POST_ID;

	public Store(JSONObject seed) {
		this.seed = seed;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Seconds since the epoch. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// users

	/** A new user, or null when the name is taken. */
	public synchronized User addUser(String name, String mail, String password) {
		if (findByName(name) != null)
			return null;
		User user = new User(nextUserId++, name, mail, password);
		users.put(user.id, user);
		return user;
	}

	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	public synchronized User findById(String uid) {
		try {
			return users.get(Integer.parseInt(uid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized User findByName(String name) {
		for (User u : users.values())
			if (u.name.equals(name))
				return u;
		return null;
	}

	public synchronized User findByMail(String mail) {
		for (User u : users.values())
			if (u.mail != null && u.mail.equalsIgnoreCase(mail))
				return u;
		return null;
	}

	public synchronized User findBySns(String type, String snsUid) {
		for (User u : users.values())
			if (snsUid.equals(u.sns.get(type)))
				return u;
		return null;
	}

	/** The user with this uid and token, or null. */
	public synchronized User authenticate(String uid, String token) {
		User u = findById(uid);
		return u != null && u.token.equals(token) ? u : null;
	}

	public synchronized void bindSns(User u, String type, String snsUid, String snsToken) {
		u.sns.put(type, snsUid);
		u.snsTokens.put(type, snsToken);
	}

	public synchronized void unbindSns(User u, String type) {
		u.sns.remove(type);
		u.snsTokens.remove(type);
	}

	public synchronized void setPassword(User u, String password) {
		u.password = password;
	}

	public synchronized void setAvatar(User u, String url) {
		u.avatar = url;
	}

	/** The user's coins (the 土豪榜 board ranks by them). */
	public synchronized void setCoin(User u, int coin) {
		u.coin = coin;
	}

	/** The user's days signed in (the 签到榜 board ranks by them). */
	public synchronized void setSign(User u, int days) {
		u.sign = days;
	}

	public synchronized void recordResetMail(User u) {
		resetMails.add(Map.of("user", u.name, "mail", u.mail));
	}

	// system messages

	/** Sends a system message to the user uid; none to nobody (0) or from oneself. */
	public synchronized Message addMessage(int to, int from, String fromUser, String type, String content, String tagId) {
		if (to == 0 || to == from)
			return null;
		Message msg = new Message(nextMessageId++, to, from, fromUser, type, content, tagId);
		messages.add(msg);
		return msg;
	}

	/** The user's system messages, newest first. */
	public synchronized List<Message> messages(int uid) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages)
			if (m.to == uid)
				list.add(0, m);
		return list;
	}

	/** Unread system messages of the user uid. */
	public synchronized int unreadMsgCount(String uid) {
		User u = findById(uid);
		int count = 0;
		if (u != null)
			for (Message m : messages(u.id))
				if (Message.UNREAD.equals(m.status))
					count++;
		return count;
	}

	/** The user's newest system message, or null. */
	public synchronized Message newestMessage(String uid) {
		User u = findById(uid);
		List<Message> list = u == null ? List.of() : messages(u.id);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Marks the user's message id read (id "": all of them); false when there is no such message. */
	public synchronized boolean markRead(int uid, String id) {
		boolean found = false;
		for (Message m : messages(uid))
			if (id.isEmpty() || String.valueOf(m.id).equals(id)) {
				m.status = Message.READ;
				found = true;
			}
		return found;
	}

	/** Deletes the user's message id (id "": all of them); returns how many went. */
	public synchronized int deleteMessages(int uid, String id) {
		int before = messages.size();
		messages.removeIf(m -> m.to == uid && (id.isEmpty() || String.valueOf(m.id).equals(id)));
		return before - messages.size();
	}

	// posts

	/** A new pending post; author null for nobody. Its picture (if any) is also served under the prefix Post.media. */
	public synchronized Post addPost(User author, boolean anon, String kind, String title, String type, String picture,
			int attr, String tag, String tagId, String tmpId) {
		Post post = new Post(nextPostId++, author, anon, kind, title, type, picture, attr, tag, tagId, tmpId);
		posts.add(post);
		if (!post.media.isEmpty())
			filePrefixes.put(post.media, picture);
		return post;
	}

	/** All posts, oldest first. */
	public synchronized List<Post> posts() {
		return new ArrayList<>(posts);
	}

	/** Posts waiting for review, oldest first. */
	public synchronized List<Post> pendingPosts() {
		List<Post> list = new ArrayList<>();
		for (Post p : posts)
			if (Post.PENDING.equals(p.status))
				list.add(p);
		return list;
	}

	/** The post with this id (or submission id), or null. */
	public synchronized Post post(int id) {
		for (Post p : posts)
			if (p.id == id || p.submitId == id)
				return p;
		return null;
	}

	/**
	 * Records reviewer's vote ("up", "dn" or "none") on the post: one per reviewer (uid, 0 = not logged in) and post,
	 * none on one's own. VOTES_TO_DECIDE up votes publish a pending post under a new id, as many down votes refuse it.
	 */
	public synchronized void review(Post post, int reviewer, String vote) {
		if (post.votes.containsKey(reviewer) || (reviewer != 0 && reviewer == post.uid))
			return;
		post.votes.put(reviewer, vote);
		if ("up".equals(vote))
			post.up++;
		else if ("dn".equals(vote))
			post.down++;
		if (post.up >= VOTES_TO_DECIDE)
			publish(post);
		else if (post.down >= VOTES_TO_DECIDE)
			refuse(post);
	}

	/** Publishes a pending post under a new id, the newest, and tells its author; false when it is not pending. */
	public synchronized boolean publish(Post post) {
		if (!Post.PENDING.equals(post.status))
			return false;
		post.id = nextPostId++;
		post.publishedTime = now();
		post.status = Post.PUBLISHED;
		addMessage(post.uid, Message.SYSTEM, Message.SYSTEM_NAME, Message.ABOUT_POST,
				"你的帖子「" + shortTitle(post) + "」通过审核，已经发布了", String.valueOf(post.id));
		return true;
	}

	/** Refuses a pending post and tells its author; false when it is not pending. */
	public synchronized boolean refuse(Post post) {
		if (!Post.PENDING.equals(post.status))
			return false;
		post.status = Post.REFUSED;
		addMessage(post.uid, Message.SYSTEM, Message.SYSTEM_NAME, Message.ABOUT_NOTHING,
				"很遗憾，你的帖子「" + shortTitle(post) + "」没有通过审核", String.valueOf(post.submitId));
		return true;
	}

	/**
	 * Deletes a post that is not published (pending, so out of the review queue, or refused) and keeps it in
	 * deletedPosts; false when it is published or gone already.
	 */
	public synchronized boolean deletePost(Post post) {
		if (Post.PUBLISHED.equals(post.status) || !posts.remove(post))
			return false;
		if (!post.media.isEmpty())
			filePrefixes.remove(post.media);
		deletedPosts.add(post);
		return true;
	}

	/** The user's posts, published or not (deleted ones aside), the last submitted first. */
	public synchronized List<Post> userPosts(int uid) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts)
			if (p.uid == uid)
				list.add(0, p);
		return list;
	}

	/** The user's published posts that show the author (not the anonymous ones). */
	public synchronized int publishedCount(int uid) {
		int count = 0;
		for (Post p : posts)
			count += p.uid == uid && !p.anon && Post.PUBLISHED.equals(p.status) ? 1 : 0;
		return count;
	}

	/** The post's title cut to 20 characters, "图片" for none: how messages name it. */
	public static String shortTitle(Post post) {
		String t = post.title.isEmpty() ? "图片" : post.title;
		return t.codePointCount(0, t.length()) <= 20 ? t : t.substring(0, t.offsetByCodePoints(0, 20)) + "…";
	}

	/** Published posts, newest first. */
	public synchronized List<Post> publishedPosts() {
		List<Post> list = new ArrayList<>();
		for (Post p : posts)
			if (Post.PUBLISHED.equals(p.status))
				list.add(p);
		list.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
		return list;
	}

	/** The published post with this id, or null. */
	public synchronized Post publishedPost(int id) {
		for (Post p : posts)
			if (p.id == id && Post.PUBLISHED.equals(p.status))
				return p;
		return null;
	}

	/**
	 * A reader's up vote (/vote) on a published post: one per user and post (a reviewer's up vote counts as one).
	 * False when the user had voted already.
	 */
	public synchronized boolean like(Post post, User reader) {
		if (post.likes.containsKey(reader.id) || "up".equals(post.votes.get(reader.id)))
			return false;
		post.likes.put(reader.id, now());
		post.up++;
		return true;
	}

	// comments

	/** A new comment on the post, on the next floor. */
	public synchronized Comment addComment(Post post, User author, String content, String picture) {
		Comment c = new Comment(nextCommentId++, String.valueOf(post.id), false, author, content, picture,
				post.comments.size() + 1);
		post.comments.add(c);
		return c;
	}

	/** A new comment on the column item, on the next floor. */
	public synchronized Comment addColComment(String itemId, User author, String content, String picture) {
		List<Comment> list = colComments.computeIfAbsent(itemId, k -> new CopyOnWriteArrayList<>());
		Comment c = new Comment(nextCommentId++, itemId, true, author, content, picture, list.size() + 1);
		list.add(c);
		return c;
	}

	/** The column item's comments, floor 1 first. */
	public synchronized List<Comment> colComments(String itemId) {
		List<Comment> list = colComments.get(itemId);
		return list == null ? List.of() : new ArrayList<>(list);
	}

	/** The comment with this id (on a post or a column item), or null. */
	public synchronized Comment comment(int id) {
		for (Post p : posts)
			for (Comment c : p.comments)
				if (c.id == id)
					return c;
		for (List<Comment> list : colComments.values())
			for (Comment c : list)
				if (c.id == id)
					return c;
		return null;
	}

	/** Comments the user wrote on posts and column items (not on merges and group posts), the newest first. */
	public synchronized List<Comment> userComments(int uid) {
		List<Comment> list = new ArrayList<>();
		for (Post p : posts)
			for (Comment c : p.comments)
				if (c.uid == uid)
					list.add(c);
		for (List<Comment> items : colComments.values())
			for (Comment c : items)
				if (c.uid == uid)
					list.add(c);
		list.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
		return list;
	}

	/** Comments the user wrote (on posts, column items, merges and group posts). */
	public synchronized int commentCount(int uid) {
		int count = 0;
		for (Post p : posts)
			for (Comment c : p.comments)
				count += c.uid == uid ? 1 : 0;
		for (List<Comment> list : colComments.values())
			for (Comment c : list)
				count += c.uid == uid ? 1 : 0;
		for (List<Comment> list : mergeComments.values())
			for (Comment c : list)
				count += c.uid == uid ? 1 : 0;
		return count;
	}

	/** An up from the user on the comment: one per user and comment; false when given already. */
	public synchronized boolean commentUp(Comment c, User u) {
		if (!c.ups.add(u.id))
			return false;
		c.up++;
		return true;
	}

	// daily merges and group posts

	/** A new post in the group cid, by the author. */
	public synchronized GroupPost addGroupPost(String cid, User author, String title, String content, List<String> pictures) {
		GroupPost post = new GroupPost(nextGroupPostId++, cid, author, title, content, pictures);
		groupPosts.add(post);
		return post;
	}

	/** The group's posts, newest first. */
	public synchronized List<GroupPost> groupPosts(String cid) {
		List<GroupPost> list = new ArrayList<>();
		for (GroupPost p : groupPosts)
			if (p.cid.equals(cid))
				list.add(0, p);
		return list;
	}

	/** The group post with this id, or null. */
	public synchronized GroupPost groupPost(int id) {
		for (GroupPost p : groupPosts)
			if (p.id == id)
				return p;
		return null;
	}

	/** An up vote from the user on the merge or group post id: one per user; false when given already. */
	public synchronized boolean voteMerge(String id, User u) {
		return mergeVotes.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(u.id);
	}

	/** Up votes given to the merge or group post id. */
	public int mergeVoteCount(String id) {
		Set<Integer> votes = mergeVotes.get(id);
		return votes == null ? 0 : votes.size();
	}

	public void countMergeView(String id) {
		mergeViews.merge(id, 1, Integer::sum);
	}

	/** A new comment on the merge or group post id, on the next floor. */
	public synchronized Comment addMergeComment(String id, User author, String content) {
		List<Comment> list = mergeComments.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
		Comment c = new Comment(nextCommentId++, id, true, author, content, "", list.size() + 1);
		list.add(c);
		return c;
	}

	/** The comments of the merge or group post id, floor 1 first. */
	public synchronized List<Comment> mergeComments(String id) {
		List<Comment> list = mergeComments.get(id);
		return list == null ? List.of() : new ArrayList<>(list);
	}

	/** The comment with this id on a merge or group post, or null. */
	public synchronized Comment mergeComment(int id) {
		for (List<Comment> list : mergeComments.values())
			for (Comment c : list)
				if (c.id == id)
					return c;
		return null;
	}

	// favourites and reports

	/** Adds the post to the user's favourites; false when it is there already. */
	public synchronized boolean addFavourite(User u, Post post) {
		List<Integer> ids = favourites.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<>());
		if (ids.contains(post.id))
			return false;
		ids.add(post.id);
		return true;
	}

	/** Removes the post id from the user's favourites; false when it was not there. */
	public synchronized boolean removeFavourite(User u, int postId) {
		List<Integer> ids = favourites.get(u.id);
		return ids != null && ids.remove(Integer.valueOf(postId));
	}

	/** The user's favourite posts that are still published, the latest favourite first. */
	public synchronized List<Post> favourites(int uid) {
		List<Post> list = new ArrayList<>();
		for (Integer id : favourites.getOrDefault(uid, List.of())) {
			Post p = publishedPost(id);
			if (p != null)
				list.add(0, p);
		}
		return list;
	}

	/** Records a report of the post by the user; false when the user had reported it already. */
	public synchronized boolean addReport(User u, Post post) {
		for (Map<String, String> r : reports)
			if (r.get("uid").equals(String.valueOf(u.id)) && r.get("art_id").equals(String.valueOf(post.id)))
				return false;
		reports.add(Map.of("uid", String.valueOf(u.id), "user", u.name, "art_id", String.valueOf(post.id),
				"time", String.valueOf(now())));
		return true;
	}

	public void countColView(String itemId) {
		colViews.merge(itemId, 1, Integer::sum);
	}

	/** The oldest pending post the reviewer (uid, 0 = not logged in) has not voted on and did not write, or null. */
	public synchronized Post nextToReview(int reviewer) {
		for (Post p : posts)
			if (Post.PENDING.equals(p.status) && !p.votes.containsKey(reviewer) && (reviewer == 0 || p.uid != reviewer))
				return p;
		return null;
	}

	/** Id of the newest published post, 0 while there are none. */
	public synchronized int latestPostId() {
		int latest = 0;
		for (Post p : posts)
			if (Post.PUBLISHED.equals(p.status))
				latest = Math.max(latest, p.id);
		return latest;
	}

	// feedback and shares

	public void addSuggestion(Map<String, String> entry) {
		suggestions.add(Collections.unmodifiableMap(new LinkedHashMap<>(entry)));
	}

	public void countPostShare(String aid) {
		postShares.merge(aid, 1, Integer::sum);
	}

	public void countColShare(String coltype, String artId) {
		colShares.merge(coltype + "/" + artId, 1, Integer::sum);
	}

	// files

	/** Keeps an uploaded file under a new name (keeping its extension) and returns that name. */
	public synchronized String addFile(String filename, byte[] data) {
		String ext = "";
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		if (dot >= 0 && filename.substring(dot).matches("\\.[A-Za-z0-9]{1,5}"))
			ext = filename.substring(dot).toLowerCase();
		String name = "upload-" + nextFileId++ + ext;
		files.put(name, data);
		return name;
	}

	/** Keeps a file under the given name. */
	public void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	/** The file's content, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/**
	 * The stored file /avatar/<name> serves: name "<uid>.jpg" (or any extension) gives that user's uploaded avatar,
	 * else DEFAULT_AVATAR.
	 */
	public String avatarFile(String name) {
		int dot = name.indexOf('.');
		User u = findById(dot < 0 ? name : name.substring(0, dot));
		String avatar = u == null ? "" : u.avatar;
		int at = avatar.indexOf("/files/");
		String file = at < 0 ? null : resolveFile(avatar.substring(at + "/files/".length()));
		return file != null ? file : DEFAULT_AVATAR;
	}

	/** The stored file a name under /files/ serves: the name itself, else the file of its longest known prefix, else null. */
	public String resolveFile(String name) {
		if (files.containsKey(name))
			return name;
		String best = null;
		for (String prefix : filePrefixes.keySet())
			if (name.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		return best == null ? null : filePrefixes.get(best);
	}
}
