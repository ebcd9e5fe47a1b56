/*
 * Robolectric tests for the local-notification plugin. Scheduling sets an AlarmManager alarm whose
 * PendingIntent carries the message in the "boom_message" extra. Firing that alarm and idling the
 * main looper posts a notification, and cancels remove alarms by id, by type or all at once. The
 * helpers read the shadow alarm manager, so each assertion sees only the alarms still set. Tests
 * that schedule first build ActivityGame with setup().
 */
package com.calvotor.sonicboomandroid.plugin.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HLNotificationInterfaceTest
{
	private final Context m_context = RuntimeEnvironment.getApplication();

	/**
	 * Wraps the application's AlarmManager in Robolectric's shadow, which records alarms instead
	 * of handing them to the system.
	 */
	private ShadowAlarmManager Alarms()
	{
		return shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The messages of the alarms still set. */
	private TreeSet<String> Messages()
	{
		// A TreeSet makes the comparison ignore scheduling order, and it counts two alarms with
		// the same text only once.
		TreeSet<String> messages = new TreeSet<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : Alarms().getScheduledAlarms())
			messages.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("boom_message"));
		return messages;
	}

	@Test
	public void aScheduledNotificationFiresAndPostsTheMessageUnderTheAppsLabel()
	{
		Robolectric.buildActivity(ActivityGame.class).setup();

		// Arguments are message, delay in ms, type and id, and the assertion below expects the
		// trigger time to equal the 60000 passed in.
		HLNotificationInterface.ScheduleNotification("Lives full", 60000, "lives", "l1");
		ShadowAlarmManager.ScheduledAlarm alarm = Alarms().getScheduledAlarms().get(0);
		assertEquals(60000, alarm.getTriggerAtMs());
		// Firing sends the PendingIntent, but the broadcast's work runs on the main looper, so
		// idle() must run before a notification exists.
		Alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		// The posted text is expected to carry the app label as a prefix, "Game: " here.
		assertEquals(List.of("Game: Lives full"), DeviceHost.Notifications());
		NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("game_notifications", notification.getChannelId());
		// A tap must open ActivityGame, which is checked through the component of the content
		// intent.
		assertEquals(ActivityGame.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theOlderReceiverPostsItsMessageOnTheDefaultChannel()
	{
		// Calls the receiver directly with a bare intent, with no alarm and no activity built, so
		// the channel id checked below comes from this path alone.
		new LocalNotificationReciever().onReceive(m_context, new Intent().putExtra("boom_message", "Lives full"));

		assertEquals(List.of("Game: Lives full"), DeviceHost.Notifications());
		NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("game_notifications", shadowOf(manager).getAllNotifications().get(0).getChannelId());
	}

	@Test
	public void cancelsByIdByTypeAndAllStopTheAlarmsAndForgetThem()
	{
		Robolectric.buildActivity(ActivityGame.class).setup();
		HLNotificationInterface.ScheduleNotification("a", 1000, "t1", "x");
		HLNotificationInterface.ScheduleNotification("b", 2000, "t1", "y");
		HLNotificationInterface.ScheduleNotification("c", 3000, "t2", "z");
		HLNotificationInterface.ScheduleNotification("d", 4000, "t3", "");

		// A matching id under the wrong type ("t2", "x") removes nothing, and only the pair ("t1",
		// "x") matches, so "a" alone goes.
		HLNotificationInterface.CancelNotification("t2", "x");
		HLNotificationInterface.CancelNotification("t1", "x");
		assertEquals(new TreeSet<>(List.of("b", "c", "d")), Messages());
		// Removes every alarm of type t2, which is only "c" at this point.
		HLNotificationInterface.CancelNotificationByType("t2");
		assertEquals(new TreeSet<>(List.of("b", "d")), Messages());
		// An alarm scheduled without an id is known by its time.
		HLNotificationInterface.CancelNotification("t3", "4000");
		assertEquals(new TreeSet<>(List.of("b")), Messages());
		// Cancelling all must also empty the "<package>.notifications" preferences, so nothing
		// scheduled is remembered afterwards.
		HLNotificationInterface.CancelAllNotifications();
		assertEquals(new TreeSet<>(), Messages());
		assertEquals(0, m_context.getSharedPreferences(m_context.getPackageName() + ".notifications", Context.MODE_PRIVATE).getAll().size());
	}

	@Test
	public void theDeepLinkPairsOfATappedNotificationReachTheGame() throws Exception
	{
		Robolectric.buildActivity(ActivityGame.class).setup();
		// The params are set before ScheduleNotification, the order this test relies on for the
		// pair to reach the game after the tap.
		HLNotificationInterface.ScheduleNotificationParams("screen", "shop");
		HLNotificationInterface.ScheduleNotification("Sale on", 60000, "sale", "s1");
		Alarms().fireAlarm(Alarms().getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the tap, the pairs are read back by index: one pair, screen=shop.
		DeviceHost.TapNotification();

		assertEquals(1, HLNotificationInterface.GetNotificationsSize());
		assertEquals("screen", HLNotificationInterface.GetNotificationsKey(0));
		assertEquals("shop", HLNotificationInterface.GetNotificationsValue(0));
	}
}
