/*
 * Checks scheduling, delivery, deep-link pairs and cancelling of local notifications through
 * LocalNotificationInterface. Robolectric's shadow alarm manager fires the scheduled alarms on
 * demand, and DeviceHost moves the game to the background and taps the posted notification. Each
 * test gets a fresh game and an interface initialised with that activity's private preferences.
 */
package hardlight.hlnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationInterfaceTest
{
	private ActivityGame m_activity;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		LocalNotificationInterface.Initialise(m_activity, m_activity.getPreferences(Context.MODE_PRIVATE), true);
	}

	private ShadowAlarmManager Alarms()
	{
		return shadowOf((AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE));
	}

	private void FireAlarms()
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : Alarms().getScheduledAlarms())
			Alarms().fireAlarm(alarm);
		// Draining the main looper after firing lets the work that the alarms start run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aScheduledNotificationPostsOnItsChannelWhileTheGameIsInTheBackground()
	{
		// Going home first matters: the next test shows that with the game in front the receiver
		// posts nothing.
		DeviceHost.PressHome();
		// The 5000 delay is never waited out, because FireAlarms fires each alarm at once.
		LocalNotificationInterface.ScheduleNotification("Energy back", 5000, "energy", "e1");
		FireAlarms();

		assertEquals(List.of("Game: Energy back"), DeviceHost.Notifications());
		NotificationManager manager = (NotificationManager) m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification must go on the "notifications" channel, and that channel must allow a
		// badge.
		assertEquals("notifications", notification.getChannelId());
		assertTrue(manager.getNotificationChannel("notifications").canShowBadge());
	}

	@Test
	public void theReceiverPostsNothingWhileTheGameIsInTheForeground()
	{
		LocalNotificationInterface.ScheduleNotification("Energy back", 5000, "energy", "e1");
		FireAlarms();

		assertEquals(List.of(), DeviceHost.Notifications());
	}

	@Test
	public void theDeepLinkPairsOfATappedNotificationReachTheGame() throws Exception
	{
		DeviceHost.PressHome();
		// The key and value are given before ScheduleNotification, and after the tap exactly this
		// one pair must be readable at index 0.
		LocalNotificationInterface.ScheduleNotificationParams("offer", "starter");
		LocalNotificationInterface.ScheduleNotification("Sale on", 5000, "sale", "s1");
		FireAlarms();
		DeviceHost.TapNotification();

		assertEquals(1, LocalNotificationInterface.GetNotificationsSize());
		assertEquals("offer", LocalNotificationInterface.GetNotificationsKey(0));
		assertEquals("starter", LocalNotificationInterface.GetNotificationsValue(0));
	}

	@Test
	public void cancelsStopTheAlarmsAndSayWhetherTheyDidAnything()
	{
		LocalNotificationInterface.ScheduleNotification("a", 1000, "t1", "x");
		LocalNotificationInterface.ScheduleNotification("b", 2000, "t1", "y");
		LocalNotificationInterface.ScheduleNotification("c", 3000, "t2", "z");

		// Trace: three alarms; (t3,x) matches none and returns false; (t1,x) leaves 2; type t2
		// leaves 1 and a repeat returns false; cancelling all leaves 0 and a repeat returns false.
		assertFalse(LocalNotificationInterface.CancelNotification("t3", "x"));
		assertTrue(LocalNotificationInterface.CancelNotification("t1", "x"));
		assertEquals(2, Alarms().getScheduledAlarms().size());
		assertTrue(LocalNotificationInterface.CancelNotificationByType("t2"));
		assertFalse(LocalNotificationInterface.CancelNotificationByType("t2"));
		assertEquals(1, Alarms().getScheduledAlarms().size());
		assertTrue(LocalNotificationInterface.CancelAllNotifications());
		assertFalse(LocalNotificationInterface.CancelAllNotifications());
		assertEquals(0, Alarms().getScheduledAlarms().size());
	}
}
