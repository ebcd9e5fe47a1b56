/*
 * Schedules and cancels local notifications through AlarmManager and keeps a record of them in
 * SharedPreferences. Initialise must run first: it sets the context and the storage, loads saved
 * alarms into m_activeAlarms as id-to-type entries, and creates the notification channel. Each
 * alarm is a broadcast PendingIntent to LocalNotificationReceiver whose request code is the CRC32
 * of its id, and the cancel methods use that code to find it again. Pairs added with
 * ScheduleNotificationParams go with the next scheduled notification. ParseBundle reads such pairs
 * back from a bundle so they can be read by index.
 */
package hardlight.hlnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public final class LocalNotificationInterface {

	
	private static Context m_appContext;
	
	/**
	 * Maps each id to its CRC32 value. It is never cleared, so it grows by one entry per distinct
	 * id.
	 */
	private static Map<String, Integer> m_cachedCRCs;
	
	/**
	 * Maps alarm id to notification type and is written back to m_timerStorage after each change.
	 */
	private static Map<String, String> m_activeAlarms;

	/**
	 * Holds pending deep-link pairs for the next ScheduleNotification call, which copies them and
	 * then empties this map.
	 */
	private static Map<String, String> m_notificationParams;
	
	private static SharedPreferences m_timerStorage;
	
	/**
	 * Holds the pairs from the last bundle passed to ParseBundle; it is null until then.
	 */
	private static ArrayList<CoreUtilities.StringPair> m_deepLinkingData;
	

	public static void Initialise(Context context, SharedPreferences timerData, Boolean showBadge)
	{
		HLOutput.Log("hlnotifications", "Local notifications initialised");
		
		m_appContext = context;
		m_timerStorage = timerData;
		
		m_cachedCRCs = new HashMap<String, Integer>();
		m_activeAlarms = new HashMap<String, String>();
		m_notificationParams = new HashMap<String, String>();
		
		ReadActiveAlarms();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) m_appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			String channelId = m_appContext.getString(R.string.default_notification_channel_id);

			// The channel is created only when it is missing, so on later runs its settings,
			// including showBadge, stay as first created.
			if (notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(true);
				channel.setLightColor(ContextCompat.getColor(m_appContext, R.color.notification_color));
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[]{500, 500, 100, 500});
				channel.setSound(Uri.parse("android.resource://" + m_appContext.getPackageName() + "/" + R.raw.notification_sound), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
				channel.setShowBadge(showBadge);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	private static void ReadActiveAlarms()
	{
		Map<String, ?> allTimers = m_timerStorage.getAll();

		SharedPreferences.Editor editor = m_timerStorage.edit();		
		for (Map.Entry<String, ?> entry : allTimers.entrySet()) {
			// Each stored key and value becomes an id-to-type entry, with the value read back as
			// text.
			m_activeAlarms.put(entry.getKey(), entry.getValue().toString());
		}
		editor.commit();
	}

	private static void WriteActiveAlarms()
	{
		SharedPreferences.Editor editor = m_timerStorage.edit();
		// The storage is cleared and rewritten, so after the commit it holds just the entries of
		// m_activeAlarms.
		editor.clear();
		
		if (!m_activeAlarms.isEmpty()) {
			for (Map.Entry<String, String> entry : m_activeAlarms.entrySet()) {
				editor.putString(entry.getKey(), entry.getValue());
			}
		}	
		editor.commit();
	}

	private static int StringToCRC(String id)
	{
		if (m_cachedCRCs.containsKey(id)) {
			return m_cachedCRCs.get(id).intValue();
		}
		byte bytes[] = id.getBytes();
		Checksum checksum = new CRC32();
		checksum.update(bytes, 0, bytes.length);
		// The unsigned 32-bit CRC is cast to int, so values from 2^31 up become negative; for
		// example, 0xFFFFFFFF becomes -1. The result is used as the PendingIntent request code.
		int ret = (int)checksum.getValue();
		
		m_cachedCRCs.put(id, ret);
		
		return ret;
	}

	public static void ScheduleNotificationParams(String key, String value) {

		HLOutput.Log("hlnotifications", "Added Parameter " + key + " / " + value);
		m_notificationParams.put(key, value);
	}

	public static void ScheduleNotification(String message, long timeLong, String type, String id) {

		HLOutput.Log("hlnotifications", "timeLong = " + timeLong + " cal = " + Calendar.getInstance().getTimeInMillis());
		HLOutput.Log("hlnotifications", "Registering notification, message = " + message + " type = " + type + " id = " + id);

		ArrayList<CoreUtilities.StringPair> deepLinkingData = new ArrayList<CoreUtilities.StringPair>();
		for (Map.Entry<String, String> param : m_notificationParams.entrySet()) {
			deepLinkingData.add(new CoreUtilities.StringPair(param.getKey(), param.getValue()));
		}

		// Parameters apply to this notification only; after this, the next call starts with an
		// empty set.
		if(!m_notificationParams.isEmpty()) {
			m_notificationParams.clear();
		}

		int crcVal = 0;
		// A null or empty id is replaced by the trigger time written as decimal text. For example,
		// timeLong 90000 gives the id "90000", and that string is what is stored and hashed.
		if(id == null || id.isEmpty() || id.equals("")) {
			id = String.format("%d", timeLong);
			crcVal = StringToCRC(id);
		} else {
			crcVal = StringToCRC(id);
		}

		final Intent notificationIntent = new Intent(m_appContext, LocalNotificationReceiver.class);
		notificationIntent.putExtra("message_id", message);
		notificationIntent.putExtra("bundle_id", deepLinkingData);
		
		// Using FLAG_UPDATE_CURRENT with the same request code replaces the extras of an earlier
		// alarm that has the same id, and set then replaces that alarm's time.
		PendingIntent broadcast = HLNotifications.getBroadcastPendingIntent(m_appContext, crcVal, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds, so timeLong is an absolute time, not a delay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeLong, broadcast);
		
		// Recorded and saved after scheduling, so a later run can cancel the alarm by id or type.
		m_activeAlarms.put(id, type);
		WriteActiveAlarms();
	}

	private static boolean CancelNotificationByID(String notificationID) {

		HLOutput.Log("hlnotifications", "CancelNotificationByID " + notificationID);

		int crcVal = StringToCRC(notificationID);
		
		Intent notificationIntent = new Intent(m_appContext, LocalNotificationReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching uses the
		// request code and the target component, not the extras.
		PendingIntent toBeCancelled = HLNotifications.getBroadcastPendingIntent(m_appContext, crcVal, notificationIntent, PendingIntent.FLAG_NO_CREATE);

		if(toBeCancelled != null) {
			HLOutput.Log("hlnotifications", "Cancelling notification success " + notificationID);
			
			AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(toBeCancelled);
			return true;

		} else {
			return false;
		}
	}

	public static boolean CancelNotification(String type, String id) {
		
		HLOutput.Log("hlnotifications", "CancelNotification " + type + " / " + id);
		
		// Returns false at once when no alarm has this type, without touching storage.
		if (!m_activeAlarms.containsValue(type)) {
			return false;
		}
		
				
		boolean complete = true;
			
		Iterator<Map.Entry<String, String>> iter = m_activeAlarms.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();

			if(entry.getValue().equals(type)) {

				// Only an entry whose id and type both match is cancelled. If the type matches but
				// no id does, nothing is cancelled and the result stays true.
				if(entry.getKey().equals(id)) {

					complete &= CancelNotificationByID(id);
					
					iter.remove();
				}
			}
		}
		WriteActiveAlarms();
			
		return complete;
	}

	public static boolean CancelNotificationByType(String type) {
		
		HLOutput.Log("hlnotifications", "CancelNotificationByType " + type);

		if (!m_activeAlarms.containsValue(type)) {
			return false;
		}

		boolean complete = true;
		Iterator<Map.Entry<String, String>> iter = m_activeAlarms.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if(entry.getValue().equals(type)) {

				// Each matching entry is cancelled and then removed through the iterator, the only
				// way to remove entries while iterating.
				complete &= CancelNotificationByID(entry.getKey());

				iter.remove();
			}
		}

		WriteActiveAlarms();
					
		return complete;
	}
	
	public static boolean CancelAllNotifications() {
		
		HLOutput.Log("hlnotifications", "CancelAllNotifications");

		if (m_activeAlarms.isEmpty()) {
			return false;
		}

		boolean complete = true;
		for (Map.Entry<String, String> entry : m_activeAlarms.entrySet()) {
			// One missing PendingIntent makes the result false, but every entry is still removed
			// from the record afterwards.
			complete &= CancelNotificationByID(entry.getKey());
		}
				
		m_activeAlarms.clear();
		
		WriteActiveAlarms();
									
		return complete;
	}

	public static void ParseBundle(Bundle bundle)
	{
		if(bundle != null) {
			// Replaced only when the bundle is non-null. A bundle without bundle_id sets the field
			// to null.
			m_deepLinkingData = (ArrayList<CoreUtilities.StringPair>)bundle.getSerializable("bundle_id");
		}
	}

	public static int GetNotificationsSize() {
		if(m_deepLinkingData == null)
			return 0;

		return m_deepLinkingData.size();
	}	

	/**
	 * Callers must keep i below GetNotificationsSize(), and ParseBundle must have stored pairs
	 * first.
	 */
	public static String GetNotificationsKey(int i) {
		return m_deepLinkingData.get(i).getKey();
	}

	public static String GetNotificationsValue(int i) {
		return m_deepLinkingData.get(i).getValue();
	}

	public static boolean AreNotificationsEnabled() {

		// Before API 24 the method reports true. Otherwise it reports false when Initialise has
		// not yet set the context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if(m_appContext == null) {
				return false;
			}
			NotificationManager notificationManager = (NotificationManager)m_appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			return notificationManager.areNotificationsEnabled();
		} else {
			return true;
		}
	}
}
