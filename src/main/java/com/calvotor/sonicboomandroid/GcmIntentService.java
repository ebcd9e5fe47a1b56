/*
 * Turns incoming cloud messages into status-bar notifications on a background worker thread.
 * onHandleIntent reads the message type and passes receive-action intents to handleIntent_PNote,
 * which only logs send errors and deletions and sends ordinary messages to analyzeIntent.
 * analyzeIntent picks the text and badge from the extras and calls generateNotification, which
 * posts a notification that reopens ActivityLoader with the push's launch and mid values. The
 * receiver's wake lock is released once handling returns.
 */
package com.calvotor.sonicboomandroid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * IntentService uses the name passed here to label its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * IntentService calls this on its worker thread, one intent at a time, so the bitmap decode
	 * further down stays off the main thread.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		// our custom pnote processing
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "PUSH: PNote notification received.");

			// An empty bundle skips this step but still reaches the wake-lock release.
			handleIntent_PNote(intent, messageType, extras);
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void handleIntent_PNote(Intent intent, String messageType, Bundle extras) {
		final String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			// Error and deleted types reach sendNotification, which only logs, so neither shows a
			// notification.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "Received: " + extras.toString());
				analyzeIntent(getApplicationContext(), intent);
			}
		}
	}

	/**
	 * Logs the message; no notification is posted.
	 */
	private void sendNotification(String msg) {
		HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "SendNotification(): " + msg);
	}


	// Notification stuff
	
	
	protected void analyzeIntent(Context context, Intent intent) {
		 HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "analyzeIntent");
		Bundle extras = intent.getExtras();

		String launch = extras.getString("launch");
		String mid = extras.getString("mid");

		// The key's presence alone marks a silent push, whatever its value; such a push gets a
		// time-stamped text and badge 0.
		if(extras.getString("content-available") != null)
		{
			CharSequence date = DateFormat.format("yyyy/MM/dd,  E, kk:mm:ss", Calendar.getInstance());
			String notificationMessage = "Receive Silent Noti at " + date;
			generateNotification(context, notificationMessage, 0, launch, mid);

		}
		else
		{
				String alert = extras.getString("alert");
				
				int badge = 0;
				try
				{
					// A missing badge gives null, so parseInt throws NumberFormatException, as it
					// does for text like "two"; "3" gives 3.
					badge = Integer.parseInt(extras.getString("badge"));
				}
				catch(Exception e)
				{
					HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "PNote: Error parsing 'badge'. Aborting. message = "+ e.getMessage());
					// So a push without a parseable badge posts nothing, even when it has an
					// alert.
					return;
				}

				generateNotification(context, alert, badge, launch, mid);
		}
	}

	 private static void generateNotification(Context context, String message, int badge, String launchOption, String mid) {
		    HLDebug.Log(HLDebug.TAG_NOTIFICATIONS, "generateNotification");
		    
	        Intent notificationIntent = new Intent(context, ActivityLoader.class);
	        // SINGLE_TOP delivers the tap to an ActivityLoader already on top of its task through
	        // onNewIntent rather than stacking a second copy.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // The push's launch option and message id go on to the game.
	        notificationIntent.putExtra("launch", launchOption);
	        notificationIntent.putExtra("mid", mid);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
	        // extras, so any visible notification opens with the latest push's launch and mid.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			builder.setContentText(message);
			
			
			String title = context.getString(R.string.app_name);
			builder.setContentTitle(title);

			// A failure here is logged and the build continues; if the small icon step throws, the
			// large icon is skipped too.
			try {
				builder.setSmallIcon(R.drawable.notification_icon);

				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_large);
				builder.setLargeIcon(bm);
			}
			catch(Exception e)
			{
				HLDebug.LogError(HLDebug.TAG_NOTIFICATIONS, "Failed to fetch resources for push notification");
			}

			// Custom notification sound
			try {
				Uri alarmSound = Uri.parse("android.resource://" +context.getPackageName()+"/" + R.raw.ring_collect_notification);
				builder.setSound(alarmSound);
			}
			catch(Exception e)
			{
				HLDebug.LogError(HLDebug.TAG_NOTIFICATIONS, "Failed to fetch soound resource for notification");
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);

			
			NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = builder.build(); 
			notification.setLatestEventInfo(context, title, message, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Fixed id 0 makes each push replace the previous notification instead of adding
			// another.
			notManager.notify(0, notification);
	    }
}
