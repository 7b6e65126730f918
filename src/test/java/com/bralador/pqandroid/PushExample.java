/*
 * Drives the app's push path under Robolectric without a device. push builds a GCM receive intent,
 * sends it as an ordered broadcast, idles the main looper so the app's receiver and the final
 * result receiver run, then passes the next recorded service intent straight to a new
 * GCMIntentService's onHandleWork. run reads pushes from the "pushes" system property and delivers
 * them in order. It then prints every active notification, the intent its content intent would
 * launch, and the recorded vibration.
 */
package com.bralador.pqandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: stands in for the host, the GCM service delivering pushes and JobScheduler running job 1252.
 * mvn test -Dtest=PushExample -Dpushes="title=Hi&message=Hello&projectname=Quiz&packagename=kimchaewonquiz_3738865479&parameter=p;title=Again"
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	/** Delivers one push as an ordered GCM broadcast, runs the job the receiver enqueued, returns the receiver's result code. */
	static int push(Bundle extras) {
		Application app = RuntimeEnvironment.getApplication();
		// The array lets the anonymous receiver hand the code back. Its start value matches the
		// broadcast's initial code, so a push no receiver answers returns RESULT_CANCELED.
		final int[] result = {Activity.RESULT_CANCELED};
		// Granting the GCM send permission lets a receiver that demands it of the sender accept
		// this self-sent broadcast.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The category is the app's own package, which is how a GCM receive intent is addressed to
		// one app.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
						.putExtras(extras), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultCode();
					}
				}, null, Activity.RESULT_CANCELED, null, null);
		// Ordered broadcasts are dispatched on the main looper, so nothing is received until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Work runs synchronously on the test thread instead of through the scheduler. Each call
		// takes the oldest recorded service intent.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleWork(shadowOf(app).getNextStartedService());
		return result[0];
	}

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// Pushes are split on ';' and fields on '&'. An unset property still yields one push, with
		// an empty Bundle.
		for (String push : System.getProperty("pushes", "").split(";")) {
			Bundle extras = new Bundle();
			for (String pair : push.split("&")) {
				// The limit of 2 keeps later '=' in the value, so "parameter=a=b" stores "a=b". A
				// pair without '=' is dropped.
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2) extras.putString(keyValue[0], keyValue[1]);
			}
			System.out.println("push " + extras + " -> result code " + push(extras));
		}
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			// getSavedIntent reads the wrapped intent without sending the PendingIntent.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("notification " + posted.getId() + ": title " + n.extras.getString(Notification.EXTRA_TITLE)
					+ ", text " + n.extras.getString(Notification.EXTRA_TEXT) + ", ticker " + n.tickerText + ", number " + n.number
					+ ", channel " + n.getChannelId() + " exists " + (manager.getNotificationChannel(n.getChannelId()) != null)
					+ ", opens " + open.getComponent() + " flags 0x" + Integer.toHexString(open.getFlags()) + " " + open.getExtras());
		}
		System.out.println("vibrated " + shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() + " ms");
	}
}
