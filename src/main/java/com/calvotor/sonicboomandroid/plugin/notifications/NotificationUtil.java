/*
 * Helpers for posting notifications: one registers a notification channel on Android 8.0 (API 26)
 * and later and returns its id, and the other adds the immutability flag to PendingIntent flags.
 */
package com.calvotor.sonicboomandroid.plugin.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationUtil
{
    public static String createDefaultNotificationChannel(Context context)
    {
        return createNotificationChannel(context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME);
    }

    public static String createNotificationChannel(Context context, String channelId, String channelName)
    {
        // Channels exist only from API 26, so on older versions no channel is made and null is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return null;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists does not create a duplicate, so this can run for
        // every notification.
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    // Adds FLAG_IMMUTABLE unless the flags are explicitly mutable
    public static int createIntentFlags(int flags)
    {
        // For example, FLAG_UPDATE_CURRENT comes back as FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE,
        // while flags that already include FLAG_MUTABLE are returned unchanged.
        if ((flags & PendingIntent.FLAG_MUTABLE) != PendingIntent.FLAG_MUTABLE)
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    private static final String DEFAULT_CHANNEL_ID = "game_notifications";
    private static final String DEFAULT_CHANNEL_NAME = "Game Notifications";
}
