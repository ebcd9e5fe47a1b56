/*
 * Turns a received local-notification broadcast into a shown notification. The message comes from
 * the boom_message extra and the title from the app label. Icons and a bundled sound are attached
 * when those resources load, and tapping the notification opens ActivityGame. Any exception on
 * this path is caught and logged, so a failed notification does not escape onReceive.
 */
package com.calvotor.sonicboomandroid.plugin.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.R;

import hardlight.hlcore.HLOutput;

public class LocalNotificationReciever extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		try
		{
			// Resource id of the app label, used as the title below. If the label is not a
			// resource this is 0, and getString then throws into the outer catch.
			int id = context.getApplicationInfo ().labelRes;

			// getExtras returns null when the intent carries no extras. The next line would then
			// throw, and the outer catch logs it.
			Bundle extras = intent.getExtras ();

			String message = extras.getString ("boom_message");

			HLOutput.Log ("HL_NOTIFICATIONS", "Local Notification Received - " + extras.toString ());

			Intent groupIntent = new Intent (context, ActivityGame.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
			// notification. It is immutable, as Android 12 asks, and the notification goes on the
			// default channel, which Android 8 asks for.
			PendingIntent groupPendingIntent = PendingIntent.getActivity (context, 0, groupIntent, NotificationUtil.createIntentFlags (PendingIntent.FLAG_UPDATE_CURRENT));

			NotificationCompat.Builder builder = new NotificationCompat.Builder (context, NotificationUtil.createDefaultNotificationChannel (context));

			builder.setContentText (message);
			builder.setContentTitle (context.getString (id));
			
			try
			{
				builder.setSmallIcon (R.drawable.notification_icon);
				// If either resource fails, the failure is logged and building continues without
				// the remaining icon setup.
				builder.setLargeIcon (BitmapFactory.decodeResource (context.getResources (),R.drawable.notification_icon_large));
			}
			catch (Exception e)
			{
				HLOutput.LogError ("HL_NOTIFICATIONS", "Failed to fetch resources for notification");
			}
			
			try
			{
				builder.setSound (Uri.parse ("android.resource://" + context.getPackageName () + "/" + R.raw.ring_collect_notification));
			}
			catch (Exception e)
			{
				HLOutput.LogError ("HL_NOTIFICATIONS", "Failed to fetch sound resource for notification");
				// Grab the default Android notification sound.
				builder.setDefaults (Notification.DEFAULT_SOUND);
			}
			
			builder.setContentIntent (groupPendingIntent);
			builder.setAutoCancel (true);

			NotificationManager nm = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

			// Because the id is fixed at 1, a new notification replaces one still shown instead of
			// stacking beside it.
			nm.notify (1, builder.build ());

		}
		catch (Exception e)
		{
			HLOutput.Log ("HL_NOTIFICATIONS", "Local Notification Received - but data lost? Exception " + e.toString ());
		}
	}
}
