/*
 * Receives alarm broadcasts that carry a message text and a serialized list of key-value pairs,
 * and turns each one into a status-bar notification titled with the app label. Tapping the
 * notification opens ActivityGame with the same pair list attached under NOTIF_BUNDLE_ID, so the
 * game can read it back. Any exception while building or posting the notification is caught and
 * logged, and nothing is shown.
 */
package com.calvotor.sonicboomandroid.plugin.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.R;

import hardlight.hlcore.HLOutput;

/**
 * Trigger-based local notification plugin for Android
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Pull notification data from Bundle
		try
		{
			// labelRes is the resource id of the app label from the manifest, and it becomes the
			// notification title.
			int appNameId = context.getApplicationInfo().labelRes;
			Bundle bundle = intent.getExtras();
			// If the intent has no extras, bundle is null and this line throws; the outer catch
			// logs the error and no notification appears.
			String messageName = bundle.getString(HLNotificationInterface.MESSAGE_ID);
			HLOutput.Log("HL_NOTIFICATIONS","Local Notification Received - " + bundle.toString());
			
				// Issue a default notification to the device
				int intentFlags = NotificationUtil.createIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
				
				// Set up the intent (so we can jump to the game)
				Intent intentForMyGame = new Intent(context, ActivityGame.class);
				intentForMyGame.setPackage(ActivityGame.GetActivity().getPackageName());
				// The pair list is passed on unchanged, so the launched activity gets the data
				// stored when the alarm was scheduled.
				intentForMyGame.putExtra(HLNotificationInterface.NOTIF_BUNDLE_ID, bundle.getSerializable(HLNotificationInterface.NOTIF_BUNDLE_ID));
				// Every notification uses request code 0, so with FLAG_UPDATE_CURRENT a newer
				// notification replaces the extras of the earlier pending intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentForMyGame, intentFlags);
			
			// Below Android 8.0 this is null, and the compat builder accepts a null channel there.
			String channelId = NotificationUtil.createDefaultNotificationChannel(context);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            builder.setContentText(messageName);
            builder.setContentTitle(context.getString(appNameId));

            // Small icon (shown in status bar) and large icon
            try
            {
                builder.setSmallIcon(R.drawable.notification_icon);
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_icon_large);
                builder.setLargeIcon(icon);
            }
            catch (Exception e)
            {
                HLOutput.LogError("HL_NOTIFICATIONS","Failed to fetch resources for notification");
            }

			// Sound
			try
			{
				String sfxPath = "android.resource://" + context.getPackageName()
						+ "/" + R.raw.ring_collect_notification;
				builder.setSound(Uri.parse(sfxPath));
			}
			catch(Exception e)
			{
				HLOutput.LogError("HL_NOTIFICATIONS","Failed to fetch sound resource for notification");
				// If the custom sound cannot be set, the system default sound is used.
				builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
			}

            builder.setContentIntent(pendingIntent);
            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);
            
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Constant notification ID
        	final int NOTIFICATION_ID = 1;
            // Because the ID is fixed, a new notification replaces any earlier one still on screen
            // rather than stacking with it.
            manager.notify(NOTIFICATION_ID, builder.build()); 
		}
		catch (Exception e)
		{
			HLOutput.Log("HL_NOTIFICATIONS","Local Notification Received - but data lost? " +
					"Exception " + e.toString());
		}
	}
}
