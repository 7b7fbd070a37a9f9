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

	// messages and posts (none yet)

	/** Unread system messages of the user uid. */
	public synchronized int unreadMsgCount(String uid) {
		return 0;
	}

	/** Id of the newest published post, 0 while there are none. */
	public synchronized int latestPostId() {
		return 0;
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
}
