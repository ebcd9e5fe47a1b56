/*
 * Static helpers for the device locale, the advertising ID, network state, opening URLs and alert
 * dialogs. The advertising ID and limit-ad-tracking flag live in two static fields;
 * SetAdvertisingID writes them through to ActivityGame's shared preferences and
 * RestoreAdvertisingID reloads them, so a later run can have an ID before a fresh one arrives. The
 * URL openers start a view intent from ActivityGame's activity and then call
 * ApplicationLifecycle.RegisterActivityLaunch so the browser's pause does not end the analytics
 * session.
 */
package com.calvotor.sonicboomandroid.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.calvotor.sonicboomandroid.HLDebug;

import java.util.Locale;

public final class HLUtils {
	/**
	 * Distinct powers of two (1, 2, 8, 16, 32), so values could be combined with bitwise OR;
	 * GetCurrentLocale returns exactly one.
	 */
	public static final int LOCALE_OTHER = 0x1;
	public static final int LOCALE_US = 0x2;
	public static final int LOCALE_JAPAN = 0x8;
	public static final int LOCALE_KOREA = 0x10;
	public static final int LOCALE_CHINA = 0x20;

	// The 'Default' advertising ID for devices or Android versions not supporting advertising identifiers.
	private static final String AD_ID_FAILURE = "idnotsupported";
	private static final String AD_ID_PREFS_KEY = "advertising_id_key";
	private static final String AD_LAT_PREFS_KEY = "advertising_lat_key";
	
	/**
	 * Starts at the failure marker, so DeviceIdReady is false until an ID is set or restored.
	 */
	private static String m_advertisingID = AD_ID_FAILURE;
	/**
	 * Defaults to true, so until set or restored the device is reported as limiting ad tracking.
	 */
	private static boolean m_limitAdTracking = true;
	
	
	public static int GetCurrentLocale() {
		Locale curLocale = Locale.getDefault();
		
		int gameLocale = LOCALE_OTHER;
		
		// Matches are exact Locale equality: en_US gives LOCALE_US but en_GB gives LOCALE_OTHER,
		// and ja_JP or bare ja give LOCALE_JAPAN while ja with another country does not.
		if (curLocale.equals(Locale.US))
			gameLocale = LOCALE_US;
		else if(curLocale.equals(Locale.JAPAN) || curLocale.equals(Locale.JAPANESE))
			gameLocale = LOCALE_JAPAN;
		else if(curLocale.equals(Locale.KOREA) || curLocale.equals(Locale.KOREAN))
		{
			gameLocale = LOCALE_KOREA;
		}
		else if(curLocale.equals(Locale.CHINA) || curLocale.equals(Locale.CHINESE))
		{
			gameLocale = LOCALE_CHINA;
		}
		else if(curLocale.equals(Locale.TAIWAN) || curLocale.equals(Locale.TRADITIONAL_CHINESE))
		{
			// Taiwan and traditional Chinese share the China code, so callers cannot tell the
			// scripts apart.
			gameLocale = LOCALE_CHINA;
		}
		
		return gameLocale;
	}
	
	public static String GetCurrentLocaleString() {
		Locale curLocale = Locale.getDefault();
		return curLocale.toString();
	}
	
	public static String GetCurrentLanguageCode() {
		Locale curLocale = Locale.getDefault();
		return curLocale.getLanguage();
	}
	
	/**
	 * Passing the failure marker string here makes DeviceIdReady report false again.
	 */
	public static void SetAdvertisingID(final String advertisingID, boolean limitAdTrackingEnabled)
	{
		HLDebug.Log(HLDebug.TAG_GENERAL, "DeviceID = " + advertisingID);
    	m_advertisingID = advertisingID;
    	m_limitAdTracking = limitAdTrackingEnabled;
    	
    	 // Store the device ID and the LAT status in prefs
    	SharedPreferences prefs = ActivityGame.GetPreferences();
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(AD_ID_PREFS_KEY, m_advertisingID);
    	editor.putBoolean(AD_LAT_PREFS_KEY, m_limitAdTracking);
    	editor.commit();
	}
	
	public static void RestoreAdvertisingID()
	{
		SharedPreferences prefs = ActivityGame.GetPreferences();
		
		// Only the ID key is checked; if the LAT key is absent, the flag falls back to true.
		if(prefs.contains(HLUtils.AD_ID_PREFS_KEY))
		{
			m_advertisingID = prefs.getString(HLUtils.AD_ID_PREFS_KEY, AD_ID_FAILURE);
			m_limitAdTracking = prefs.getBoolean(HLUtils.AD_LAT_PREFS_KEY, true);
			HLDebug.Log(HLDebug.TAG_GENERAL, "Restored advertising ID from prefs, ID = " + m_advertisingID);
		}
		else
		{
			HLDebug.LogError(HLDebug.TAG_GENERAL, "Failed to restore advertising ID, using defaults.");
		}
	}
	
	public static boolean DeviceIdReady()
	{
		return !AD_ID_FAILURE.equals(m_advertisingID);
	}
	
	public static boolean GetDeviceLAT()
	{
		return m_limitAdTracking;
	}
	
	public static String GetDeviceID()
	{
		 return m_advertisingID;
	}
	
	// Opens a URL with the browser
    public static boolean OpenAppUrl(String URL)
    {
    	boolean result;
    	
    	try {
    		// Flag the launch once it has started (its onPause comes later, on the main thread),
    		// so that pause does not end the analytics session and a failed launch skips none.
	        Intent browserActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
	        ActivityGame.GetActivity().startActivity(browserActivity);
    		ApplicationLifecycle.RegisterActivityLaunch();
	        result = true;
        }
        catch(Exception exception) {
            HLDebug.LogError(HLDebug.TAG_GENERAL, "Failed to OpenURL - " + exception.getMessage());
            result = false;
        }
    	
    	// False when parsing or starting throws, for example when no activity handles the URL;
    	// then no launch is registered.
    	return result;
    }
    
    // Shows a simple alert dialog with a single dismiss button
    public static void AlertWindow(final String title, final String message, final String btnText)
    {
    	// Posted to the UI thread, where dialogs must be created, so any thread may call this.
    	ActivityGame.GetActivity().runOnUiThread(new Runnable() {
    	    public void run() {
    	    	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGame.GetActivity());
		        builder.setTitle(title);
		        builder.setMessage(message);
		        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		        });
		        AlertDialog dialog = builder.create();
		        dialog.show();
		    }});
    }
    
    private static boolean m_hasConnection = false;
    public static boolean IsConnected()
    {
    	ConnectivityManager conMan = (ConnectivityManager) ActivityGame.GetAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        // No active network gives null info and so false; a network that is available but not yet
        // connected still counts as connected.
        if (info != null && (info.isConnectedOrConnecting() || info.isAvailable()))
        {
        	if(!m_hasConnection)
        	{
        		m_hasConnection = true;
        	}
        }
        else
        {
        	if(m_hasConnection)
        	{
        		m_hasConnection = false;
        	}
        }
        
        return m_hasConnection;
    }
    
    // Opens a URL with the browser
    public static void OpenURL(String url)
    {    	
    	try {
	        Intent browserActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        ActivityGame.GetActivity().startActivity(browserActivity);
    		// As in OpenAppUrl, the launch is registered only after startActivity returns, but a
    		// failure is only logged and nothing is returned.
    		ApplicationLifecycle.RegisterActivityLaunch();
        }
        catch(Exception exception) {
            HLDebug.LogError(HLDebug.TAG_GENERAL, "Failed to OpenURL - " + exception.getMessage());
        }
    }
}
