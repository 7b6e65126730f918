/*
 * Receives push broadcasts, logs their registration_id, error and unregistered extras, then hands
 * the same intent to GCMIntentService for background work and reports an OK result code if the
 * hand-off succeeds.
 */
package com.bralador.pqandroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMBroadcastPrivateReceiver extends WakefulBroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Explicitly specify that GCMIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());

		try {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");

			Log.d("GCMBroadcastReceiver", "regId : " + regId + " error : " + error
					+ " unregistered : " + unregistered);
			// setComponent changes and returns this same intent, so both calls below pass one
			// intent object aimed at GCMIntentService; an exception from either is only logged.
			startWakefulService(context, intent.setComponent(comp));
			GCMIntentService.enqueWork(context, intent.setComponent(comp));

			setResultCode(Activity.RESULT_OK);
			Log.d("GCMBroadcastReceiver", "GCMIntentService.enqueWork success");
		} catch (Exception e) {
			Log.d("GCMBroadcastReceiver", "GCMIntentService.enqueWork failed");

			e.printStackTrace();
		}
	}
}
