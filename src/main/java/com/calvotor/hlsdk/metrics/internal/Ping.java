/*
 * Sends a per-session registration ping and keeps resending it until the server accepts it.
 * startSession and onKeysRegistered both lead to startPingingServer. That method creates a
 * scheduled executor for the session, builds the payload once and posts it. Each post first
 * schedules the same payload again 30 seconds later, so retries continue until a 200 response
 * cancels the pending tick, clears the events and sets pingSent. The payload is gzipped and
 * Base64-encoded, then sent through Kinesis or plain HTTP depending on State. endSession shuts the
 * executor down and resets the flags, so the next start rebuilds everything.
 */
package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.aws.Kinesis;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Request;
import com.calvotor.hlsdk.network.Result;
import com.calvotor.hlsdk.utilities.Base64Coder;
import com.calvotor.hlsdk.utilities.Compression;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;

public class Ping extends KeysListener
{
	public static final int DEFAULT_PING_INTERVAL_IN_SECONDS = 30;

	private Logging.DebugChannel mDebugChannel = null;
	private String mStreamName = null;
	private Cache mCache = null;
	private Event mEvents = null;
	private int mBehaviourFlags = 0;
	private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = null;
	private ThreadPoolExecutor.CallerRunsPolicy mScheduledThreadPoolPolicy = null;
	private ScheduledFuture<?> mScheduledPing = null;
	/**
	 * These flags are volatile because they are read and written from executor threads and network
	 * callback threads. mPingRequestInProgress keeps at most one post outstanding at a time.
	 */
	private volatile boolean mPingRequestInProgress = false;
	private volatile boolean mPingProcessStarted = false;
	private volatile boolean mPingSent = false;

	public Ping(Cache cache, Logging.DebugChannel debugChannel, String streamName, int flags)
	{
		mDebugChannel = debugChannel;
		mStreamName = streamName;
		mCache = cache;
		mEvents = new Event();
		mBehaviourFlags = flags;
	}

	private void cancelPingRequest()
	{
		if(mScheduledPing != null)
		{
			mScheduledPing.cancel(false);
			mScheduledPing = null;
		}
	}

	private void postPingData(final String data)
	{
		// Rescheduling comes before the in-progress check. A tick that finds the previous post
		// still waiting therefore does not break the cycle: it just pushes the next attempt 30
		// seconds out.
		schedulePingRequest(data);

		if(mPingRequestInProgress)
		{
			return;
		}

		if(data == null)
		{
			return;
		}

		mPingRequestInProgress = true;
		Logging.log(mDebugChannel, Logging.Level.DEBUG, "Pinging '%s' to register this user with the following data", mStreamName);
		Logging.log(mDebugChannel, Logging.Level.DEBUG, "%s", data);

		// Wire format: string bytes are gzipped, the gzip bytes are Base64-encoded to text, and
		// that text's bytes are what gets posted.
		byte dataAsGzip[] = Compression.compressDataAsGzip(data.getBytes(), mDebugChannel);
		String base64 = new String(Base64Coder.encode(dataAsGzip));
		byte dataAsBytesToSend[] = base64.getBytes();
		// Each session has its own executor, so a response that arrives once a new session has
		// started belongs to the old one and leaves the new session's ping alone.
		final ScheduledThreadPoolExecutor sessionExecutor = mScheduledThreadPoolExecutor;
		Result resultCallback = new Result()
		{
			@Override
			public void response(int statusCode, String errMsg)
			{
				// A response is dropped only when a newer session's executor exists. After
				// endSession, with the field null, a late response is still processed.
				if(mScheduledThreadPoolExecutor != null && sessionExecutor != mScheduledThreadPoolExecutor)
				{
					return;
				}
				Logging.log(mDebugChannel, Logging.Level.DEBUG, "Ping response recieved with status code %d (expected %d)", statusCode, HttpStatus.SC_OK);
				if(errMsg != null)
				{
					Logging.log(mDebugChannel, Logging.Level.DEBUG, "- %s", errMsg);
				}

				// Request reports transport failures as status 0, so anything other than 200,
				// including 0, leaves the scheduled retry in place.
				if(statusCode == HttpStatus.SC_OK)
				{
					cancelPingRequest();
					mEvents.clearEvents();
					mCache.clearPingEvents();
					mPingSent = true;
				}
				else
				{
					Logging.log(mDebugChannel, Logging.Level.DEBUG, "Since the ping was not successful, it will be tried again later");
				}

				// Cleared on both outcomes so the next scheduled tick is allowed to post.
				mPingRequestInProgress = false;
			}
		};

		// Behaviour flag 0x8000 maps to bit 0 of the post flags. For example, flags 0x8000 give
		// httpPostFlags 1, and Request then runs the post on the calling executor thread instead
		// of spawning one.
		int httpPostFlags = 0;
		// Behaviour flag requesting synchronous HTTP posts
		if((mBehaviourFlags & 0x8000) != 0)
		{
			httpPostFlags = 1;
		}
		if(State.awsAvailable())
		{
			Kinesis.postData(dataAsBytesToSend, mStreamName, SessionState.identifier(), httpPostFlags, resultCallback);
		}
		else
		{
			Request.postData(dataAsBytesToSend, mStreamName, httpPostFlags, mDebugChannel, resultCallback);
		}
	}

	/**
	 * Returns null when no session exists. Otherwise it rebuilds the event list with a single
	 * "ping" event tagged with the session id, passes the list to the cache to append and save,
	 * and generates the payload tagged ping=yes under "PING".
	 */
	private String preparePingData()
	{
		String sessionIdentifier = SessionState.identifier();
		if(sessionIdentifier == null)
		{
			return null;
		}
		mEvents.clearEvents();

		Map<String, String> tmpTags = new HashMap<String, String>();
		tmpTags.put("session_id", sessionIdentifier);

		mEvents.registerEvent("ping", tmpTags, mDebugChannel);
		mCache.appendPingEvents(mEvents);
		mCache.savePingEvents(mEvents);

		tmpTags = new HashMap<String, String>();
		tmpTags.put("ping", "yes");
		return mEvents.generateEventData(tmpTags, "PING");
	}

	/**
	 * Cancelling first keeps at most one scheduled tick alive. With no executor, before a start or
	 * after endSession, nothing is scheduled and the retry cycle stops.
	 */
	private void schedulePingRequest(final String data)
	{
		cancelPingRequest();

		if(mScheduledThreadPoolExecutor != null)
		{
			mScheduledPing = mScheduledThreadPoolExecutor.schedule(new RunnablePingEventData(data), DEFAULT_PING_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
		}
	}

	/**
	 * Holds the payload built at session start, so every retry resends identical data rather than
	 * preparing new events.
	 */
	private class RunnablePingEventData implements Runnable
	{
		private String mDataToSend = null;

		RunnablePingEventData(String data)
		{
			mDataToSend = data;
		}

		@Override
		public void run()
		{
			postPingData(mDataToSend);
		}
	}

	/**
	 * Synchronized together with the mPingProcessStarted guard, so concurrent calls from
	 * startSession and onKeysRegistered start only one cycle. Flag 0x800 disables pinging
	 * entirely.
	 */
	private synchronized void startPingingServer()
	{
		if((mBehaviourFlags & 0x800) != 0)
		{
			// We've been told not to do a ping
			return;
		}

		if(mPingProcessStarted)
		{
			// We've started it already!
			return;
		}

		// Returning before mPingProcessStarted is set lets a later call, such as the
		// keys-registered callback, start the cycle once a session exists.
		if(SessionState.identifier() == null)
		{
			// We don't have a session established yet!
			return;
		}

		mPingProcessStarted = true;
		mPingSent = false;
		int coreSize = 10;
		// CallerRunsPolicy runs any task the pool rejects on the submitting thread. The two
		// policies below drop delayed and periodic tasks once the pool is shut down.
		mScheduledThreadPoolPolicy = new ThreadPoolExecutor.CallerRunsPolicy();
		mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(coreSize, mScheduledThreadPoolPolicy);
		mScheduledThreadPoolExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		mScheduledThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

		String data = preparePingData();
		postPingData(data);
	}

	/**
	 * shutdownNow also interrupts running tasks. Nulling the executor makes schedulePingRequest a
	 * no-op, which ends retries. mPingSent is not touched here; it is reset on the next start.
	 */
	public boolean endSession()
	{
		cancelPingRequest();
		if(mScheduledThreadPoolExecutor != null)
		{
			mScheduledThreadPoolExecutor.shutdownNow();
			mScheduledThreadPoolExecutor = null;
		}
		mPingRequestInProgress = false;
		mPingProcessStarted = false;
		mEvents.clearEvents();

		return true;
	}

	@Override
	public void onKeysRegistered(KeysListener.Components ignoredComponents)
	{
		startPingingServer();
	}

	public boolean pingSent()
	{
		return mPingSent;
	}

	/**
	 * Cancels the pending tick and empties both transports' pending lists, so in-flight responses
	 * no longer reach their callbacks. Unlike endSession, it leaves the executor and session flags
	 * as they are.
	 */
	public boolean shutdown()
	{
		cancelPingRequest();
		Kinesis.cancelRequests();
		Request.cancelRequests();
		return true;
	}

	public boolean startSession()
	{
		startPingingServer();
		return true;
	}
}
