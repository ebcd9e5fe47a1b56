package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.aws.Kinesis;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Identifier;
import com.calvotor.hlsdk.network.Request;
import com.calvotor.hlsdk.network.Result;
import com.calvotor.hlsdk.utilities.Base64Coder;
import com.calvotor.hlsdk.utilities.Compression;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns the current event list and its upload. After each logged event the list is saved to the
 * cache as 'current data'. Finished payloads are queued in the cache and posted from there.
 */
public class Data extends KeysListener
{
    private Cache mMetricsCache = null;                         //The cache object used for storing previously saved content
    private Ping mMetricsPing = null;                           //The metrics ping object
    private String mStreamName = null;                          //The stream the metrics data is posted to
    private int mFlags = 0;                                     //Flags which determine how the metrics data will be processed
    private Logging.DebugChannel mDebugChannel = null;          //The debug channel log call will be written to

    private Event mEvents = null;                               //The object which handles the events and parameters

    /**
     * flushCachedData and flushQueuedData set this, and neither starts another post while it is
     * non-null. The response callback always clears it.
     */
    private String mPendingData = null;                         //The cached data currently being posted
    /**
     * True only when the post in flight came from the cache queue. A successful response then
     * moves on to the next queued entry.
     */
    private boolean mPendingDataFromCache = false;              //Flags whether the currently pending data is from the cache memory or from the current data

    public Data (String streamName, Cache metricsCache, Ping metricsPing, int behaviourFlags, Logging.DebugChannel debugChannel)
    {
        mMetricsCache = metricsCache;
        mMetricsPing = metricsPing;

        mStreamName = streamName;
        mFlags = behaviourFlags;
        mDebugChannel = debugChannel;

        //Setup the event object
        mEvents = new Event();

        // Runs before any new event can overwrite the current data saved by the previous run.
        retrivePreviouslySavedContent();
    }

    /**
     * Produces one payload from all registered events plus the fields ping=no, ping_sent=yes|no
     * and saved_event=no. retrivePreviouslySavedContent rewrites saved_event to yes when it
     * recovers data.
     */
    private String generateMetricsData()
    {
        Map<String, String> generatedEvent = new HashMap<String, String>(3);
        generatedEvent.put("ping", "no");
        generatedEvent.put("ping_sent", mMetricsPing.pingSent() ? "yes" : "no");
        generatedEvent.put("saved_event", "no");

        //Generate the event data from the events registered so far along with these params
        return mEvents.generateEventData(generatedEvent, null);
    }


    private Identifier postEventData(String data, String streamName)
    {
        // The bytes sent are the Base64 text of the gzip output. data.getBytes() uses the platform
        // default charset.
        byte [] eventsPayload = Compression.compressDataAsGzip(data.getBytes(),mDebugChannel);

        eventsPayload = new String(Base64Coder.encode(eventsPayload)).getBytes();

        Identifier id = Identifier.InvalidRequest;
        Result result = new Result()
        {
            public void response(int statusCode, String responseBody)
            {
                //Check for bad request/data error
                Logging.log(mDebugChannel, Logging.Level.DEBUG, "Logging response recieved with status code %d (expected %d)", statusCode, HttpURLConnection.HTTP_OK);
                if (responseBody != null)
                {
                    Logging.log(mDebugChannel, Logging.Level.DEBUG, "- %s", responseBody);
                }

                boolean flushCache = false;
                // Anything other than 200 leaves the cache untouched, so the entry is retried on a
                // later flush.
                if (statusCode != HttpURLConnection.HTTP_OK)
                {
                    //The data stays in the local cache so it can be sent later
                    Logging.log(mDebugChannel, Logging.Level.WARNING, "The data has been cached and will be sent later");
                }
                else
                {
                    //Move to the next Cached data, check if there is any more data to be send (success implies there *was* cached data to send)
                    flushCache = mPendingDataFromCache;
                    // Pops on every 200, whether the post came from the cache queue or from
                    // flushQueuedData, which cached its payload just before posting.
                    mMetricsCache.popCachedData();
                }

                //Regardless of success or failure there is no data currently pending sending
                mPendingDataFromCache = false;
                mPendingData = null;

                //If the current POST was from the cache then attempt to flush any data that is next in the cached queue
                if (flushCache)
                {
                    flushCachedData();
                }
            }
        };

        // Bit 0x00008000 selects the value 1, rather than 0, passed to whichever transport is
        // used.
        boolean debug = ((mFlags & 0x00008000) != 0);
        if (State.awsAvailable())
        {
            Kinesis.postData(eventsPayload, streamName, SessionState.identifier(), debug ? 1 : 0, result);
        }
        else
        {
            Request.postData(eventsPayload, streamName, debug ? 1 : 0, mDebugChannel, result);
        }
        return id;
    }

    private void retrivePreviouslySavedContent()
    {
        //Check if the app had previously shutdown but data existed in the current metrics data or if
        //the app did not shutdown correctly and data was left in the current data the app failed to send
        //For either case, try to load and re-generate the saved and resend the data
        String loadedContent = mMetricsCache.getCurrentData();
        // Non-empty leftover current data means the previous run ended without sending it. The
        // match is exact text, so "saved_event":"no" becomes "saved_event":"yes", but a variant
        // with a space after the colon would not be rewritten.
        if ((loadedContent != null) && (loadedContent.length() != 0))
        {
            String contentWithWarning = loadedContent.replaceAll("\"saved_event\":\"no\"", "\"saved_event\":\"yes\"");

            mMetricsCache.cacheData(contentWithWarning);
        }

        //Empty the current data, as we have either re-saved the loaded data back into the saved queue
        //(along with a warning) or there was no data to begin with
        mMetricsCache.clearCurrentData();
    }

    private void saveCurrentMetricsData()
    {
        //Save the current metrics data as a copy in the cache; if the app unexpectedly shuts down before
        //we can flush/send the data we can store it for later retrieval
        String metricsData = generateMetricsData();
        // A null result leaves the previously saved copy in place.
        if (metricsData != null)
        {
            mMetricsCache.saveCurrentData(metricsData);
        }
    }

    public boolean endSession()
    {
        //Send the queued events unless disabled by the behaviour flags
        if ((mFlags & 0x00000400) == 0)
        {
            //Set up the generated metrics data (this will leave the events list empty)
            flushQueuedData();
        }
        return true;
    }

    public boolean flushCachedData()
    {
        //If we have requested not to automatically send cached data then we should not attempt to do so here
        if ((mFlags & 0x00002000) != 0)
        {
            return false;
        }

        //Stop if there is currently data pending send
        if (mPendingData != null)
        {
            return false;
        }

        //Get the next entry in the cached data, if no entries then do nothing
        String cachedString = mMetricsCache.peekCachedData();
        // An empty queue returns true. false means only that cache sending is disabled or a post
        // is already in flight.
        if (cachedString == null)
        {
            //No more event logs to be sent
            return true;
        }

        //Register this data that is going to be sent
        mPendingData = cachedString;
        mPendingDataFromCache = true;

        Logging.log(mDebugChannel, Logging.Level.DEBUG, "Sending cached event to %s", mStreamName);
        Logging.log(mDebugChannel, Logging.Level.DEBUG, cachedString);

        postEventData(cachedString, mStreamName);

        return true;
    }

    public boolean flushQueuedData()
    {
        boolean bReturn = false;

        Error.Type eError = Error.Type.NONE;

        do
        {
            // Without a session identifier nothing is generated, cached or cleared, and the events
            // stay in the list.
            if (SessionState.identifier() == null)
            {
                //Cannot send or cache metrics data if the identifier has not been initialised
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to flush the metrics data before a the key identifier has been provided");
                eError = Error.Type.NO_IDENTIFIERS;
                break;
            }

            //Now generate the current metrics data and reset the event list
            if (mEvents.eventsRegistered())
            {
                // Order keeps the data in at least one place at every step: it is cached first,
                // then the event list and the saved current data are cleared.
                String metricsData = generateMetricsData();

                //Put this in as the queued item
                mMetricsCache.cacheData(metricsData);

                //Empty the list of events
                mEvents.clearEvents();
                
                //Clear the current data saved, as it will be reset and re-saved with the new params
                mMetricsCache.clearCurrentData();

                //Check if there is currently data being sent
                if (mPendingData != null)
                {
                    //Nothing more to do (the data has been cached and at some point in the future it will be sent)
                    Logging.log(mDebugChannel, Logging.Level.WARNING, "Data is already being sent to the metrics server, the data has been cached and will be sent later");
                }
                else
                {
                    Logging.log(mDebugChannel, Logging.Level.DEBUG, "Sending queued events to %s", mStreamName);
                    Logging.log(mDebugChannel, Logging.Level.DEBUG, metricsData);

                    //Register this data that is going to be sent
                    mPendingData = metricsData;
                    postEventData(metricsData, mStreamName);
                }

                bReturn = true;
                break;
            }

            //No metrics data has been set up
            Logging.log(mDebugChannel, Logging.Level.WARNING, "Attempting to send data but no metric data exists");
            // No registered events gives NO_DATA and a false return.
            eError = Error.Type.NO_DATA;
        }
        while (false);

        if (bReturn == false)
        {
            Error.setLastError(eError);
        }

        return bReturn;
    }

    public Event getEvents()
    {
        return mEvents;
    }

    public boolean newEventLogged()
    {
        // Re-saves the whole list after each logged event, so after an unexpected exit the next
        // start can requeue it.
        saveCurrentMetricsData();   //Save the events list to memory

        return true;
    }


    @Override
    public void onKeysRegistered(KeysListener.Components components)
    {
        //If we have logged an event prior to the keys being registered then first save it
        //As it will not be re-parsed during the session start
        if (mEvents.eventsRegistered())
        {
            saveCurrentMetricsData();
        }
    }

    public boolean shutdown()
    {
        //Stop any metrics requests as the object in question will be being destroyed
        Kinesis.cancelRequests();
        Request.cancelRequests();
        return true;
    }

    public boolean startSession()
    {
        //Send previously cached data unless disabled by the behaviour flags
        if ((mFlags & 0x00002000) == 0)
        {
            //Initialise the cache log-list (this is used to upload all metrics data in order)
            mMetricsCache.initialiseCacheList();

            //Flush any metrics data that was not registered on the previous run
            flushCachedData();
        }
        return true;
    }
}
