/*
 * Represents one analytics event: a type string fixed at construction plus string parameters
 * stored by key in a HashMap, where adding an existing key replaces its earlier value. Send writes
 * a log line that names only the type, not the parameters.
 */
package com.calvotor.sonicboomandroid.plugin.analytics;

import hardlight.hlcore.HLOutput;

import java.util.HashMap;
import java.util.Map;

// This object is passed to HLAnalyticsInterface.SendEvent.
// It collects the event's parameters as a Map<String, String>.

public class AnalyticsEvent
{
	private static final boolean USE_HLMETRIC = true;

	private boolean m_hasParams = false;
	private final String m_eventType;

	private final Map<String, String> m_eventMap;
	
	public AnalyticsEvent (String eventType)
	{
		m_eventType = eventType;
		m_eventMap = new HashMap<> ();
	}
	
	public void AddParameter (String keyName, String value)
	{
		// Set on every add, including a repeated key.
		m_hasParams = true;
		m_eventMap.put (keyName, value);
	}
	
	public String GetType ()
	{
		return m_eventType;
	}
	
	public void Send ()
	{
		HLOutput.Log ("HLAnalytics", "Stubbed out call to com.calvotor.hlsdk.Metrics.logEvent(" + m_eventType + ")");
	}
}
