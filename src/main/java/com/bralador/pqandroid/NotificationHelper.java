package com.bralador.pqandroid;

import android.app.Application;

public class NotificationHelper extends Application {
	/**
	 * Process-wide counter that starts at 0 each time the process starts. It is not persisted.
	 */
	private static int nPendingNotificationCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static int getPendingNotificationsCount() {
		return nPendingNotificationCount;
	}

	public static void setPendingNotificationCount(int nCount) {
		nPendingNotificationCount = nCount;
	}

}
