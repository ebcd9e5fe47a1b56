package com.calvotor.sonicboomandroid.analytics;

import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.sonicboomandroid.HLDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * One Metrics event: a type plus optional string parameters.
 */
public class AnalyticsEvent 
{
	// Interface with the HLAnalytics library
	private static final boolean USE_HLMETRIC = true;
	
	// The event type
	private final String m_eventType;
	
	// The event data map
	private final Map<String, String> m_eventMap;
	
	// Boolean to see if there is parameter data for this event
	private boolean m_hasParams = false;

	public AnalyticsEvent(String type)
	{
		m_eventType = type;
		m_eventMap = new HashMap<String, String>();
	}

	/**
	 * A repeated key overwrites the earlier value. Any call, even with empty values, makes Send
	 * use the map overload.
	 */
	public void AddParameter(String key, String value)
	{
		m_hasParams = true;
		m_eventMap.put(key, value);
	}

	public String GetType()
	{
		return m_eventType;
	}

	/**
	 * Failures are only logged with Metrics' last error. There is no retry, and nothing is
	 * returned to the caller.
	 */
	public void Send()
	{
		boolean success = false;
		
		if(USE_HLMETRIC)
		{
			// If we have parameters
			if(m_hasParams)
			{
				// Push the event to Metrics
				success = Metrics.logEvent(m_eventType, m_eventMap);
			}
			else
			{
				// Push the event to Metrics
				success = Metrics.logEvent(m_eventType);
			}

			// If we failed to send the event
			if(!success)
			{
				// Get the error that caused the problem
				com.calvotor.hlsdk.error.Error.Type error = com.calvotor.hlsdk.error.Error.getLastError();

				// Log out the error
				HLDebug.LogError("HL_ANALYTICS", "Failed to send analytics event. Error: " + error.toString());
			}
		}
	}
}
