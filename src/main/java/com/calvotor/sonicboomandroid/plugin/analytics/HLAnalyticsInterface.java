/*
 * Static analytics entry points whose shown bodies all end in log lines. Init logs start-up, opens
 * a session and installs a touch listener on the game activity's window that logs touch-downs. The
 * two session-info methods register fixed key names one at a time through RegisterSessionKeyPair,
 * and SendEvent hands an AnalyticsEvent to its own Send. Init dereferences
 * ActivityGame.GetActivity() at once, so the activity must already exist when it is called.
 */
package com.calvotor.sonicboomandroid.plugin.analytics;

import android.view.MotionEvent;
import android.view.View;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import hardlight.hlcore.HLOutput;

public final class HLAnalyticsInterface
{
	public static void Init (boolean enable)
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.Metrics.init()");
		
		StartSession ();
		
		// A view keeps one touch listener, so this replaces any listener set earlier on the decor
		// view.
		ActivityGame.GetActivity ().getWindow().getDecorView().setOnTouchListener (new View.OnTouchListener() 
		{
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                // Only the initial touch down is logged
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) 
                {
                    // Coordinates are truncated to int and then narrowed to short, so values above
                    // 32767 wrap. Size and pressure are scaled by 100, so a pressure of 0.45 logs
                    // as 45.
                    HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.Metrics.logTouchEvent(" + 
                    	(short) (int) (event.getX ()) + ",  " + (short) (int) (event.getY ()) + ",  " + 
                    	(int) (event.getSize () * 100) + ", " + (int) (event.getPressure () * 100) + ")");
                }

                // Returning false leaves the touch unconsumed, so the normal view handling still
                // receives it.
                return false;
            }
        });
	}
	
	public static void InitialSLSessionInfo (boolean completedOnboarding, String playerID, String facebookID, String gamecenterID, String vipModeTimeLeft, String sessionIndex)
	{
		// The three id keys match those in FinalSLSessionInfo, so opening and closing session info
		// use the same names for the same player.
		RegisterSessionKeyPair ("player_id", playerID);
		RegisterSessionKeyPair ("facebook_id", facebookID);
		RegisterSessionKeyPair ("gamecenter_id", gamecenterID);	
		RegisterSessionKeyPair ("vip_mode_time_left", vipModeTimeLeft);
		RegisterSessionKeyPair ("session_index", sessionIndex);
	}
	
	public static void FinalSLSessionInfo (String playerID, String facebookID, String gamecenterID, String sessionLength, String playTime, String graphicSettings, String inboxVisits, 
			String playerAge, String playerAgeRange)
	{
		RegisterSessionKeyPair ("player_id", playerID);
		RegisterSessionKeyPair ("facebook_id", facebookID);
		RegisterSessionKeyPair ("gamecenter_id", gamecenterID);	
		RegisterSessionKeyPair ("session_length", sessionLength);
		RegisterSessionKeyPair ("play_time", playTime);
		RegisterSessionKeyPair ("graphic_settings", graphicSettings);
		RegisterSessionKeyPair ("inbox_visits", inboxVisits);
		RegisterSessionKeyPair ("player_age", playerAge);
		RegisterSessionKeyPair ("player_age_range", playerAgeRange);
	}
	
	/**
	 * Shared by both session-info methods. Key and value are concatenated as given, so a null
	 * value appears as the text null.
	 */
	private static void RegisterSessionKeyPair (String key, String value)
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.identification.Registration.registerKeyPair(" + key + ", " + value + ")");
	}
	
	public static void SendEvent (AnalyticsEvent event)
	{
		event.Send ();
	}
	
	public static void SetTouchMetricsScreenAndActivity (boolean successfulCapture, String captureLocation)
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.Metrics.closeTouchEvents(" + successfulCapture + ", " + captureLocation + ")");
	}
	
	public static void StartSession ()
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.identification.Session.start()");
	}
	
	public static void EndSession ()
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.identification.Session.end();");
	}
}
