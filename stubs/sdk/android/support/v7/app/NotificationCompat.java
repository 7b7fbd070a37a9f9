/* Stand-in for appcompat-v7's NotificationCompat (appcompat is not served): a thin class on support-v4 r7's. */
package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {
	public static final int PRIORITY_DEFAULT = 0;

	public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
		private int priority;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setContentTitle(CharSequence title) {
			super.setContentTitle(title);
			return this;
		}

		@Override
		public Builder setContentText(CharSequence text) {
			super.setContentText(text);
			return this;
		}

		@Override
		public Builder setContentIntent(PendingIntent intent) {
			super.setContentIntent(intent);
			return this;
		}

		@Override
		public Builder setTicker(CharSequence tickerText) {
			super.setTicker(tickerText);
			return this;
		}

		@Override
		public Builder setWhen(long when) {
			super.setWhen(when);
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		@SuppressWarnings("deprecation")
		public Notification build() {
			Notification notification = getNotification();
			notification.priority = priority;
			return notification;
		}
	}
}
