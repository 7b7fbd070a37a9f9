// Part of the replacement of the app's API server: all its state, in memory. Tests may read the public fields
// and call the lookups; endpoints change state only through the synchronized methods.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

	private final Map<Integer, User> users = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** File name prefix -> stored file name (see Post.media). */
	private final Map<String, String> filePrefixes = new ConcurrentHashMap<>();
	private final List<Post> posts = new ArrayList<>();
	private int nextPostId = 1;
	private int nextUserId = 1;
	private int nextFileId = 1;

	public Store(JSONObject seed) {
		this.seed = seed;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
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

	public synchronized void recordResetMail(User u) {
		resetMails.add(Map.of("user", u.name, "mail", u.mail));
	}

	// messages (none yet)

	/** Unread system messages of the user uid. */
	public synchronized int unreadMsgCount(String uid) {
		return 0;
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
		if (!Post.PENDING.equals(post.status))
			return;
		if (post.up >= VOTES_TO_DECIDE) {
			post.id = nextPostId++;
			post.status = Post.PUBLISHED;
		} else if (post.down >= VOTES_TO_DECIDE) {
			post.status = Post.REFUSED;
		}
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
