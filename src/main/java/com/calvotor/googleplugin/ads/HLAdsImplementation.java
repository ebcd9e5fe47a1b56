/*
 * Fetches the device's advertising ID and its limit-ad-tracking flag on a background thread and
 * reports them through the supplied callbacks. The result goes to Success with both values, or to
 * Failure with the caught exception. Each initialise call creates its own single-thread executor.
 */
package com.calvotor.googleplugin.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calvotor.sharedplugin.ads.IAdsCallbacks;
import com.calvotor.sharedplugin.ads.IAdsInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HLAdsImplementation implements IAdsInterface
{
	//--------------------------------------------------------------------------------------------------------------
	@Override
	public void initialise(final Context context, final IAdsCallbacks callbacks) 
	{
		ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(() -> 
   		{
			try 
			{
				// This lookup blocks, and the library rejects calls from the main thread, so it
				// runs on the executor.
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				callbacks.Success(info.getId(), info.isLimitAdTrackingEnabled());
			} 
			catch (Exception e) 
			{
				callbacks.Failure(e);
			}
   			
   		});
		// The worker ends once this one task has run.
		pool.shutdown();
	}
	//--------------------------------------------------------------------------------------------------------------
}
