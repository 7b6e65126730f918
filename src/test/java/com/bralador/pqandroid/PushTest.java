/*
 * Checks the push path end to end through PushExample.push. A full push returns RESULT_OK and
 * leaves job 1252 pending for GCMIntentService. It posts a notification titled by projectname,
 * with message as text and title as ticker, and vibrates 300 ms. Its content intent opens an
 * activity in a package built from packagename. Successive pushes stack with ids and numbers
 * counting on from NotificationHelper's pending count, and absent extras become empty strings.
 */
package com.bralador.pqandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);

	/**
	 * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException when
	 * it reads the missing value.
	 */
	private static Bundle extras(String... keyValues) {
		Bundle extras = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) extras.putString(keyValues[i], keyValues[i + 1]);
		return extras;
	}

	/**
	 * Assumes the newest notification is last in the active array. It throws if nothing has been
	 * posted.
	 */
	private StatusBarNotification last() {
		StatusBarNotification[] posted = manager.getActiveNotifications();
		return posted[posted.length - 1];
	}

	/** Each test is a fresh process to the app: drop the caches that the last test's Application left in statics. */
	@Before
	public void freshProcess() throws Exception {
		// Reflection reaches JobIntentService's private static map of per-component enqueuers.
		// Clearing it stops an enqueuer made under an earlier test's Application from being
		// reused.
		Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		((Map<?, ?>) enqueuers.get(null)).clear();
		// Sets up vibrator state again against this test's Application.
		GCMIntentService.initVibrator(app);
	}

	@Test
	public void pushPostsNotificationThatOpensTheNamedApp() throws Exception {
		assertEquals(Activity.RESULT_OK, PushExample.push(extras("title", "Hi", "message", "Hello", "projectname", "Quiz",
				"packagename", "quiz", "parameter", "level=2")));
		// The pending job id must be the one the service enqueues with, or getPendingJob returns
		// null and this line throws.
		assertEquals(new ComponentName(app, GCMIntentService.class),
				app.getSystemService(JobScheduler.class).getPendingJob(1252).getService());

		Notification n = last().getNotification();
		assertEquals("Quiz", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Hi", n.tickerText);
		assertNotNull(manager.getNotificationChannel(n.getChannelId()));
		assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		// The package is "com.bralador.modelexecutor80." followed by the pushed packagename, and
		// the activity class sits inside it.
		assertEquals(new ComponentName("com.bralador.modelexecutor80.quiz",
				"com.bralador.modelexecutor80.quiz.PermissionStartActivity"), open.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				open.getFlags());
		assertTrue(open.getBooleanExtra("BKOPENEXECUTOR", false));
		assertEquals("Quiz", open.getStringExtra("BKPROJECTNAME"));
		assertEquals("level=2", open.getStringExtra("BKMODELVARIABLE"));
	}

	@Test
	public void twoPushesStack() {
		// Ids and numbers continue from the pending count instead of starting at one. With 5
		// pending, the two posts get 6 and 7.
		int before = NotificationHelper.getPendingNotificationsCount();
		PushExample.push(extras("projectname", "one"));
		PushExample.push(extras("projectname", "two"));
		StatusBarNotification[] posted = manager.getActiveNotifications();
		// Distinct ids keep both notifications active instead of the second replacing the first.
		assertEquals(2, posted.length);
		for (int i = 0; i < 2; i++) {
			assertEquals(before + i + 1, posted[i].getId());
			assertEquals(before + i + 1, posted[i].getNotification().number);
			assertEquals(i == 0 ? "one" : "two", shadowOf(posted[i].getNotification().contentIntent)
					.getSavedIntent().getStringExtra("BKPROJECTNAME"));
		}
	}

	@Test
	public void pushWithNoExtrasPostsEmptyFields() {
		// Every field is missing here. The asserts below show each comes out as an empty string,
		// not null.
		PushExample.push(new Bundle());
		Notification n = last().getNotification();
		assertEquals("", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("", n.extras.getString(Notification.EXTRA_TEXT));
		// tickerText is a CharSequence, so it is compared as a String.
		assertEquals("", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("", open.getStringExtra("BKPROJECTNAME"));
		assertEquals("", open.getStringExtra("BKMODELVARIABLE"));
	}
}
