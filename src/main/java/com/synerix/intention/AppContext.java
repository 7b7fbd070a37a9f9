/*
 * Application subclass that holds process-wide state and passes network calls to ApiClient.
 * onCreate records the instance for getInstance, resets two IntentionData maps and initializes
 * ImageLoader. Login state lives in two places: the user.* keys persisted through AppConfig and
 * the in-memory login and loginUser pair. userLogined writes both, cleanLoginInfo clears both, and
 * initUserInfo rebuilds the memory side from the file. The remaining fields are in-memory caches
 * and hand-off slots between screens, and they are lost when the process ends.
 */
package com.synerix.intention;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.dto.AddPostResponse;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.CheckPostRequest;
import com.synerix.intention.dto.CheckPostResponse;
import com.synerix.intention.dto.ColumnsItems;
import com.synerix.intention.dto.ColumnsResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.dto.ListResponse;
import com.synerix.intention.dto.LoginRequest;
import com.synerix.intention.dto.LoginResponse;
import com.synerix.intention.dto.LoginSNSRequest;
import com.synerix.intention.dto.MyListResponse;
import com.synerix.intention.dto.PreviewResponse;
import com.synerix.intention.dto.RadioInfoResponse;
import com.synerix.intention.dto.RankResponse;
import com.synerix.intention.dto.ShenyijuDemoResponse;
import com.synerix.intention.dto.ShenyijuListResponse;
import com.synerix.intention.dto.ShenyijuPreviewRequest;
import com.synerix.intention.dto.SignupRequest;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.dto.SignupSNSRequest;
import com.synerix.intention.dto.SubtitleRequest;
import com.synerix.intention.dto.SubtitleResponse;
import com.synerix.intention.dto.SubtitleimgResponse;
import com.synerix.intention.dto.SubtitletumbimgResponse;
import com.synerix.intention.dto.UpdateOAuthRequest;
import com.synerix.intention.dto.UpdateOAuthResponse;
import com.synerix.intention.dto.UserCmtResponse;
import com.synerix.intention.dto.UserInfoResponse;
import com.synerix.intention.dto.UsersResponse;
import com.synerix.intention.dto.VersionResponse;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.PostUD;
import com.synerix.intention.entity.PushObject;
import com.synerix.intention.entity.SubImg;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/** 下载文件保存目录 */
	public static final String DOWNLOAD_SAVE_PATH = Environment.getExternalStorageDirectory() + "/intention/download/";
	/** 聊天表情保存目录 */
	public static final String CHAT_EMOTIONS_DIR = Environment.getExternalStorageDirectory() + "/intention/emotions";

	/** 应用数据目录 */
	public static final String DATA_BASE_DIR = Environment.getExternalStorageDirectory() + "/intention/";
	/** 发帖图片压缩缓存 */
	public static final String EDIT_POST_IMG_CACHE = DATA_BASE_DIR + "cache";
	/** 发帖用的临时图片 */
	public static final String POST_CACHE = DATA_BASE_DIR + "post";
	/** 发现页横幅图片 */
	public static final String MY_IMAGE_SAVE_PATH = DATA_BASE_DIR + "images/";
	/** 深一句模板图片 */
	public static final String SENTENCE_IMAGE_SAVE_PATH = DATA_BASE_DIR + "sentence/";
	/** 字幕模板图片 */
	public static final String SUBTITLE_IMAGE_SAVE_PATH = DATA_BASE_DIR + "subtitle/";

	/** 编辑中未发布的文字 */
	public static String pictureTexts = "";
	/**
	 * These are static fields, so drafts last across screens for the life of the process but are
	 * not persisted.
	 */
	public static String cameraTexts = "";
	public static SubImg subtitleTexts = new SubImg();

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static AppContext instance;

	private boolean login = false; // 登录状态
	private User loginUser; // 登录用户信息
	private BaseResponse.Commondata.Msg msg; // 系统消息
	private int newmsgnum; // 新消息数
	private int latestartId; // 服务端最新帖子id
	private int latestart_num; // 最新帖子变化次数
	private VersionResponse versionResponse; // 版本信息
	private boolean update; // 是否有新版本
	private PushObject pushObject; // 推送打开的对象
	private Object shareObj; // 分享的对象
	/**
	 * Keyed by download id with the title as value; only putDownId writes it here.
	 */
	private Map<Long, String> downIds = new HashMap<Long, String>(); // 下载任务
	private Map<Integer, Post> posts = new HashMap<Integer, Post>(); // 看过的帖子
	private Map<String, String> usernames = new HashMap<String, String>(); // 聊天用户的uid和用户名
	private Handler showbarHandler; // 首页标题栏的显示和隐藏
	private RadioInfoResponse.RadioInfoItem radioInfo; // 正在播放的电台
	private ColumnsItems ris; // 正在看的播报
	private Merge merge; // 正在看的合集
	private Map<String, ColumnsResponse> columnMaps = new HashMap<String, ColumnsResponse>(); // 看过的栏目
	private int latestcolartid; // 栏目最新的条目
	/**
	 * Keyed by page number; only putRanks fills it here.
	 */
	private Map<Integer, RankResponse> ranks = new HashMap<Integer, RankResponse>(); // 排行榜各页
	/**
	 * Built lazily by getAvatarOption and getPostImgOptions and reused afterwards.
	 */
	private DisplayImageOptions avatarOption;
	private DisplayImageOptions postImgOptions;

	/**
	 * 从服务器取得聊天用户名的回调：code为1时取到了
	 */
	public interface GetUsersListener {
		void onCallBack(int code);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Gives the IntentionData maps empty instances before any activity runs, since
		// Application.onCreate runs first.
		IntentionData.postUD = new HashMap<String, PostUD>();
		IntentionData.CommentUP = new HashMap<String, PostUD>();
		// Guarded so that a second init is skipped if ImageLoader was already set up in this
		// process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * 初始化用户登录信息
	 */
	public void initUserInfo() {
		// getLoginInfo always returns a User, so the uid decides the state. An empty or
		// whitespace-only uid (see StringUtils.isEmpty) counts as logged out.
		User user = getLoginInfo();
		if (user != null && !StringUtils.isEmpty(user.getUid())) {
			this.loginUser = user;
			this.login = true;
		} else {
			this.loginUser = null;
			this.login = false;
		}
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * 获取登录用户信息
	 */
	public User getUserInfo() {
		return loginUser;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 从保存的配置中读取登录信息
	 */
	public User getLoginInfo() {
		// Each field uses its own getProperty call, and each call reloads the config file, so the
		// file is read 17 times. Missing keys leave the field null.
		User user = new User();
		user.setUid(getProperty("user.uid"));
		user.setUser(getProperty("user.user"));
		user.setPass(getProperty("user.pass"));
		user.setToken(getProperty("user.token"));
		user.setW_uid(getProperty("user.w_uid"));
		user.setQ_uid(getProperty("user.q_uid"));
		user.setMsg(getProperty("user.msg"));
		user.setIssigned(getProperty("user.issigned"));
		user.setFav(getProperty("user.fav"));
		user.setMail(getProperty("user.mail"));
		user.setCmt(getProperty("user.cmt"));
		user.setArt(getProperty("user.art"));
		user.setAvatar(getProperty("user.avatar"));
		user.setCoin(getProperty("user.coin"));
		user.setSign(getProperty("user.sign"));
		user.setLevel(getProperty("user.level"));
		user.setSigntime(getProperty("user.signtime"));
		return user;
	}

	/**
	 * 保存登录信息
	 */
	public void userLogined(User user) {
		// All fields are collected into one Properties and merged with a single write, instead of
		// 17 file rewrites through setProperty.
		Properties props = new Properties();
		put(props, "user.uid", user.getUid());
		put(props, "user.user", user.getUser());
		put(props, "user.pass", user.getPass());
		put(props, "user.token", user.getToken());
		put(props, "user.w_uid", user.getW_uid());
		put(props, "user.q_uid", user.getQ_uid());
		put(props, "user.msg", user.getMsg());
		put(props, "user.issigned", user.getIssigned());
		put(props, "user.fav", user.getFav());
		put(props, "user.mail", user.getMail());
		put(props, "user.cmt", user.getCmt());
		put(props, "user.art", user.getArt());
		put(props, "user.avatar", user.getAvatar());
		put(props, "user.coin", user.getCoin());
		put(props, "user.sign", user.getSign());
		put(props, "user.level", user.getLevel());
		put(props, "user.signtime", user.getSigntime());
		AppConfig.getAppConfig(this).set(props);
		this.loginUser = user;
		this.login = true;
	}

	private void put(Properties props, String key, String value) {
		// Properties extends Hashtable, which rejects null values, so null fields are stored as
		// empty strings and read back as "" rather than null.
		props.setProperty(key, value == null ? "" : value);
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		ApiClient.cleanCookie();
		// This key list must match the keys written by userLogined, plus "cookie". A key added
		// there but not here would survive logout.
		AppConfig.getAppConfig(this).remove("cookie", "user.uid", "user.user", "user.pass", "user.token", "user.w_uid",
				"user.q_uid", "user.msg", "user.issigned", "user.fav", "user.mail", "user.cmt", "user.art",
				"user.avatar", "user.coin", "user.sign", "user.level", "user.signtime");
		this.login = false;
		this.loginUser = null;
	}

	/**
	 * 第三方平台名称转为接口的sns_type：q为QQ，w为新浪微博
	 */
	public String getSNSTypeFromPlatformName(String name) {
		// QQ and QZone both map to "q"; any other name is returned unchanged.
		if (QZone.NAME.equals(name) || QQ.NAME.equals(name)) {
			return "q";
		} else if (SinaWeibo.NAME.equals(name)) {
			return "w";
		}
		return name;
	}

	public LoginResponse login(LoginRequest request) throws AppException {
		return ApiClient.login(this, request);
	}

	public LoginResponse loginSNS(LoginSNSRequest request) throws AppException {
		return ApiClient.loginSNS(this, request);
	}

	public SignupResponse register(SignupRequest request) throws AppException {
		return ApiClient.signup(this, request);
	}

	public SignupResponse registerSNS(SignupSNSRequest request) throws AppException {
		return ApiClient.signupSNS(this, request);
	}

	public UpdateOAuthResponse updateOAuthRequest(UpdateOAuthRequest request) throws AppException {
		return ApiClient.updateOAuthRequest(this, request);
	}

	public AddPostResponse addPicPostRequest(AddPostRequest request, File file) throws AppException {
		Map<String, File> files = new HashMap<String, File>();
		// The image goes under the multipart field name "pic".
		files.put("pic", file);
		return ApiClient.addPicPostRequest(this, request, files);
	}

	public AddPostResponse addShenyijuPostRequest(Map<String, Object> params) throws AppException {
		return ApiClient.addShenyijuPostRequest(this, params);
	}

	public SubtitleResponse subtitleRequest(SubtitleRequest request) throws AppException {
		return ApiClient.subtitleRequest(this, request);
	}

	public CheckPostResponse checkPostRequest(CheckPostRequest request) throws AppException {
		return ApiClient.checkPostRequest(this, request);
	}

	public ShenyijuListResponse shenyijuListRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.shenyijuListRequest(appContext, url);
	}

	public ShenyijuDemoResponse shenyijuDemoRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.shenyijuDemoRequest(appContext, url);
	}

	public PreviewResponse shenyijuPreviewRequest(AppContext appContext, ShenyijuPreviewRequest request)
			throws AppException {
		return ApiClient.shenyijuPreviewRequest(appContext, request);
	}

	public SubtitletumbimgResponse subtitlenewtumbimgRequest(AppContext appContext, String md5) throws AppException {
		return ApiClient.subtitlenewtumbimgRequest(appContext, md5);
	}

	public SubtitleimgResponse subtitleimgRequest(AppContext appContext, String md5) throws AppException {
		return ApiClient.subtitleimgRequest(appContext, md5);
	}

	/**
	 * 登录用户的某项计数加上num，如发帖后的user.art
	 */
	public void updateUserInfo(String key, int num) {
		// Does nothing when logged out. Example: with user.art stored as "3" and num 1, "4" is
		// written; an empty or missing value counts as 0. initUserInfo then reloads loginUser so
		// getUserInfo shows the new count. A non-numeric stored value makes parseInt throw
		// NumberFormatException.
		if (!login) {
			return;
		}
		String value = getProperty(key);
		int count = StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
		setProperty(key, String.valueOf(count + num));
		initUserInfo();
	}

	/**
	 * 保存下载到本地的图片路径：type为图片的种类（601字幕模板，602深一句模板，603深一句示例，604已审核的帖子），id为它的id
	 */
	public void saveInfoToXml(int type, int id, String value) {
		// The type selects the store name and the id is the key. Example: type 601 and id 12 pass
		// "local_601" and "12" to SPUtil.
		SPUtil.setLocalInfo(this, "local_" + type, String.valueOf(id), value);
	}

	public String getInfoFromXml(int type, int id) {
		return SPUtil.getLocalInfo(this, "local_" + type, String.valueOf(id));
	}

	public ListResponse listRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.listRequest(appContext, url);
	}

	public Post getArtRequest(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		return ApiClient.getArtRequest(appContext, url, params);
	}

	public CommentResponse commentRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.commentRequest(appContext, url);
	}

	public BaseResponse commentUpRequest(Map<String, Object> params) throws AppException {
		return ApiClient.commentUpRequest(this, params);
	}

	public BaseResponse collectionRequest(Map<String, Object> params) throws AppException {
		return ApiClient.collectionRequest(this, params);
	}

	public BaseResponse cancelCollectionRequest(Map<String, Object> params) throws AppException {
		return ApiClient.cancelCollectionRequest(this, params);
	}

	public MyListResponse userArtRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.userArtRequest(appContext, url);
	}

	public UserCmtResponse userCmtRequest(AppContext appContext, String url) throws AppException {
		return ApiClient.userCmtRequest(appContext, url);
	}

	public ListResponse collectionListRequest(String url, Map<String, Object> params) throws AppException {
		return ApiClient.collectionListRequest(this, url, params);
	}

	public BaseResponse deleteMyWtgRequest(Map<String, Object> params) throws AppException {
		return ApiClient.deleteMyWtgRequest(this, params);
	}

	public UserInfoResponse getUserInfoRequest(Map<String, Object> params) throws AppException {
		return ApiClient.getUserInfoRequest(this, params);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		return getNetworkType() != NETTYPE_NONE;
	}

	/**
	 * 获取当前网络类型：0没有网络，1为WIFI，2为移动网络
	 */
	public int getNetworkType() {
		// A network that is still connecting counts as available. Any active type other than WIFI
		// reports NETTYPE_MOBILE.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			return NETTYPE_NONE;
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}

	/**
	 * 获取App安装包信息
	 */
	public PackageInfo getPackageInfo() {
		// Falls back to an empty PackageInfo so callers never get null; its fields then hold
		// defaults such as a null versionName.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * 获取App唯一标识
	 */
	public String getAppId() {
		// Generated once and persisted, so the id stays the same until the config entry is
		// removed. A whitespace-only stored value is also replaced.
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/**
	 * 推送的帐号和频道，信鸽未返回时为空
	 */
	public String[] getPushId() {
		return null;
	}

	public PushObject getPushObject() {
		return pushObject;
	}

	public Object getShareObj() {
		return shareObj;
	}

	public void setShareObj(Object shareObj) {
		this.shareObj = shareObj;
	}

	/**
	 * Cache of viewed posts keyed by id; no entries are removed here.
	 */
	public void putPost(int id, Post post) {
		posts.put(id, post);
	}

	public Post getPostById(int id) {
		return posts.get(id);
	}

	public Handler getShowbarHandler() {
		return showbarHandler;
	}

	public void setShowbarHandler(Handler showbarHandler) {
		this.showbarHandler = showbarHandler;
	}

	public RadioInfoResponse.RadioInfoItem getRadioInfo() {
		return radioInfo;
	}

	public void setRadioInfo(RadioInfoResponse.RadioInfoItem radioInfo) {
		this.radioInfo = radioInfo;
	}

	public Merge getMerge() {
		return merge;
	}

	public void setMerge(Merge merge) {
		this.merge = merge;
	}

	public ColumnsResponse getColumnMaps(String cid) {
		return columnMaps.get(cid);
	}

	public void setColumnMaps(String cid, ColumnsResponse response) {
		columnMaps.put(cid, response);
	}

	public int getLatestcolartid() {
		return latestcolartid;
	}

	public void setLatestcolartid(int latestcolartid) {
		this.latestcolartid = latestcolartid;
	}

	/**
	 * 栏目是否有新的条目
	 */
	public boolean isNewCol() {
		// Any positive id counts as new; the initial 0 or a negative value means none.
		return latestcolartid > 0;
	}

	/**
	 * 删除目录下在curTime之前修改的文件，返回删除的个数
	 */
	public int clearCacheFolder(File dir, long curTime) {
		// Recurses before testing the child itself, so a subdirectory's contents are handled
		// first. File.delete fails on a non-empty directory, so a subdirectory is counted only if
		// it was emptied and is older than curTime. The count includes directories as well as
		// files.
		int deleted = 0;
		if (dir != null && dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					deleted += clearCacheFolder(child, curTime);
				}
				if (child.lastModified() < curTime && child.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}

	public void putRanks(Integer page, RankResponse response) {
		ranks.put(page, response);
	}

	/**
	 * 登录用户的uid
	 */
	public String getLoginUid() {
		// Empty string when nobody is logged in.
		return loginUser == null ? "" : loginUser.getUid();
	}

	public ColumnsItems getRis() {
		return ris;
	}

	public void setRis(ColumnsItems ris) {
		this.ris = ris;
	}

	/**
	 * 头像的显示参数：圆角
	 */
	public DisplayImageOptions getAvatarOption() {
		if (avatarOption == null) {
			// Built on first use: the default headshot shows while loading, for an empty URI and
			// on failure, and results are cached in memory and on disk.
			avatarOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_headshot)
					.showImageForEmptyUri(R.drawable.default_headshot).showImageOnFail(R.drawable.default_headshot)
					.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90)).build();
		}
		return avatarOption;
	}

	/**
	 * 帖子图片的显示参数
	 */
	public DisplayImageOptions getPostImgOptions() {
		if (postImgOptions == null) {
			// RGB_565 uses two bytes per pixel instead of four, which halves memory for post
			// images but drops alpha.
			postImgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return postImgOptions;
	}

	public String getUsernameByUid(String uid) {
		return usernames.get(uid);
	}

	/**
	 * 从服务器取得聊天用户（uids以逗号分隔）的用户名，记下后回调
	 */
	public void getUsersFromServer(final String uids, final GetUsersListener listener) {
		// Runs on a new thread, so the listener is called on that background thread, not the UI
		// thread. code stays 0 on a null response, a missing users map or any exception. Results
		// are merged into usernames, adding to or replacing earlier entries.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uids", uids);
					UsersResponse response = ApiClient.getUsersRequest(AppContext.this, params);
					if (response != null && response.getUsers() != null) {
						usernames.putAll(response.getUsers());
						code = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onCallBack(code);
			}
		}).start();
	}

	public void putDownId(long downId, String title) {
		downIds.put(downId, title);
	}

	public BaseResponse.Commondata.Msg getMsg() {
		return msg;
	}

	public int getNewmsgnum() {
		return newmsgnum;
	}

	public void setMsg(BaseResponse.Commondata.Msg msg) {
		this.msg = msg;
	}

	public void setNewmsgnum(int newmsgnum) {
		this.newmsgnum = newmsgnum;
	}

	public int getLatestartId() {
		return latestartId;
	}

	public void setLatestartId(int latestartId) {
		this.latestartId = latestartId;
	}

	public int getLatestart_num() {
		return latestart_num;
	}

	public void setLatestart_num(int latestart_num) {
		this.latestart_num = latestart_num;
	}

	public VersionResponse getVersionResponse() {
		return versionResponse;
	}

	public void setVersionResponse(VersionResponse versionResponse) {
		this.versionResponse = versionResponse;
	}

	public boolean isUpdate() {
		return update;
	}

	public void ableUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * 计算缓存大小，单位MB
	 */
	public float caculateAppCacheSize() {
		// Adds up the internal and external cache directories; getDirSize counts a null directory
		// as 0. Example: 3,145,728 bytes gives 3.0.
		return (FileUtils.getDirSize(getCacheDir()) + FileUtils.getDirSize(getExternalCacheDir())) / 1024f / 1024f;
	}

	/**
	 * 清除app缓存
	 */
	public void clearAppCache(Context context) {
		// Only the contents of each directory are deleted; the directories themselves are kept.
		ImageLoader.getInstance().clearMemoryCache();
		FileUtils.clearDir(context.getCacheDir());
		FileUtils.clearDir(context.getExternalCacheDir());
	}

	public String getProperty(String key) {
		// Each call goes through AppConfig, which reloads the whole config file; setProperty
		// likewise rewrites it.
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}
}
