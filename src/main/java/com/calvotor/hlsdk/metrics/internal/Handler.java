package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.hlsdk.utilities.EventListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Validates the public log calls, registers events on Data's event list, then has Data save the
 * list. Only validation failures set a new last error here. A false from the event list or from
 * newEventLogged is returned as is.
 */
public class Handler implements EventListener
{
	private Data mMetricsData = null; 							//A private reference to the main metrics data logging and sending object
	private int mFlags = 0; 									//Behaviour modifying flags, passed in from the caller of Metrics.init
	/**
	 * Set to false only while the internal session start and end events are logged, and set back
	 * to true after them.
	 */
	private boolean mCheckReservedNames = true; 				//The flag indicating when the reserved names shall be checked (not checked at present for internal events)
	private Logging.DebugChannel mDebugChannel = null; 			//Log channel that data is to be logged to (if debug logging is active)
	
	/**
	 * Indexed by the EventNames constants, so the two must stay in the same order.
	 */
	String[] reservedNames = 
	{
		"initialboot",  										//EventNames.INITIAL_BOOT 
		"update", 												//EventNames.UPDATE 
		"inapppurchasecompleted", 								//EventNames.IAP_COMPLETED 
		"sessionended",											//EventNames.SESSION_ENDED
		"error", 												//EventNames.ERROR 
	};

	
	public Handler(Data metricsData, int behaviorFlags, Logging.DebugChannel debugChannel)
	{
		mMetricsData = metricsData;
		mFlags = behaviorFlags;
		mDebugChannel = debugChannel;
	}

	/**
	 * Always false under bit 0x00010000 and while internal events are logged. Otherwise the
	 * comparison ignores case, so 'SessionEnded' is reserved. With DISABLE_INSTALL_EVENT,
	 * 'initialboot' is free for callers to use.
	 */
	private boolean isEventNameReserved(String eventName)
	{
		boolean bReturn = false;
		
		//No event names are reserved when this behaviour flag is set
		if ((mFlags & 0x00010000) != 0)
		{
			return false;
		}
	
		do
		{
			if (!mCheckReservedNames)
			{
				break;
			}
			
			//Check if we are checking for the INITIALBOOT event (this is triggered on the Metrics.Behaviour.DISABLE_INSTALL_EVENT flag) 
			if ((mFlags & Metrics.Behaviour.DISABLE_INSTALL_EVENT) != 0)
			{
				//The initial install reserved event has been disabled, so if the event is passed with the name 'initialboot' we should
				//NOT treat the event as a reserved name 
				if (reservedNames[EventNames.INITIAL_BOOT].equalsIgnoreCase(eventName))
				{
					break;
				}
			}
			
			
			for (String reservedName : reservedNames)
			{
				if (reservedName.equalsIgnoreCase(eventName))
				{
					bReturn = true;
					break;
				}
			}
			
		} 
		while (false);
		
		return bReturn;
	}
	
	/**
	 * Closes any touch events being captured.  This marks the end of a touch event stream,
	 * the start of which should be informed to the metrics library using logTouchEvent.
	 * Events are not logged/recorded within the library until the closeTouchEvents function is called.
	 * This can be useful to see the history of a touch event and how multiple touch events relate to
	 * each other.
	 * @param id The ID of the touch event stream to be closed.
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean closeTouchEvents(String id)
	{
		Logging.log(mDebugChannel, Logging.Level.DEBUG, "Flushing touch events");

		boolean bReturn = mMetricsData.getEvents().closeTouchEvents(id, mDebugChannel);
				
		//New event has been added; save the updated event list
		if (bReturn)
		{
			// Only a successful close is saved. The touches gathered by logTouchEvent were not
			// saved individually.
			bReturn = mMetricsData.newEventLogged();
		}
		return bReturn;
	}
	
	/**
	 * Logs the details of an error on any 'occurrence'.
	 * 
	 * Upon notification of the error the details of the exception are logged along with a number of 
	 * generated or system generated details.
	 * @param exception The Throwable object whose details will be recorded.
	 * @param showStackTrace true if you wish the stack trace to be logged, false if you want only the first line of the 
     * loggged into the event.
	 * NOTE: This boolean should be set to false when showStackTrace may cause duplicates in 
	 * error reporting.
	 * @return Returns true if the event was successfully logged, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean logError(Throwable exception, boolean showStackTrace)
	{
		boolean bReturn = false;
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if (exception == null)
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Exception cannot be null");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
		
			//Get the entire stack trace
			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();
			
			//Only keep the first line unless the whole stack trace was requested
			if(showStackTrace == false)
			{
				// The first line is the exception's toString(), for example
				// "java.lang.IllegalStateException: bad state".
				stackTrace = stackTrace.split("\n")[0];
			}
			
			Map<String, String> eventParams = new HashMap<String, String>();
			// getCanonicalName() returns null for anonymous and local classes, which take their
			// binary name instead.
			String exceptionType = exception.getClass().getCanonicalName();
			eventParams.put("exp",(exceptionType != null) ? exceptionType : exception.getClass().getName());
			eventParams.put("msg",stackTrace);
			
			
			// Registered directly on the event list, so the reserved name 'error' is allowed here
			// even though callers cannot use it.
			bReturn = mMetricsData.getEvents().registerEvent(reservedNames[EventNames.ERROR], eventParams, mDebugChannel);
			if (!bReturn)
			{
				break;
			}

			Logging.log(mDebugChannel, Logging.Level.DEBUG, "\nLogged error '%s'", exception.getClass().getCanonicalName(), exception.toString());
			
			//Save the updated event list
			bReturn = mMetricsData.newEventLogged();
		} 
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		
		return bReturn;
	}

	/**
	 * Logs that a single 'occurrence' of a specific event has taken place.
	 * 
	 * Simple event with no parameters recorded in the event log
	 * @param eventName The name of the event that has taken place; e.g. 'login.'
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean logEvent(String eventName)
	{
		boolean bReturn = false;
		
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if ((eventName == null) || (eventName.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Event name is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			// Runs after the empty check, so a null name never reaches the comparison.
			if (isEventNameReserved(eventName))
			{
				//The event name used is reserved 
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to log an event using a reserved event name (%s)", eventName);
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			//Register the event
			bReturn = mMetricsData.getEvents().registerEvent(eventName, mDebugChannel);
			if (!bReturn)
			{
				break;
			}

			Logging.log(mDebugChannel, Logging.Level.DEBUG, "\nLogged event '%s'", eventName);
			
			//New event has been added; save the updated event list
			bReturn = mMetricsData.newEventLogged();
		}
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		return bReturn;
	}

	/**
	 * Log that a single 'occurrence' of a specific event has taken place, with a single parameter.
	 * 
	 * Event with a single parameter string, e.g. highScore=100
	 * @param eventName 	The name of the event that has taken place i.e. something happened; e.g. 'login.'
	 * @param paramValue 	The value for the given event name; e.g. 'highscore: 100'. (These key-value 
	 * 						pairs are stored against the event record).
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean logEvent(String eventName, String paramValue)
	{
		boolean bReturn = false;
		
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if ((eventName == null) || (eventName.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Event name is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			if ((paramValue == null) || (paramValue.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Event value is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			if (isEventNameReserved(eventName))
			{
				//The event name used is reserved 
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to log an event using a reserved event name (%s)", eventName);
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			//Register the event
			bReturn = mMetricsData.getEvents().registerEvent(eventName,paramValue, mDebugChannel);
			if (!bReturn)
			{
				break;
			}

			Logging.log(mDebugChannel, Logging.Level.DEBUG, "\nLogged event '%s' with value '%s'", eventName,paramValue);
			
			//New event has been added; save the updated event list
			bReturn = mMetricsData.newEventLogged();
		}
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		return bReturn;
	}

	/**
	 * Log that a single 'occurrence' of a specific event has taken place, with a number of parameters recorded against the 
	 * events.
	 * @param eventName 	The name of the event that has taken place i.e. something happened; e.g. 'GameLoaded.'
	 * @param eventParams 	The mapped values related to the event, as a Map<String, String> of name/value
	 * 						pairs; e.g. 'version: 1.0.0'.
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	@Override
	public boolean logEvent(String eventName, Map<String, String> eventParams)
	{
		boolean bReturn = false;
		
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if ((eventName == null) || (eventName.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Event name is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			if ((eventParams == null) || (eventParams.size() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Param Map is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			if (isEventNameReserved(eventName))
			{
				//The event name used is reserved 
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to log an event using a reserved event name (%s)", eventName);
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			//Register the event
			bReturn = mMetricsData.getEvents().registerEvent(eventName, eventParams, mDebugChannel);
			if (!bReturn)
			{
				break;
			}
			
			Logging.log(mDebugChannel, Logging.Level.DEBUG, "\nLogged event '%s' with the following parameters", eventName);
			for (Map.Entry<String, String> kvPair : eventParams.entrySet()) 
			{
				Logging.log(mDebugChannel, Logging.Level.DEBUG, "%s: %s", kvPair.getKey(), kvPair.getValue());
			}
			Logging.log(mDebugChannel, Logging.Level.DEBUG, "   ");
			
			//New event has been added; save the updated event list
			bReturn = mMetricsData.newEventLogged();
		}
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		return bReturn;
	}

	
	/**
	 * Indexes into reservedNames. Each value is that name's position in the array.
	 */
	private final class EventNames
	{
		public static final int INITIAL_BOOT = 0; 		//initialboot
		public static final int UPDATE = 1; 			//update
		public static final int IAP_COMPLETED = 2; 		//inapppurchasecompleted
		public static final int SESSION_ENDED = 3; 		//sessionended
		public static final int ERROR = 4; 				//error
	}
	
	/**
	 * Does nothing under bit 0x00010000. totalplaytime excludes the current session, so a total of
	 * 5000 with a session length of 1200 is sent as 3800.
	 */
	public void logInternalSessionEndEvents()
	{
		//Internal events are not logged when this behaviour flag is set
		if ((mFlags & 0x00010000) != 0)
		{
			return;
		}
		
		
		//event contains the total play time before this session, the session length and the session key
		long internalPlayTime = SessionState.totalPlayTime() - SessionState.sessionLength();  //total play time before this session
		String plainTotalPlayTime = Long.toString(internalPlayTime);
		
		long internalSessionLength = SessionState.sessionLength(); //session length
		String plainSessionLength = Long.toString(internalSessionLength);

		Map<String,String> eventParams = new HashMap<String,String>();
		eventParams.put("totalplaytime", plainTotalPlayTime);
		eventParams.put("sessionlength", plainSessionLength);
		String sessionKey = SessionState.identifier();
		eventParams.put("sessionkey", (sessionKey == null) ? "unknown-session-key" : sessionKey);
		
		//Register as an internal event, therefore do no check for reserved names.
		mCheckReservedNames = false;
		logEvent(reservedNames[EventNames.SESSION_ENDED], eventParams);
		mCheckReservedNames = true;
	}
	
	public void logInternalSessionStartEvents()
	{
		//Internal events are not logged when this behaviour flag is set
		if ((mFlags & 0x00010000) != 0)
		{
			return;
		}
		
		//If logging events, this should be done as internal events and therefore, should not be checked
		//for reserved names
		mCheckReservedNames = false;
		
		//NOTE: internally the INSTALL is only created if the current session is the first session
		
		//Check if we wish to disable the initial install
		boolean bDisableInitalInstallEvent = ((mFlags & Metrics.Behaviour.DISABLE_INSTALL_EVENT) != 0);
		// initialboot is logged only on the first session and only without DISABLE_INSTALL_EVENT.
		// update is logged on the first session and on an updated one, so a first session logs
		// both, initialboot first.
		if (SessionState.initialSession() && !(bDisableInitalInstallEvent))
		{
			logEvent(reservedNames[EventNames.INITIAL_BOOT]);
		}
		if (SessionState.initialSession() || SessionState.updatedSession())
		{
			logEvent(reservedNames[EventNames.UPDATE]);
		}
		
		//Set back the flag meaning reserved names will now be checked
		mCheckReservedNames = true;
	}

	/**
	 * Logs a completed in-app purchase.
	 * 
	 * @param purchaseItemSKUId			The ID of the item purchased.
	 * @param purchaseReceiptId			The ID of the receipt affiliated to the purchase of the specified
	 * 									productId.
	 * @param purchaseProductDetails	The verification data for the purchase (may be null).
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean logPurchase(String purchaseItemSKUId, String purchaseReceiptId, String purchaseProductDetails)
	{
		boolean bReturn = false;
		
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if ((purchaseItemSKUId == null) || (purchaseItemSKUId.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Product ID is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			// Only null is rejected. An empty receipt ID is accepted.
			if (purchaseReceiptId == null)
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Purchase receipt is is null");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			Map<String,String> eventParams = new HashMap<String,String>();
			eventParams.put("itemid", purchaseItemSKUId);
			eventParams.put("transactionid", purchaseReceiptId);
			eventParams.put("verification", (purchaseProductDetails == null) ? "" : purchaseProductDetails);

	
			// The name is the internal 'inapppurchasecompleted', so the reserved-name check is not
			// applied.
			bReturn = mMetricsData.getEvents().registerEvent(reservedNames[EventNames.IAP_COMPLETED], eventParams, mDebugChannel);
			if (!bReturn)
			{
				break;
			}

			Logging.log(mDebugChannel, Logging.Level.DEBUG, "\nLogged '%s' purchase with a receipt value of %s", purchaseItemSKUId, purchaseReceiptId);
			
			//Save the updated event list
			bReturn = mMetricsData.newEventLogged();
		}
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		return bReturn;
	}

	/**
	 * Logs a sequence of one or more touch events that can be related to the same touch event/connected
	 * to the same touch 'chain'.
	 * This latch of touches is recorded as a single event.
	 * No event is logged into metrics system until the closeTouchEvents function has been called.
	 * This can be useful to see the history of a touch event and how multiple touch events relate to
	 * each other.
	 * @param id The ID of the touch event being reported by this function.
	 * @param x The X coordinate of the touch event.
	 * @param y The Y coordinate of the touch event.
	 * @param size Specifies the size/radius of the touch event; i.e. the size of the touch point 
	 * recorded by the touch screen.
	 * @param flags Modifying flags associated to the touch event.
	 * 
	 * @return Returns true on successful completion, false if an error occurred during the log
	 * attempt (see Error.getLastError for reason of failure).
	 */
	public boolean logTouchEvent(String id, short x, short y, int size, int flags)
	{
		boolean bReturn = false;
		
		Error.Type eError = Error.Type.NONE;
		
		do
		{
			if ((id == null) || (id.length() == 0))
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "ID parameter is null OR empty");
				eError = Error.Type.INVALID_PARAMETERS;
				break;
			}
			
			//Register the New touch event
			bReturn = mMetricsData.getEvents().registerTouchEvent(id, x, y, size, flags, mDebugChannel);
		}
		while (false);
		
		if (eError != Error.Type.NONE)
		{
			Error.setLastError(eError);
		}
		return bReturn;
	}
}
