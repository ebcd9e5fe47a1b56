package com.calvotor.sonicboomandroid.plugin.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import hardlight.hlcore.CoreUtilities.StringPair;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Hardlight Notifications interface
 *
 */
public final class HLNotificationInterface
{
	// Constants
	protected static final String MESSAGE_ID = "boom_message";
	/**
	 * Bundle key that ParseBundle reads the deep-linking list of StringPair entries from.
	 */
	protected static final String NOTIF_BUNDLE_ID = "boom_notification";

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	
	// Variables
	// Cached CRC32 checksums for trigger string IDs
	private static Map<String, Integer> m_cachedCRCs;
	// Set by last received message
	protected static ArrayList<StringPair> m_deepLinkingData;
	
	// Persistent Storage (active notification timers)
	private static SharedPreferences m_timerStorage;
	// Active notification timers (populated from Persistent Storage)
	private static Map<String, String> m_activeAlarms;
	// Notification parameters (cleared when a notification is scheduled)
	protected static Map<String, String> m_notificationParams;
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
		
	/**
	 * Configure plugin
	 * @param context Local Application Context
	 */
	public static void Initialize(Context context) 
	{	
		HLOutput.Log("HL_NOTIFICATIONS","Notifications initialised");
		// Initialize must run before any other method here, since every map and the storage stay
		// null until this point.
		m_cachedCRCs = new HashMap<String, Integer>();
		m_activeAlarms = new HashMap<String, String>();
		m_notificationParams = new HashMap<String, String>();
		// Preferences file is named "<package>.notifications", so each alarm survives a process
		// restart.
		m_timerStorage = context.getSharedPreferences(ActivityGame.GetAppContext().getPackageName() + ".notifications",
				Context.MODE_PRIVATE);
		// Read any previously saved notification alarms
		ReadActiveAlarms();
	}
	
	/**
	 * Reads the contents of any previously saved notification timers
	 */
	private static void ReadActiveAlarms()
	{
		// Read saved timers (if any)
		Map<String, ?> tempStorage = m_timerStorage.getAll();
		SharedPreferences.Editor timerDataEditor = m_timerStorage.edit();
		for(Map.Entry<String, ?> entry : tempStorage.entrySet()) 
		{
			// Values are turned into strings, so whatever type was stored comes back as the
			// trigger type text.
			m_activeAlarms.put(entry.getKey(), entry.getValue().toString());
		}
		timerDataEditor.commit();
	}
	
	/**
	 * Writes active alarms to the preferences storage
	 */
	private static void WriteActiveAlarms()
	{
		SharedPreferences.Editor timerDataEditor = m_timerStorage.edit();
		// Clearing first makes storage mirror m_activeAlarms exactly, so cancelled alarms drop out
		// of the file too.
		timerDataEditor.clear();
		if (!m_activeAlarms.isEmpty())
		{
			for (Map.Entry<String, String> aa : m_activeAlarms.entrySet()) 
			{
				timerDataEditor.putString(aa.getKey(), 
					aa.getValue());
			}
		}		
		timerDataEditor.commit();
	}
	
	/**
	 * Convert a string into a CRC32 checksum
	 */
	private static int StringToCRC(String val)
	{
		if (m_cachedCRCs.containsValue(val))
		{
			return m_cachedCRCs.get(val);
		}
		
        // getBytes() uses the platform default charset, so non-ASCII IDs hash by that encoding.
        byte bytes[] = val.getBytes();
        Checksum checksum = new CRC32();
        checksum.update(bytes,0,bytes.length);
        // CRC32 yields an unsigned 32-bit value in a long, and the cast keeps only the low 32
        // bits. For example 0xFFFFFFFF becomes -1, which is still a valid request code.
        int thisCRC = (int) checksum.getValue();
        m_cachedCRCs.put(val, thisCRC);
    	return thisCRC;
	}
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	
	/**
	 * Sets a notification parameter
	 * @param key Key name in the key-value pair
	 * @param value Value in the key-value pair
	 */
	public static void ScheduleNotificationParams(String key, String value)
	{
		HLOutput.Log("HL_NOTIFICATIONS","Added Parameter " + key + " / " + value);
		m_notificationParams.put(key, value);
	}
	
	/**
	 * Schedules a notification to be displayed to the user at a set time in the future.
	 * @param name Message to display
	 * @param timeOffset Trigger time in milliseconds since epoch
	 * @param triggerType Trigger type tag
	 * @param triggerID Trigger ID tag
	 */
	public static void ScheduleNotification(String name, long timeOffset,
			String triggerType, String triggerID)
	{
		HLOutput.Log("HL_NOTIFICATIONS","Registering notification, message = " + name +
					" type = " + triggerType +
					" id = " + triggerID);
		Context appContext = ActivityGame.GetAppContext();
		
		// Deeplinking data
		ArrayList<StringPair> deepLinkingData = new ArrayList<StringPair>();
		for (Map.Entry<String, String> param : m_notificationParams.entrySet())
		{
			deepLinkingData.add(new StringPair(param.getKey(), param.getValue()));
		}
		if (!m_notificationParams.isEmpty()) m_notificationParams.clear();
		
		// Use the trigger ID to create the CRC (or the trigger timestamp)
		if (triggerID == null || triggerID.isEmpty())
		{
			// An empty ID falls back to the trigger time, e.g. 5000 becomes "5000". That text is
			// the key a later cancel must pass.
			triggerID = String.format("%d", timeOffset);
		}
		// The CRC is the PendingIntent request code. The same triggerID gives the same
		// PendingIntent, so scheduling again replaces the earlier alarm and its message.
		int thisCRC = StringToCRC(triggerID);
		
		Intent notificationIntent = new Intent(appContext, LocalNotificationReceiver.class);
		notificationIntent.putExtra(MESSAGE_ID, name);
		notificationIntent.putExtra(NOTIF_BUNDLE_ID, deepLinkingData);
		notificationIntent.setPackage(ActivityGame.GetActivity().getPackageName());

		PendingIntent pending = PendingIntent.getBroadcast(appContext, thisCRC, notificationIntent,
				NotificationUtil.createIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads timeOffset as absolute wall-clock milliseconds and wakes the device
		// when it fires.
		am.set(AlarmManager.RTC_WAKEUP, timeOffset, pending);
		
		// Keyed by triggerID, so rescheduling an ID overwrites its stored type rather than adding
		// a second entry.
		m_activeAlarms.put(triggerID, triggerType);
		
		// Commit to persistent storage
		WriteActiveAlarms();
	}
	
	/**
	 * Cancels a scheduled notification by its Alarm ID
	 * @param triggerID Alarm ID to cancel
	 */
	private static void CancelNotificationByID (String triggerID)
	{
		HLOutput.Log("HL_NOTIFICATIONS","CancelNotificationByID " + triggerID);
		// Acquire the alarm object
		int thisCRC = StringToCRC(triggerID);
		Context appContext = ActivityGame.GetAppContext();
		// The lookup only matches if component, package and request code equal those used in
		// ScheduleNotification. Extras are not compared, so the message can be left out.
		Intent notificationIntent = new Intent(appContext, LocalNotificationReceiver.class);
		notificationIntent.setPackage(ActivityGame.GetActivity().getPackageName());
		PendingIntent existingPendingIntent = PendingIntent.getBroadcast(appContext, 
			thisCRC, 
			notificationIntent,
			NotificationUtil.createIntentFlags(PendingIntent.FLAG_NO_CREATE));
		// Cancel via the platform, if the intent was found
		if (existingPendingIntent != null)
		{
			HLOutput.Log("HL_NOTIFICATIONS","Cancelling notification success " + triggerID);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(existingPendingIntent);
		}
		else
		{
			HLOutput.LogError("HL_NOTIFICATIONS","Failed to cancel notification, " + triggerID + 
				" not found.");
		}
	}
	
	/**
	 * Cancels a scheduled notification by its trigger type and ID
	 * @param triggerType Trigger type tag to be cancelled
	 * @param triggerID Trigger ID tag to be cancelled
	 */
	public static void CancelNotification (String triggerType, String triggerID)
	{
		HLOutput.Log("HL_NOTIFICATIONS","CancelNotification " + triggerType + " / " + triggerID);
		
		// If no alarm has this type, nothing is cancelled and storage is not rewritten.
		if (m_activeAlarms.containsValue(triggerType))
		{
			// Removing through the iterator avoids ConcurrentModificationException while walking
			// the map.
			Iterator<Map.Entry<String, String>> alarmEntry = m_activeAlarms.entrySet().iterator();
			while (alarmEntry.hasNext())
			{
				Map.Entry<String, String> entry = alarmEntry.next();
				// Cancel the notification alarm
				if (entry.getValue().equals(triggerType) && entry.getKey().equals(triggerID))
				{
					CancelNotificationByID(triggerID);
					alarmEntry.remove();
				}
			}
			// Commit active alarms to persistent storage
			WriteActiveAlarms();
		}
	}
	
	/**
	 * Cancel all scheduled notifications by their trigger type
	 * @param triggerType Trigger type tag to be cancelled
	 */
	public static void CancelNotificationByType (String triggerType)
	{
		HLOutput.Log("HL_NOTIFICATIONS","CancelNotificationByType " + triggerType);
		
		if (m_activeAlarms.containsValue(triggerType))
		{
			Iterator<Map.Entry<String, String>> alarmEntry = m_activeAlarms.entrySet().iterator();
			while (alarmEntry.hasNext())
			{
				Map.Entry<String, String> entry = alarmEntry.next();
				// Cancel the notification alarm
				if (entry.getValue().equals(triggerType))
				{
					CancelNotificationByID(entry.getKey());
					alarmEntry.remove();
				}
			}
			// Commit active alarms to persistent storage
			WriteActiveAlarms();
		}
	}
	
	/**
	 * Cancel all scheduled notifications
	 */
	public static void CancelAllNotifications()
	{
		HLOutput.Log("HL_NOTIFICATIONS","CancelAllNotifications");
		
		// Take each entry from m_activeAlarms and pass it into CancelNotificationByID
		if (!m_activeAlarms.isEmpty())
		{
			Iterator<Map.Entry<String, String>> alarmEntry = null;
			try
			{
				alarmEntry = m_activeAlarms.entrySet().iterator();
			}
			catch (Exception e)
			{
				HLOutput.LogError("HL_NOTIFICATIONS","CancelAllNotifications - failed to find " +
					"alarmEntry, notification may be missed!");
			}
			
			while (alarmEntry != null && alarmEntry.hasNext())
			{
				// Cancel the notification alarm
				try
				{
					Map.Entry<String, String> entry = alarmEntry.next();
					CancelNotificationByID(entry.getKey());
				}
				catch(Exception e)
				{
					HLOutput.LogError("HL_NOTIFICATIONS","CancelAllNotifications - " +
						"failed to query alarm contents, notification may be missed!");
				}
				alarmEntry.remove();
			}
		}
		// Clear any remaining alarms and persist
		m_activeAlarms.clear();
		WriteActiveAlarms();
	}

	public static void ParseBundle(Bundle bundle) {
		if (bundle != null) {
			// A null bundle keeps the previous data. A bundle without the key sets the list to
			// null, which makes the size 0.
			m_deepLinkingData = (ArrayList<StringPair>) bundle.getSerializable(NOTIF_BUNDLE_ID);
		}
	}

	public static int GetNotificationsSize() {
		if (m_deepLinkingData == null) return 0;

		return m_deepLinkingData.size();
	}

	/**
	 * The index must be within 0 to GetNotificationsSize()-1, and m_deepLinkingData must not be
	 * null.
	 */
	public static String GetNotificationsKey(int index) {
		return m_deepLinkingData.get(index).getKey();
	}

	public static String GetNotificationsValue(int index) {
		return m_deepLinkingData.get(index).getValue();
	}
}
