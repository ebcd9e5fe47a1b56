/*
 * Handles the alarm broadcast scheduled by LocalNotificationInterface and posts a notification
 * unless the module is in the foreground. The notification shows the scheduled message under the
 * app's label. Tapping it restarts the app's launch activity in a new task, passing the deep-link
 * pairs under bundle_id. Any exception is logged, and the broadcast is then dropped.
 */
package hardlight.hlnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import hardlight.hlcore.HLOutput;

public class LocalNotificationReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			
			ApplicationInfo appInfo = context.getApplicationInfo();
			final int appNameId = appInfo.labelRes;
			final Bundle myBundle = intent.getExtras();
			final String message = myBundle.getString("message_id");

			// The foreground check comes before anything is posted, so a notification that falls
			// due while the module is in the foreground is dropped, not delayed.
			if(HLNotifications.IsModuleInForeground()) {
				
				HLOutput.Log("hlnotifications", "Local Notification Received, but app is foregrounded so ignoring - " + myBundle.toString());
				return;
			}
			HLOutput.Log("hlnotifications", "Local Notification Received - " + myBundle.toString());
			
			final Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
			// CLEAR_TASK together with NEW_TASK starts the launch activity in a fresh task and
			// discards any existing one.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
			mainIntent.putExtra("bundle_id", myBundle.getSerializable("bundle_id"));
			// Request code 0 with FLAG_CANCEL_CURRENT means each new notification's tap intent
			// replaces the previous one.
			final PendingIntent contentIntent = HLNotifications.getActivityPendingIntent(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			final String channelId = context.getString(R.string.default_notification_channel_id);
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

			builder.setContentText(message);
			builder.setContentTitle(context.getString(appNameId));
			builder.setColor(ContextCompat.getColor(context, R.color.notification_color));
			builder.setSmallIcon(R.drawable.notification_icon);
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);

			final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 means a newer notification replaces any earlier one still on screen.
			nm.notify(1, builder.build());
		}
		catch(Exception exception) {

			HLOutput.Log("hlnotifications", "Local Notification Received Exception: " + exception.toString());
		}
	}

}
