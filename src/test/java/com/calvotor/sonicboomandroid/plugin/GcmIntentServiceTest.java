/*
 * Sends GCM pushes through DeviceHost and inspects what the notification shade shows afterwards.
 * The tests cover a normal alert, the pushes that are dropped, and a silent push.
 */
package com.calvotor.sonicboomandroid.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest
{
	@Before
	public void setUp()
	{
		// A created ActivityGame is needed first, because the plugin's statics return the activity
		// and its context.
		Robolectric.buildActivity(ActivityGame.class).setup();
	}

	@Test
	public void aReceivedPushPostsItsAlertOpeningTheGame()
	{
		DeviceHost.DeliverPush("alert=Your friend beat your score&badge=2");

		assertEquals(List.of("Game: Your friend beat your score"), DeviceHost.Notifications());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(ActivityGame.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The tap intent must be immutable and must reopen ActivityGame.
		assertTrue(notification.contentIntent.isImmutable());
		assertEquals("game_notifications", notification.getChannelId());
		// The wake lock taken by the receiver must be released once the service has finished.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushesWithoutANumericBadgeOrNotOfferingAMessageAreDropped()
	{
		DeviceHost.DeliverPush("alert=No badge");
		DeviceHost.DeliverPush("alert=Bad badge&badge=many");
		// Each push is dropped for a different reason: no badge, a badge that is not a number, and
		// a message type other than a message.
		DeviceHost.DeliverPush("message_type=deleted_messages&alert=Deleted&badge=1");

		assertEquals(List.of(), DeviceHost.Notifications());
	}

	@Test
	public void aSilentPushPostsTheSilentText()
	{
		DeviceHost.DeliverPush("content-available=1&alert=Hidden&badge=1");

		// The alert text "Hidden" is not shown; the silent text replaces it.
		assertTrue(DeviceHost.Notifications().get(0).startsWith("Game: Receive Silent Noti at "));
	}
}
