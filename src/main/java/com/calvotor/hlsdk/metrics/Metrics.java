package com.calvotor.hlsdk.metrics;

import android.content.Context;

import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.metrics.internal.Cache;
import com.calvotor.hlsdk.metrics.internal.Data;
import com.calvotor.hlsdk.metrics.internal.Handler;
import com.calvotor.hlsdk.metrics.internal.Locations;
import com.calvotor.hlsdk.metrics.internal.Ping;
import com.calvotor.hlsdk.metrics.internal.Session;

import java.util.Map;

/**
 * Metrics provides a means of logging game specific metrics events, which are cached locally
 * and posted to the metrics stream for later aggregation and analysis.
 */
public final class Metrics
{
    /**
     * Bit flags for init, OR-ed together. The whole int is passed on to Ping, Data and Handler,
     * and Data and Handler also test higher bits that have no name here.
     */
    public final class Behaviour
    {
        /**
         * Default metrics behaviour.
         */
        public static final int NONE = 0x00000000;

        /**
         * Disable logging <i>(viewable in Logcat)</i> from this library.
         */
        public static final int DISABLE_LOGGING = 0x00000001;

        /**
         * Selects the development location when preparing the metrics stream.
         */
        public static final int DEVELOPMENT = 0x00000002;

        /**
         * Disables the creation/generation of the 'initial boot' metrics event.
         */
        public static final int DISABLE_INSTALL_EVENT = 0x00000004;
    }

    private static Logging.DebugChannel mDebugChannel = null; //The debug channel log calls will be written to.

    private static int mBehaviourFlags = Behaviour.NONE; //The behaviour to be modified by the flags passed in during initialisation.

    /**
     * init creates all of these together and shutdown nulls them together. init treats any
     * non-null one of data, handler, cache or ping as already initialised. The public log calls
     * check only mMetricsHandler.
     */
    private static Cache mMetricsCache = null;
    private static Ping mMetricsPing = null;
    private static Data mMetricsData = null;
    private static Handler mMetricsHandler = null;
    private static Session mMetricsSession = null;
    /**
     * Set only by init(int, String). init reads it only when bit 0x00080000 is set, and then it
     * replaces the stream name chosen from the locations.
     */
    private static String mPrivateServer = null;


    //+------------------------------------------------------------------------------------------------+
    //| Public direct mode API
    //+------------------------------------------------------------------------------------------------+
    /**
     * Closes any touch events being captured.  This marks the end of a touch event stream,
     * the start of which should be informed to the metrics library using logTouchEvent.
     * Events are not logged/recorded within the library until the closeTouchEvents function is called.
     * This can be useful to see the history of a touch event and how multiple touch events relate to
     * each other.
     *
     * @param id The ID of the touch event stream to be closed.
     *
     * @return Returns true on successful completion, false if unsuccessful.
     */
    public static boolean closeTouchEvents(String id)
    {
        // Cleared first so that getLastError after a true return does not report an earlier call's
        // failure. Every public call below follows the same clear-then-check pattern.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.closeTouchEvents(id);
    }

    /**
     * Initialise the library and sets up the relevant internal metrics handlers etc
     *
     * @return Returns true on success or false on failure.
     * Call getLastError to get a reason for the failure.
     */
    public static boolean init()
    {
        // With NONE, logging is on, the non-development location is used and the install event
        // stays enabled.
        return init(Behaviour.NONE);
    }

    /**
     * Requires a registered library, meaning Properties.context() is non-null, or init fails with
     * NOT_REGISTERED. A second init fails with ALREADY_INITIALISED and replaces none of the
     * existing objects. The do/while(false) runs once, so each failure can break to the shared
     * setLastError below.
     */
    public static boolean init(int flags)
    {
        Context context = null;

        com.calvotor.hlsdk.error.Error.Type eError = Error.Type.NONE;

        context = Properties.context();

        do
        {
            if (context == null)
            {
                //The library must be registered before init is called
                eError = Error.Type.NOT_REGISTERED;
                break;
            }

            // Created only once. The channel survives a failed repeat init and is cleared only by
            // a successful shutdown.
            if (mDebugChannel == null)
            {
                mDebugChannel = Logging.createLogChannel(context, "HLS Metrics", ((flags & Behaviour.DISABLE_LOGGING) == 0), ((flags & 0x00020000) != 0));
            }

            //Disable AWS support for the metrics system
            State.disableAwsSupport(true);

            // This check comes after the AWS switch and channel creation, so a repeated init still
            // applies both before it reports ALREADY_INITIALISED.
            if ((mMetricsData != null) || (mMetricsHandler != null) || (mMetricsCache != null) || (mMetricsPing != null))
            {
                //Library has already been initialised
                Logging.log(mDebugChannel, Logging.Level.WARNING, "Metrics.init - Metrics system is already initialised");
                eError = Error.Type.ALREADY_INITIALISED;
                break;
            }

            //Create the metrics system objects
            mBehaviourFlags = flags;

            //Check if the placeholder stream is requested
            boolean useNoStream = ((flags & 0x00001000) != 0);
            //Get the stream for the current location
            String streamName = useNoStream ? "no.such.stream" : Locations.prepareLocation((flags & Behaviour.DEVELOPMENT) != 0, context);
            //if a private server is set for test then use this over the locations
            boolean usePrivateServer = ((flags & 0x00080000) != 0);

            // The private-server bit overrides both the placeholder name and the location result.
            // init(int, String) sets this bit together with mPrivateServer.
            streamName = usePrivateServer ? mPrivateServer : streamName;
            // Order matters. Ping needs the cache. Data needs the cache and ping, and its
            // constructor already requeues leftover current data into the cache. Handler wraps
            // Data, and Session takes handler, data and ping.
            mMetricsCache = new Cache(mDebugChannel);
            mMetricsPing = new Ping(mMetricsCache, mDebugChannel, streamName, flags);
            mMetricsData = new Data(streamName, mMetricsCache, mMetricsPing, flags, mDebugChannel);
            mMetricsHandler = new Handler(mMetricsData, flags, mDebugChannel);
            mMetricsSession = new Session(mMetricsHandler, mMetricsData, mMetricsPing);

            //Register the appropriate keys listeners for metrics system
            KeysListener.registerListener(mMetricsPing);
            // Data's listener re-saves any events logged before the keys arrived.
            KeysListener.registerListener(mMetricsData);

            Logging.log(mDebugChannel, Logging.Level.DEBUG, "Metrics library initialised.  Version %s with bundle number %d", "3.2.13", 1801300923);
            return true;
        }
        while (false);

        com.calvotor.hlsdk.error.Error.setLastError(eError);
        return false;
    }

    /**
     * Stores the server, then adds bit 0x00080000, which makes init use mPrivateServer as the
     * stream name, and bit 0x00040000, before running the normal init. mPrivateServer is assigned
     * even if that init then fails.
     */
    public static boolean init(int flags, String server)
    {
        mPrivateServer = server;
        //Use the private server
        flags = flags | 0x00080000 | 0x00040000;
        return init(flags);
    }

    /**
     * Logs the details of an error on any 'occurrence'.
     * <p/>
     * Upon notification of the error the details of the exception are logged along with a number of
     * generated or system generated details.
     *
     * @param exception    The Throwable object whose details will be recorded.
     * @param showStackTrace true if you wish the stack trace to be logged, false if you want only the first line of the
     *                       loggged into the event.
     *                       NOTE: This boolean should be set to false when showStackTrace may cause duplicates in
     *                       error reporting.
     *
     * @return Returns true if the event was successfully logged, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logError(Throwable exception, boolean showStackTrace)
    {
        // Handler rejects a null exception with INVALID_PARAMETERS.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logError - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logError(exception, showStackTrace);
    }

    /**
     * Logs that a single 'occurrence' of a specific event has taken place.
     * Simple event with no parameters recorded in the event log
     *
     * @param eventName The name of the event that has taken place; e.g. 'login'.
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logEvent(String eventName)
    {
        // Handler rejects null or empty names. It also rejects the reserved names initialboot,
        // update, inapppurchasecompleted, sessionended and error, compared without case, unless
        // the behaviour flags lift that check.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logEvent(eventName);
    }

    /**
     * Log that a single 'occurrence' of a specific event has taken place, with a single parameter.
     * Event with a single parameter string, e.g. highScore=100
     *
     * @param eventName   The name of the event that has taken place i.e. something happened; e.g. 'login'.
     * @param jsonParams The value for the given event name; e.g. highscore: '100' (these KV pairs are
     *                   stored against the event record).
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logEvent(String eventName, String jsonParams)
    {
        // Besides the name checks, Handler rejects a null or empty value.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logEvent(eventName, jsonParams);
    }

    /**
     * Log that a single 'occurrence' of a specific event has taken place, with a number of parameters recorded against the
     * events.
     *
     * @param eventName   The name of the event that has taken place i.e. something happened; e.g. 'GameLoaded'.
     * @param eventParams The mapped values related to the event, as a Map<String, String> of name/value pairs;
     *                    e.g. 'version: 1.0.0'
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logEvent(String eventName, Map<String, String> eventParams)
    {
        // Besides the name checks, Handler rejects a null or empty map.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logEvent(eventName, eventParams);
    }

    /**
     * Logs a completed in-app purchase.
     *
     * @param productId     The ID of the item purchased
     * @param receiptId     The ID of the receipt affiliated to the purchase of the specified productId
     * @param encodedJSON   The verification data for the purchase (may be null)
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logPurchase(String productId, String receiptId, String encodedJSON)
    {
        // Handler requires a non-empty productId and a non-null receiptId. An empty receiptId is
        // accepted, and a null encodedJSON is stored as an empty string.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logPurchase - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logPurchase(productId, receiptId, encodedJSON);
    }

    /**
     * Logs a sequence of one or more touch events that can be related to the same touch event/connected
     * to the same touch 'chain'.
     * This latch of touches is recorded as a single event.
     * No event is logged into metrics system until the closeTouchEvents function has been called.
     * This can be useful to see the history of a touch event and how multiple touch events relate to
     * each other.
     *
     * @param id   The ID of the touch event being reported by this function.
     * @param x    The X coordinate of the touch event.
     * @param y    The Y coordinate of the touch event.
     * @param size Specifies the size/radius of the touch event; i.e. the size of the touch point
     *             recorded by the touch screen.
     * @param flags Modifying flags associated to the touch event.
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean logTouchEvent(String id, short x, short y, int size, int flags)
    {
        // Handler checks only that id is non-null and non-empty.
        com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NONE);
        if (mMetricsHandler == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
            com.calvotor.hlsdk.error.Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        return mMetricsHandler.logTouchEvent(id, x, y, size, flags);
    }

    /**
     * Called at the end of the application lifecycle to close the session, stop any pending
     * requests and release the metrics objects.
     *
     * @return Returns true on successful completion, false if an error occurred during the log
     * attempt (see Error.getLastError for reason of failure).
     */
    public static boolean shutdown()
    {
        // Like init, this requires a registered library. A failure leaves every object and the log
        // channel in place.
        Context context = null;

        com.calvotor.hlsdk.error.Error.Type eError = Error.Type.NONE;

        context = Properties.context();

        do
        {
            if (context == null)
            {
                //The library must be registered before shutdown is called
                eError = Error.Type.NOT_REGISTERED;
                break;
            }

            // init creates all five objects together, so the others are non-null whenever the
            // handler is.
            if (mMetricsHandler != null)
            {
                //Shutdown the session - end any active sessions and other clean up required
                mMetricsSession.close();
                mMetricsData.shutdown();
                mMetricsPing.shutdown();

                //No longer need any of the metrics data instances
                mMetricsHandler = null;
                mMetricsData = null;
                mMetricsCache = null;
                mMetricsPing = null;
                mMetricsSession = null;
            }
            else
            {
                //Cannot shutdown session before it has been initialised
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Metrics.shutdown - System has not been initialised");
                eError = Error.Type.NOT_INITIALISED;
                break;
            }

            //Close the debug log channel, flushing it if requested by the behaviour flags
            boolean flush = ((mBehaviourFlags & 0x00004000) != 0);
            Logging.closeLogChannel(context, mDebugChannel, flush);

            //Cleanup the library's log instance
            mDebugChannel = null;
            return true;
        }
        while (false);

        com.calvotor.hlsdk.error.Error.setLastError(eError);

        return false;
    }
}
