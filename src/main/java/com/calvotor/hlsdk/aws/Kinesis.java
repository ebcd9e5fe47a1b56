/*
 * Sends byte records to Kinesis streams through a blocking or an asynchronous AWS client, each
 * built lazily from the provider in Authentication and cached in a static field. Asynchronous
 * posts are tracked in a shared pending list, and a completion handler reports to the caller's
 * Result only if it can still remove itself from that list, so cancelRequests silences outstanding
 * callbacks by emptying it. credentialsCleared drops both clients and credentialsSet rebuilds the
 * asynchronous one. Outcomes reach the caller through Result.response, 200 on success and 0 with a
 * message on failure.
 */
package com.calvotor.hlsdk.aws;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.kinesis.AmazonKinesisAsyncClient;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;
import com.calvotor.hlsdk.network.Identifier;
import com.calvotor.hlsdk.network.Result;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class Kinesis
{
    /**
     * Async posts still awaiting a handler callback; every access synchronizes on this list, which
     * is how cancelRequests and the handlers agree on who reports.
     */
    private static List<PutRequest> sPendingRequests = new ArrayList<PutRequest>(3);
    /**
     * Both clients are created on first use and set back to null by credentialsCleared, so the
     * next post rebuilds them from the provider current at that time.
     */
    private static AmazonKinesisClient sBlockingKinesisClient;
    private static AmazonKinesisAsyncClient sAsyncKinesisClient;


    /**
     * One handler per asynchronous post; it is found in the pending list by identity, since equals
     * is not overridden here.
     */
    private static class PutRequest implements AsyncHandler<PutRecordRequest, PutRecordResult>
    {
        private final Result mResultCallback;
        /**
         * Assigned only after putRecordAsync returns; cancelRequests skips entries where it is
         * still null.
         */
        private Future<PutRecordResult> mResult = null;

        public PutRequest(Result callback)
        {
            mResultCallback = callback;
        }

        public void onError(final Exception exception)
        {
            // Removal acts as a claim: whichever of cancelRequests or this handler removes the
            // entry first decides whether the callback runs, so the caller hears at most once.
            if (!findPendingRequestAndRemove(this))
            {
                // Request cancelled
                return;
            }
            mResultCallback.response(0, exception.getMessage());
        }

        @Override
        public void onSuccess(final PutRecordRequest putRecordRequest, final PutRecordResult putRecordResult)
        {
            if (!findPendingRequestAndRemove(this))
            {
                // Request cancelled
                return;
            }
            mResultCallback.response(200, "Successfully posted");
        }

        /**
         * Returns true only to the caller that actually removed the entry; a second call for the
         * same request returns false.
         */
        private static boolean findPendingRequestAndRemove(final PutRequest request)
        {
            synchronized (sPendingRequests)
            {
                int i = sPendingRequests.indexOf(request);
                if (i == -1)
                {
                    return false;
                }
                // Found
                sPendingRequests.remove(i);
            }
            return true;
        }
    }

    /**
     * The request is listed before the SDK call starts, so a completion that arrives quickly still
     * finds itself pending.
     */
    private static PutRequest addPendingRequest(final Result callback)
    {
        PutRequest p = new PutRequest(callback);
        synchronized (sPendingRequests)
        {
            sPendingRequests.add(p);
        }
        return p;
    }

    public static void cancelRequests()
    {
        synchronized (sPendingRequests)
        {
            for (PutRequest p : sPendingRequests)
            {
                if (p.mResult != null)
                {
                    // cancel(true) may interrupt a running call; clearing the list afterwards
                    // makes any handler that still fires return without calling back.
                    p.mResult.cancel(true);
                }
            }
            sPendingRequests.clear();
        }
    }

    public static void credentialsCleared()
    {
        sBlockingKinesisClient = null;
        sAsyncKinesisClient = null;
    }

    /**
     * No callback is passed, so a missing provider or a construction failure is silent and just
     * leaves the field null.
     */
    public static void credentialsSet()
    {
        sAsyncKinesisClient = initialiseAsyncClient(null);
    }

    private static AmazonKinesisAsyncClient initialiseAsyncClient(final Result callback)
    {
        if (!State.awsAvailable())
        {
            return null;
        }

        if (sAsyncKinesisClient == null)
        {
            final AWSCredentialsProvider provider = Authentication.defaultAuthentication();
            if (provider == null)
            {
                if (callback != null)
                {
                    callback.response(0, "No credentials provided");
                }
                return null;
            }
            // A constructor failure is reported and the field stays null, so the next call tries
            // again.
            try
            {
                sAsyncKinesisClient = new AmazonKinesisAsyncClient(provider);
            }
            catch (Exception e)
            {
                if (callback != null)
                {
                    callback.response(0, e.getMessage());
                }
                return null;
            }
        }
        return sAsyncKinesisClient;
    }

    private static AmazonKinesisClient initialiseBlockingClient(final Result callback)
    {
        if (sBlockingKinesisClient == null)
        {
            final AWSCredentialsProvider provider = Authentication.defaultAuthentication();
            if (provider == null)
            {
                if (callback != null)
                {
                    callback.response(0, "No credentials provided");
                }
                return null;
            }
            try
            {
                sBlockingKinesisClient = new AmazonKinesisClient(provider);
            }
            catch (Exception e)
            {
                if (callback != null)
                {
                    callback.response(0, e.getMessage());
                }
                return null;
            }
        }
        return sBlockingKinesisClient;
    }

    /**
     * Returns null without calling back when AWS is unavailable.
     */
    public static Identifier postData(final byte[] data, final String stream,
        final String partition,
        final int flags,
        final Result callback)
    {
        if (!State.awsAvailable())
        {
            return null;
        }

        // wrap shares the data array instead of copying it, so data must stay unchanged until an
        // asynchronous post completes.
        final ByteBuffer b = ByteBuffer.wrap(data);
        PutRecordRequest request = new PutRecordRequest().withData(b)
                                                         .withPartitionKey(partition)
                                                         .withStreamName(stream);
        // Bit 0 of the flags selects a blocking post
        if ((flags & 1) == 0)
        {
            // Example: flags 2 (binary 10) gives 0 here and posts asynchronously; flags 3 gives 1
            // and blocks.
            return postDataAsync(request, callback);
        }
        else
        {
            return postDataBlocking(request, callback);
        }
    }

    /**
     * Returns at once; the outcome arrives later through the PutRequest handler on the async
     * client's executor thread.
     */
    private static Identifier postDataAsync(final PutRecordRequest request, final Result callback)
    {
        // Held locally, as credentialsCleared may drop the shared field on another thread.
        final AmazonKinesisAsyncClient client = sAsyncKinesisClient = initialiseAsyncClient(callback);
        if (client == null)
        {
            // Error already posted
            return Identifier.InvalidRequest;
        }
        PutRequest p = addPendingRequest(callback);
        try
        {
            p.mResult = client.putRecordAsync(request, p);
        }
        catch (Exception e)
        {
            // The call never started, so the request is no longer pending.
            PutRequest.findPendingRequestAndRemove(p);
            callback.response(0, e.getMessage());
        }
        return Identifier.InvalidRequest;
    }

    /**
     * Runs on the caller's thread, so the callback has already fired, with 200 or 0, by the time
     * this returns.
     */
    private static Identifier postDataBlocking(final PutRecordRequest request, final Result callback)
    {
        sBlockingKinesisClient = initialiseBlockingClient(callback);
        if (sBlockingKinesisClient == null)
        {
            // Error already posted
            return Identifier.InvalidRequest;
        }
        try
        {
            sBlockingKinesisClient.putRecord(request);
            callback.response(200, "Successfully posted");
        }
        catch (Exception e)
        {
            callback.response(0, e.getMessage());
        }
        return Identifier.InvalidRequest;
    }

}
