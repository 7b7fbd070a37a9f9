/* Stand-in for Tencent MTA analytics: does nothing. */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
	public static String getAppKey(Context context) {
		return "";
	}

	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
