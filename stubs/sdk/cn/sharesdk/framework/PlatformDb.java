/* Stand-in for ShareSDK's PlatformDb: the signed-in account, made up locally by Platform.authorize(). */
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String token;
	private String userName;
	private String userIcon;

	void fill(String platformName, String deviceId) {
		userId = platformName + "_" + deviceId;
		token = "token_" + platformName + "_" + deviceId;
		userName = platformName + "用户";
		userIcon = "http://avatar.sharesdk.example/" + platformName + ".png";
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
