/*
 * Turns a received push intent into a system notification that opens an activity in another
 * package. Work is queued through enqueWork under a fixed job id, and onHandleWork passes each
 * intent to onHandleIntent. That method replaces missing extras with empty strings and calls
 * generateNotification. generateNotification vibrates, builds the launch intent and its
 * PendingIntent, raises the shared count in NotificationHelper, and posts the notification with
 * that count as both id and number.
 */
package com.bralador.pqandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bralador.modelexecutor80.kimchaewonquiz_3738865479.R;

public class GCMIntentService extends JobIntentService {




	/**
	 * JobIntentService calls this on its own background thread for each queued intent.
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		Log.d("GCMIntentService", "GCMIntentService.onHandWork success");
		onHandleIntent(intent);
	}

	/**
	 * JobIntentService expects one job id per service class on every enqueue, so 1252 has to stay
	 * the same for this class.
	 */
	public static void enqueWork(Context context, Intent work){
		enqueueWork(context, GCMIntentService.class, 1252, work);
	}

	private void onHandleIntent(Intent intent) {
		Log.d("GCMIntentService", "GCMIntentService.onHandleIntent success");
		Context context = getApplicationContext();
		String title = intent.getStringExtra("title");

		String pn = intent.getStringExtra("projectname");
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		String packagename = intent.getStringExtra("packagename");
		String parameter = intent.getStringExtra("parameter");
		// Missing extras become empty strings, so the log line, component name and Bundle get
		// empty text rather than null.
		if(pn == null){
			pn = "";
		}
		if(message == null){
			message = "";
		}
		if(title == null){
			title = "";
		}
		if(packagename == null){
			packagename = "";
		}
		if(parameter == null){
			parameter = "";
		}

		Log.d("GCMIntentService", "title : "+title + " pn : "+pn + " message : " + message + " packagename : "+packagename+" parameter : " + parameter);

		// A failure while building or posting, such as a non-bitmap icon, is printed and no
		// notification is shown for this intent.
		try {
			generateNotification(context, title, message, pn,packagename,parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void generateNotification(Context objContext, String strTitle,
											 String strMessage, String strProjectName, String packagename, String strParameter) {
		Log.d("getnerateNoti","strProjectName : "+strProjectName + " strPackagename : "+ packagename);
		int icon = R.drawable.icon;
		NotificationManager nmNotificationManager = (NotificationManager) objContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		vibrate(objContext);

		// Opens the target app's PermissionStartActivity, derived from the pushed package name.
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		// For packagename "abc" this targets package com.bralador.modelexecutor80.abc and activity
		// com.bralador.modelexecutor80.abc.PermissionStartActivity.
		ComponentName cName = new ComponentName("com.bralador.modelexecutor80."+packagename, "com.bralador.modelexecutor80."+packagename+".PermissionStartActivity");
		notificationIntent.setComponent(cName);

		Bundle objBundle = new Bundle();
		objBundle.putBoolean("BKOPENEXECUTOR", true);
		objBundle.putString("BKPROJECTNAME", strProjectName);
		objBundle.putString("BKMODELVARIABLE", strParameter);
		notificationIntent.putExtras(objBundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is this notification's id, so each notification keeps its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(objContext, NotificationHelper.getPendingNotificationsCount()+1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The cast assumes the icon is a bitmap; another drawable type throws ClassCastException,
		// which onHandleIntent catches.
		BitmapDrawable objLargeIcon = (BitmapDrawable)objContext.getResources().getDrawable(icon);
		// With a stored count of 2, the request code above was 3 and this notification gets id 3
		// and number 3. The count starts at 0 in each new process, so ids can repeat, and notify
		// with an id that is still shown replaces that notification.
		int nNotiCount = NotificationHelper.getPendingNotificationsCount();
		nNotiCount = nNotiCount+1;
		NotificationHelper.setPendingNotificationCount(nNotiCount);
		Log.d("getnerateNoti","currentCount : "+NotificationHelper.getPendingNotificationsCount() + " newCount : "+ nNotiCount);
		Notification notification = null;
		// From Android O a channel is required; its id is the package name, matching the channel
		// NotificationHelper creates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new NotificationCompat.Builder(objContext)
					.setContentTitle(strProjectName).setContentText(strMessage)
					.setTicker(strTitle).setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true).setSmallIcon(icon)
					.setLargeIcon(objLargeIcon.getBitmap())
					.setChannelId(objContext.getPackageName())
					.setNumber(nNotiCount)
					.build();
		} else {
			notification = new NotificationCompat.Builder(objContext)
					.setContentTitle(strProjectName).setContentText(strMessage)
					.setTicker(strTitle).setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true).setSmallIcon(icon)
					.setLargeIcon(objLargeIcon.getBitmap()).setNumber(nNotiCount).build();
		}
		nmNotificationManager.notify(nNotiCount,
				notification);
	}
	/**
	 * Filled on first use unless initVibrator ran earlier, then shared by all later calls.
	 */
	private static Vibrator s_Vibrator = null;
	public static void initVibrator(Context context)	{		s_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);	}
	private static Vibrator getVibratorInstance(Context context) { if(s_Vibrator == null) initVibrator(context); return  s_Vibrator; }
	/**
	 * Vibrates for 300 milliseconds.
	 */
	public static void vibrate(Context context) { getVibratorInstance(context).vibrate(300); }
}
