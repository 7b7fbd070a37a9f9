package com.synerix.intention;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.entity.User;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	private boolean login = false; // 登录状态
	private User loginUser; // 登录用户信息

	@Override
	public void onCreate() {
		super.onCreate();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * 初始化用户登录信息
	 */
	public void initUserInfo() {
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

	/**
	 * 从保存的配置中读取登录信息
	 */
	public User getLoginInfo() {
		User user = new User();
		user.setUid(getProperty("user.uid"));
		user.setUser(getProperty("user.user"));
		user.setPass(getProperty("user.pass"));
		user.setToken(getProperty("user.token"));
		return user;
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}
}
