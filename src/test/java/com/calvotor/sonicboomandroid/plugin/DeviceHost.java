package com.calvotor.sonicboomandroid.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part around notifications, for calls files (static calls) and tests: what
 * the notification shade shows, the Home key, and Google Play services delivering a push.
 */
public final class DeviceHost
{
	/** The posted notifications, "title: text" each. */
	public static List<String> Notifications()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> shown = new ArrayList<>();
		for (Notification notification : shadowOf(manager).getAllNotifications())
			shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		return shown;
	}

	/** The player leaves the game: the activity pauses and stops. */
	public static void PressHome()
	{
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(ActivityGame.GetActivity());
		instrumentation.callActivityOnStop(ActivityGame.GetActivity());
	}

	/**
	 * Broadcasts a GCM message with the extras "key=value&key=value..." as Play services does, then
	 * runs the service that the app's receiver started.
	 */
	public static void DeliverPush(String extras)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (String pair : extras.split("&"))
			push.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}
}
