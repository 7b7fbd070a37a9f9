/*
 * Keeps app settings as a java.util.Properties file named config inside the app's private "config"
 * directory, reached through one shared instance. Each read reloads the whole file through get().
 * Each write loads all properties, changes them, then rewrites the file through setProps. The
 * typed accessors all go through get(String) and the set overloads, so nothing is held in memory
 * between calls.
 */
package com.synerix.intention;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置：保存在应用目录下的config文件中
 */
public class AppConfig {
	private final static String APP_CONFIG = "config";

	/** 夜间模式、wifi下更新、消息推送、消息声音、消息震动 */
	public final static String[] PROPS = { "night_mode_flag", "wifi_update_flag", "message_push_flag",
			"notice_voice_flag", "notice_vibrate_flag" };

	public final static String CONF_UPDATE_RATE = "update_rate";

	private Context mContext;
	private static AppConfig appConfig;

	/**
	 * The instance is created once, but each call rebinds it to the caller's application context,
	 * which is then used to find the file.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		appConfig.mContext = context.getApplicationContext();
		return appConfig;
	}

	public boolean isNight_mode_flag() {
		return Boolean.parseBoolean(get(PROPS[0]));
	}

	public boolean isWifi_update_flag() {
		return Boolean.parseBoolean(get(PROPS[1]));
	}

	/**
	 * Push, voice and vibrate default to on: a missing key gives null, which is not "false". Night
	 * mode and wifi update use parseBoolean, so they default to off.
	 */
	public boolean isMessage_push_flag() {
		return !"false".equals(get(PROPS[2]));
	}

	public boolean isNotice_voice_flag() {
		return !"false".equals(get(PROPS[3]));
	}

	public boolean isNotice_vibrate_flag() {
		return !"false".equals(get(PROPS[4]));
	}

	/**
	 * defValue is used only when the key is absent; any stored text other than "true" (ignoring
	 * case) reads as false.
	 */
	public boolean getSetcfg(String key, boolean defValue) {
		String value = get(key);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	/**
	 * 帖子图片的宽度：图片地址加上它就是这一宽度的图片
	 */
	public int getPostImgWidth() {
		return 460;
	}

	public void setcfg(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	public String getUpdateRate() {
		String rate = get(CONF_UPDATE_RATE);
		return rate == null ? "" : rate;
	}

	public void setUpdateRate(String time) {
		set(CONF_UPDATE_RATE, time);
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	/**
	 * A missing file gives an empty Properties, and a load error is printed rather than thrown.
	 */
	public synchronized Properties get() {
		Properties props = new Properties();
		File conf = new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
		if (!conf.exists()) {
			return props;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(conf);
			props.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private synchronized void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File conf = new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Merges into the existing file so that keys not in ps are kept; storing ps alone would drop
	 * them.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		for (String k : key) {
			props.remove(k);
		}
		setProps(props);
	}
}
