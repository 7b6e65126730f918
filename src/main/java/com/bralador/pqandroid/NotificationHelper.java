/*
 * Sets up app-wide notification state. On Android O and later it creates a channel whose id is the
 * package name and whose name is the app label. It also holds the static count that
 * GCMIntentService uses for notification ids.
 */
package com.bralador.pqandroid;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationHelper extends Application {
	private static int nPendingNotificationCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
					getPackageName(), getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static int getPendingNotificationsCount() {
		return nPendingNotificationCount;
	}

	public static void setPendingNotificationCount(int nCount) {
		nPendingNotificationCount = nCount;
	}

}
