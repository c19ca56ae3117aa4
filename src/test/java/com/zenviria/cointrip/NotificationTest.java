/*
 * Checks how Bridge schedules and cancels the game's two local notifications through the alarm and
 * notification managers. Each type gets an alarm with a delay in milliseconds from now; firing it
 * starts AlarmActivity, which posts the notification under NOTIFICATION_ID plus the type and
 * finishes. The fire helper feeds the started intent into a newly built AlarmActivity.
 */
package com.zenviria.cointrip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class NotificationTest extends LaunchedGame {

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// fires the alarm and runs the activity that it starts
	Activity fire(ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
	}

	@Test
	public void bothAlarmsStandAndEachPostsItsNotification() {
		// Taken before scheduling; the 500 ms tolerance below absorbs the time the call takes.
		long now = System.currentTimeMillis();
		Bridge.scheduleNotification(1000, 5000);
		List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		// Type 1 is listed first and type 2 second, so index type - 1 picks each.
		assertEquals(2, scheduled.size());
		String[] texts = {"Coins fully regenerated! Use them now!", "You can collect extra Cash and Coin now."};
		long[] delays = {1000, 5000};
		for (int type = 1; type <= 2; type++) {
			ScheduledAlarm alarm = scheduled.get(type - 1);
			assertEquals(now + delays[type - 1], alarm.triggerAtTime, 500);
			assertTrue(fire(alarm).isFinishing());
			// Type 2, for example, is posted under NOTIFICATION_ID + 2.
			Notification n = notifications().getNotification(Bridge.NOTIFICATION_ID + type);
			assertEquals("Coin Trip", n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(texts[type - 1], n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(R.drawable.app_icon, n.icon);
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			// Tapping the notification opens the game's own activity.
			assertEquals(CoinTripActivity.class.getName(),
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void negativeDelaySchedulesNoAlarmOfThatType() {
		// A negative delay skips type 1, leaving one alarm whose intent carries type 2.
		Bridge.scheduleNotification(-1, 5000);
		List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(2, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("type", 0));
	}

	@Test
	public void alarmActivityWithoutTimePostsNothing() {
		// The intent has a type but no time extra, so the activity finishes without posting.
		Intent intent = new Intent(activity, AlarmActivity.class).putExtra("type", 1);
		assertTrue(Robolectric.buildActivity(AlarmActivity.class, intent).setup().get().isFinishing());
		assertEquals(0, notifications().size());
	}

	@Test
	public void cancelRemovesAlarmsAndShownNotifications() {
		Bridge.scheduleNotification(1000, 5000);
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			fire(alarm);
		assertEquals(2, notifications().size());
		// Scheduling again and then cancelling must remove both the new alarms and the two
		// notifications already shown.
		Bridge.scheduleNotification(1000, 5000);
		Bridge.cancelNotification();
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(0, notifications().size());
	}
}
