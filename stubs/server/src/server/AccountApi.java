// Part of the replacement of the app's API server: accounts (login, signup, SNS binding, user info, passwords,
// avatar), feedback, the version check with the apk it offers, and share counts.
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import server.ApiServer.ApiError;
import server.Store.User;

public class AccountApi {
	private final ApiServer server;
	private final Store store;
	private final String apkName;

	private AccountApi(ApiServer server) {
		this.server = server;
		this.store = server.getStore();
		JSONObject version = store.seed.getJSONObject("version");
		this.apkName = version.getString("apk");
		// The update that version() offers is this short text stored under the apk name, not an
		// installable package as an update server would serve.
		String placeholder = "Placeholder apk of Intention " + version.getString("version")
				+ ", made by the API server replacement.\n";
		store.putFile(apkName, placeholder.getBytes(StandardCharsets.UTF_8));
	}

	public static void register(ApiServer server) {
		AccountApi api = new AccountApi(server);
		server.route("/login", api::login);
		server.route("/signup", api::signup);
		server.route("/updateuserinfo/oauth", api::bindSns);
		server.route("/updateuserinfo/canceloauth", api::unbindSns);
		server.route("/userinfo/", api::userInfo);
		server.route("/getpwd", api::resetPassword);
		server.route("/updateuserinfo/pwd", api::changePassword);
		server.route("/updateuserinfo/avatar/", api::changeAvatar);
		server.route("/suggest", api::suggest);
		server.route("/version/android", api::version);
		server.route("/colshare", api::colShare);
		server.route("/share", api::postShare);
	}

	/** The user/pass/uid/token the app keeps after a login or signup. */
	private static Map<String, Object> credentials(User u) {
		Map<String, Object> answer = ApiServer.ok();
		answer.put("user", u.name);
		answer.put("pass", u.password);
		answer.put("uid", String.valueOf(u.id));
		answer.put("token", u.token);
		return answer;
	}

	/** "q" (QQ) or "w" (Weibo); also takes ShareSDK's platform names. */
	private static String snsType(Request req) {
		String type = req.param("sns_type");
		switch (type) {
		case "q", "QZone", "QQ":
			return "q";
		case "w", "SinaWeibo":
			return "w";
		default:
			throw new ApiError("不支持的第三方帐号类型");
		}
	}

	private Object login(Request req) {
		if (!req.param("sns_type").isEmpty()) {
			User u = store.findBySns(snsType(req), req.param("sns_uid"));
			if (u == null)
				throw new ApiError("该帐号未绑定");
			store.bindSns(u, snsType(req), req.param("sns_uid"), req.param("sns_token"));
			return credentials(u);
		}
		String name = req.param("user").trim();
		User u = store.findByName(name);
		if (u == null && name.contains("@"))
			u = store.findByMail(name);
		if (u == null || !u.password.equals(req.param("pass")))
			throw new ApiError("用户名或密码错误");
		return credentials(u);
	}

	private Object signup(Request req) {
		String name = req.param("user").trim();
		String mail = req.param("email").trim();
		String pass = req.param("pass");
		if (name.isEmpty() || pass.isEmpty())
			throw new ApiError("用户名和密码不能为空");
		boolean sns = !req.param("sns_type").isEmpty();
		if (sns && (req.param("sns_uid").isEmpty() || store.findBySns(snsType(req), req.param("sns_uid")) != null))
			throw new ApiError("该第三方帐号已绑定其他用户");
		if (store.findByName(name) != null)
			throw new ApiError("用户名已存在");
		if (!mail.isEmpty() && store.findByMail(mail) != null)
			throw new ApiError("该邮箱已被注册");
		User u = store.addUser(name, mail, pass);
		if (u == null)
			throw new ApiError("用户名已存在");
		if (sns) {
			store.bindSns(u, snsType(req), req.param("sns_uid"), req.param("sns_token"));
			if (!req.param("sns_avatar").isEmpty())
				store.setAvatar(u, req.param("sns_avatar"));
		}
		return credentials(u);
	}

	private Object bindSns(Request req) {
		User u = server.requireLogin(req);
		String type = snsType(req);
		String snsUid = req.param("sns_uid");
		if (snsUid.isEmpty())
			throw new ApiError("缺少第三方帐号");
		User other = store.findBySns(type, snsUid);
		if (other != null && other != u)
			throw new ApiError("该第三方帐号已绑定其他用户");
		store.bindSns(u, type, snsUid, req.param("sns_token"));
		return ApiServer.ok();
	}

	private Object unbindSns(Request req) {
		User u = server.requireLogin(req);
		store.unbindSns(u, snsType(req));
		return ApiServer.ok();
	}

	private Object userInfo(Request req) {
		User u = server.requireLogin(req);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Map<String, Object> answer = ApiServer.ok();
		answer.put("uid", String.valueOf(u.id));
		answer.put("user", u.name);
		answer.put("w_uid", u.sns.getOrDefault("w", ""));
		answer.put("q_uid", u.sns.getOrDefault("q", ""));
		answer.put("msg", String.valueOf(store.unreadMsgCount(String.valueOf(u.id))));
		answer.put("issigned", today.equals(u.signedOn) ? "1" : "0");
		answer.put("fav", String.valueOf(store.favourites(u.id).size()));
		answer.put("mail", u.mail);
		answer.put("cmt", String.valueOf(store.commentCount(u.id)));
		answer.put("art", String.valueOf(store.publishedPosts().stream().filter(p -> p.uid == u.id).count()));
		answer.put("avatar", u.avatar);
		answer.put("coin", String.valueOf(u.coin));
		answer.put("sign", String.valueOf(u.sign));
		answer.put("level", String.valueOf(u.level));
		return answer;
	}

	private Object resetPassword(Request req) {
		User u = store.findByName(req.param("user").trim());
		if (u == null || u.mail == null || !u.mail.equalsIgnoreCase(req.param("mail").trim()))
			throw new ApiError("用户名或邮箱不正确");
		store.recordResetMail(u);
		return ApiServer.ok();
	}

	private Object changePassword(Request req) {
		User u = server.requireLogin(req);
		if (!u.password.equals(req.param("pwd")))
			throw new ApiError("原密码错误");
		String newPass = req.param("newpass");
		if (newPass.isEmpty())
			throw new ApiError("新密码不能为空");
		if (!newPass.equals(req.param("notpass")))
			throw new ApiError("两次输入的新密码不一致");
		store.setPassword(u, newPass);
		return ApiServer.ok();
	}

	private Object changeAvatar(Request req) {
		User u = server.requireLogin(req);
		if (req.files.isEmpty())
			throw new ApiError("请选择头像图片");
		Request.Upload upload = req.files.values().iterator().next();
		if (upload.data().length == 0)
			throw new ApiError("请选择头像图片");
		String url = server.saveFile(upload.filename(), upload.data());
		store.setAvatar(u, url);
		Map<String, Object> answer = ApiServer.ok();
		answer.put("avatar", url);
		return answer;
	}

	private Object suggest(Request req) {
		if (req.param("content").trim().isEmpty())
			throw new ApiError("反馈内容不能为空");
		Map<String, String> entry = new LinkedHashMap<>();
		for (String key : new String[] { "content", "plat", "model", "platv", "appv", "uid", "user", "email" })
			entry.put(key, req.param(key));
		store.addSuggestion(entry);
		return ApiServer.ok();
	}

	private Object version(Request req) {
		JSONObject version = store.seed.getJSONObject("version");
		Map<String, Object> answer = ApiServer.ok();
		answer.put("version", version.getString("version"));
		answer.put("url", server.fileUrl(apkName));
		answer.put("filesize", store.file(apkName).length);
		answer.put("description", version.getString("description"));
		answer.put("isforceupdate", version.getBooleanValue("isforceupdate"));
		return answer;
	}

	private Object colShare(Request req) {
		if (req.param("art_id").isEmpty())
			throw new ApiError("缺少参数");
		store.countColShare(req.param("coltype"), req.param("art_id"));
		return ApiServer.ok();
	}

	private Object postShare(Request req) {
		if (!req.rest.matches("\\d+"))
			throw new ApiError("帖子不存在");
		store.countPostShare(req.rest);
		return ApiServer.ok();
	}
}
