package com.calvotor.sonicboomandroid.analytics;

import android.view.MotionEvent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.calvotor.hlsdk.identification.Registration;
import com.calvotor.hlsdk.identification.Session;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.sonicboomandroid.ActivityGame;
import com.calvotor.sonicboomandroid.HLDebug;

/**
 * Static analytics state. Sessions, events and key pairs take effect only after Init has run.
 */
public final class HLAnalyticsInterface
{
	/**
	 * Set at the end of Init even when Metrics.init fails, so later events are still attempted.
	 */
	private static boolean m_analyticsInitialized = false;
	private static boolean m_sessionStarted = false;
	
	public static void Init(boolean firstRun)
	{
		// Start the Metrics manager
		if(!Metrics.init(Metrics.Behaviour.DISABLE_LOGGING))
		{
            // Get the error that caused the problem
            com.calvotor.hlsdk.error.Error.Type error = com.calvotor.hlsdk.error.Error.getLastError();

            // Log out the error
            HLDebug.LogError("HL_ANALYTICS", "Failed to initialise Metrics. Error: " + error.toString());
		}
		
		// We have now initialized the Analytics platforms, so the session below takes effect
		m_analyticsInitialized = true;

		// Start the session (only takes effect once analytics is initialised)
		StartSession();
		
		// Tie into the main view
		ActivityGame.GetActivity().getWindow().getDecorView().setOnTouchListener(
			new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// If this was a down event and we are relaying metrics
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN && m_sendTouchMetricsInCurrentScreen)
					{
						 // Coordinates are truncated to short. Size and pressure are scaled by
						 // 100, e.g. pressure 0.45 is sent as 45.
						 Metrics.logTouchEvent(m_currentTouchMetricsScreen, (short)event.getX(), (short)event.getY(), (int)(event.getSize() * 100), (int)(event.getPressure() * 100));
						 
						 HLDebug.LogError("HL_ANALYTICS", "TOUCH EVENT IN " + m_currentTouchMetricsScreen + " : X= " + (short)event.getX() + ",Y= " + (short)event.getY() + ", Size= " + (int)(event.getSize() * 100) + ", Pressure= " + (int)(event.getPressure() * 100));
					}
					
					// Returning false leaves the touch unconsumed, so normal dispatch continues.
					return false;
				}
			}
		);
	}
		
	/**
	 * Read by the touch listener. Off by default, so no touches are logged until a screen enables
	 * them.
	 */
	private static boolean m_sendTouchMetricsInCurrentScreen = false;
	private static String m_currentTouchMetricsScreen = "";
	
	/**
	 * The previous screen's touch data is closed only if it was being sent. The new screen name is
	 * stored even when inactive.
	 */
	public static void SetTouchMetricsScreenAndActivity(boolean active, String current)
	{
		// If we were sending touch metrics
		if(m_sendTouchMetricsInCurrentScreen)
		{
			// Force the touch metrics to submit their data
			Metrics.closeTouchEvents(m_currentTouchMetricsScreen);
		}
		
		// Set the current metrics screen and whether touches are sent
		m_sendTouchMetricsInCurrentScreen = active;
        m_currentTouchMetricsScreen = current;
	}
	
	/**
	 * Events sent before Init are dropped with an error log, not queued.
	 */
	public static void SendEvent(AnalyticsEvent event)
	{
		// If we haven't initialized analytics
		if(!m_analyticsInitialized)
		{
            HLDebug.LogError("HL_ANALYTICS", "Losing analytics data? Analytics not initialized.");
		}
		else
		{
            HLDebug.Log("HL_ANALYTICS", "New Event - " + event.GetType());
			
			// Push analytics event
			event.Send(); 
		}
	}
	
	public static void SendTrackingEvent(String event, String data)
	{
		// Log the tracking event
		AppsFlyerLib.sendTrackingWithEvent(ActivityGame.GetAppContext(),event, data);
	}

	/**
	 * Starts at most one session until EndSession is called.
	 */
	public static void StartSession()
	{
		if(m_analyticsInitialized)
		{
			if(!m_sessionStarted)
			{
				// Start a HL metric session
				Session.start();

				m_sessionStarted = true;
			}
		}
	}

	public static void EndSession()
	{
		if(m_analyticsInitialized)
		{
			if(m_sessionStarted)
			{
				// End the HL metric session
				Session.end();

				m_sessionStarted = false;
			}
		}
	}
	
	/**
	 * Initialises Flurry on every call. facebookID, gamecenterID, sessionIndex and deepLinkId must
	 * be non-null, and are registered only when non-empty.
	 */
	public static void InitialSLSessionInfo(	boolean isDistribution,
			String playerID,
			String facebookID,
			String gamecenterID,
			String vipTimeRemaining,
			String sessionIndex,
			String deepLinkId)
	{
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(ActivityGame.GetActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(ActivityGame.GetActivity());
		RegisterSessionKeyPair("player_id",			   	playerID );
		if(facebookID.length() > 0)
		{
			RegisterSessionKeyPair("facebook_id",		 		facebookID );
		}
		if(gamecenterID.length() > 0)
		{
			RegisterSessionKeyPair("gamecenter_id",			gamecenterID );
		}
		RegisterSessionKeyPair("vip_mode_time_left",	vipTimeRemaining );
		if(sessionIndex.length() > 0)
		{
			RegisterSessionKeyPair("session_index",			sessionIndex );
		}
		if(deepLinkId.length() > 0)
		{
			RegisterSessionKeyPair("deep_link",			   	deepLinkId );
		}
	}
	
	/**
	 * facebookID, gamecenterID, sessionLength and graphicSettings must be non-null; empty ones are
	 * skipped.
	 */
	public static void FinalSLSessionInfo(	String playerID,
			String facebookID,
			String gamecenterID,
			String sessionLength,
			String playTime,
			String graphicSettings,
			String inboxVisits,
			String age)
	{
		RegisterSessionKeyPair("player_id",				playerID );
		if(facebookID.length() > 0)
		{
			RegisterSessionKeyPair("facebook_id",			facebookID );
		}
		if(gamecenterID.length() > 0)
		{
			RegisterSessionKeyPair("gamecenter_id",			gamecenterID );
		}
		if(sessionLength.length() > 0)
		{
			RegisterSessionKeyPair("session_length",		sessionLength );
		}

		RegisterSessionKeyPair("play_time",				playTime );
		if(graphicSettings.length() > 0)
		{
			RegisterSessionKeyPair("graphic_settings",		graphicSettings );
		}
		RegisterSessionKeyPair("inbox_visits",			inboxVisits );
		RegisterSessionKeyPair("player_age",			age );
	}

	/**
	 * Pairs given before Init, or with a null key or value, are dropped rather than deferred.
	 */
	private static void RegisterSessionKeyPair(String key, String value)
	{
		if(m_analyticsInitialized && key != null && value != null)
		{
			Registration.registerKeyPair(key, value);
		}
	}
}
