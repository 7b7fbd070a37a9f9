/* Stand-in for appcompat-v7's NotificationCompat (appcompat is not served as a jar): a thin class on support-v4's. */
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {
	public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
