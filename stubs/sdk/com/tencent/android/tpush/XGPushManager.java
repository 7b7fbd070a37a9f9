/* Stand-in for Tencent XG push: does nothing. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, String account) {
	}

	public static void unregisterPush(Context context) {
	}
}
