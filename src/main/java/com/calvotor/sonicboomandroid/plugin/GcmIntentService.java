/*
 * Handles push intents on the IntentService worker thread. It checks the message type, and for
 * regular messages reads the launch, mid, content-available, alert and badge extras to post one
 * system notification that reopens ActivityGame with launch and mid attached. Send-error and
 * deleted messages are only logged. onHandleIntent releases the receiver's wake lock after every
 * intent, whether or not the bundle held extras.
 */
package com.calvotor.sonicboomandroid.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.calvotor.sonicboomandroid.plugin.notifications.NotificationUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import hardlight.hlcore.HLOutput;

import java.util.Calendar;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * This creates and sends a notification to the android system.
	 */
	private static void generateNotification(Context _context, String _message, int _BadgeValue, String _launch, String _mid) {

		HLOutput.Log("HL_NOTIFICATIONS", "generateNotification");
		Intent activityIntent = new Intent(_context, ActivityGame.class);

		// SINGLE_TOP hands the tap to an ActivityGame already at the top of the stack instead of
		// starting a second copy.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The push's launch option and message id go on to the game.
		activityIntent.putExtra("launch", _launch);
		activityIntent.putExtra("mid", _mid);
		// Every push uses request code 0 and the same target activity, so all pushes map to one
		// pending intent; FLAG_UPDATE_CURRENT is the base flag given to createIntentFlags.
		PendingIntent pIntent = PendingIntent.getActivity(_context, 0, activityIntent, NotificationUtil.createIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, NotificationUtil.createDefaultNotificationChannel(_context));
		builder.setContentText(_message);
		builder.setContentTitle(_context.getString(R.string.app_name));

		try{
			// attempt to fetch our small and large icon if they exist.
			builder.setSmallIcon(R.drawable.notification_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.drawable.notification_icon_large));
		}catch (Exception exc){
			HLOutput.LogError("HL_NOTIFICATIONS", "Failed to fetch resources for push notification");
		}

		try{
			// attempt to play our custom notification noise.
			Uri soundUri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.ring_collect_notification);
			builder.setSound(soundUri);
		}catch (Exception exc){
			HLOutput.LogError("HL_NOTIFICATIONS", "Failed to fetch soound resource for notification");
			// If building the sound URI throws, the system default sound is requested so the
			// notification is not silent.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}

		
		builder.setContentIntent(pIntent);
		builder.setAutoCancel(true);

		NotificationManager manager;
		Notification myNotication;

		manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotication = builder.build();

		// FLAG_AUTO_CANCEL is also OR-ed into the built notification alongside setAutoCancel, so a
		// tap dismisses it.
		myNotication.flags |= Notification.FLAG_AUTO_CANCEL;

		// The id is fixed at 0, so each new notification replaces the one already shown rather
		// than adding another.
		manager.notify(0, myNotication);

	}

	/**
	 * handleIntent_PNote handles PNote notification messages.
	 */
	private void handleIntent_PNote(Intent _intent, String _messageType, Bundle _extras) {

		// Only C2DM RECEIVE actions are handled; any other action does nothing here.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(_intent.getAction())) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(_messageType)) {
				sendNotification("Send error: " + _extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(_messageType)) {
				sendNotification("Deleted messages on server: " + _extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(_messageType)) {
				HLOutput.Log("HL_NOTIFICATIONS", "Received: " + _extras.toString());
				// Only regular data messages reach analyzeIntent and become notifications.
				this.analyzeIntent(this.getApplicationContext(), _intent);
			}
		}
	}

	/**
	 * Log a PNote message that has arrived from the server.
	 */
	private void sendNotification(String _msg) {
		HLOutput.Log("HL_NOTIFICATIONS", "SendNotification(): " + _msg);
	}

	/**
	 * Analysis and break down the message
	 */
	protected void analyzeIntent(Context _context, Intent _intent) {

		HLOutput.Log("HL_NOTIFICATIONS", "analyzeIntent");
		Bundle extras = _intent.getExtras();
		String launch = extras.getString("launch");
		String mid = extras.getString("mid");

		String silent = extras.getString("content-available");

		// Any non-null content-available value marks a silent push. It is shown with the current
		// local date and time as its text instead of the alert, and alert and badge are not read.
		if (silent != null) {
			generateNotification(_context, "Receive Silent Noti at " + DateFormat.format("yyyy/MM/dd,  E, kk:mm:ss", Calendar.getInstance()), 0, launch, mid);
		} else {
			String alert = extras.getString("alert");
			String badge = extras.getString("badge");

			int intBadge = 0;

			// A missing or non-numeric badge aborts the whole notification: badge "3" gives 3, but
			// an absent badge makes parseInt(null) throw, and nothing is posted.
			try {
				intBadge = Integer.parseInt(badge);
			} catch (Exception e) {
				HLOutput.Log("HL_NOTIFICATIONS", "PNote: Error parsing 'badge'. Aborting. message = " + e.getMessage());
				return;
			}

			generateNotification(_context, alert, intBadge, launch, mid);
		}

	}

	@Override
	protected void onHandleIntent(Intent _intent) {
		Bundle extras = _intent.getExtras();

		// An intent with empty extras is skipped, but still reaches the wake lock release below.
		if (!extras.isEmpty()) // has effect of unparcelling Bundle
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			String messageType = gcm.getMessageType(_intent);

			HLOutput.Log("HL_NOTIFICATIONS", "PUSH: PNote notification received.");
			this.handleIntent_PNote(_intent, messageType, extras);
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(_intent);

	}
}
