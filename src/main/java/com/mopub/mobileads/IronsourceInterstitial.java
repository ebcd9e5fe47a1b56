/*
 * MoPub custom-event adapter that serves interstitials through the ironSource MobileCore SDK.
 * loadInterstitial runs before everything else: it stores MoPub's listener, takes an optional
 * appId from the server extras, starts MobileCore on the Activity and asks it to load. A
 * successful load is reported at once if the SDK is already ready, or later from onAdUnitEvent
 * through the main-thread handler. m_ready makes sure the load is reported only once.
 * showInterstitial hands the listener to IronsourceActivity and launches it, and dismissals come
 * back through onAdUnitEvent.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;

import java.util.Map;

public class IronsourceInterstitial extends CustomEventInterstitial implements AdUnitEventListener{

	private String m_appId = "YOUR_MOBILECORE_APP_ID";
	private CustomEventInterstitialListener m_interstitialListener;
	private boolean m_ready = false;
	private Activity m_activity = null;
	private Handler mHandler = null; 

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
    	
    	// Bound to the main looper, so the loaded callback posted from onAdUnitEvent runs on the
    	// UI thread whatever thread the SDK calls from.
    	mHandler = new Handler( Looper.getMainLooper() );
		
		m_interstitialListener = customEventInterstitialListener;

		if ( serverExtras.containsKey("appId") )
		{
			m_appId = serverExtras.get("appId");
		}
		
		// MobileCore.init takes an Activity, so any other Context fails the load with a
		// configuration error and leaves m_activity null.
		if (context instanceof Activity)
		{
			m_activity = (Activity)context;
			MobileCore.init(m_activity, m_appId, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
			MobileCore.setAdUnitEventListener(this);
			MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.DEFAULT);

			// With an ad already cached, loaded is reported now and m_ready is set, so a later
			// AD_UNIT_READY event does not report it a second time.
			if(MobileCore.isReady(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.DEFAULT))
			{
				m_ready = true;
				m_interstitialListener.onInterstitialLoaded();
			}
		} else {
			m_interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}	        
    }

    @Override
    protected void showInterstitial() {
         if (MobileCore.isReady(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.DEFAULT))
         {
 			try
 			{ 
 				// The listener goes through a static setter because the Intent that starts the
 				// activity carries only its class.
 				IronsourceActivity.setMopubListener( m_interstitialListener );
 				
 				Intent i = new Intent(m_activity, IronsourceActivity.class);
 				m_activity.startActivity(i);						
 				
 			}catch (final Exception e) {
 				Log.e("MobileCore", "err: " + e.getLocalizedMessage());
 				m_interstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
 			}
         }else{
        	 // If no ad is ready at show time, the failure is reported as no fill.
        	 m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
         }
    }

	@Override
	protected void onInvalidate() {
		// The SDK's listener is static, so it lets go of this adapter here.
		MobileCore.setAdUnitEventListener(null);
	}
    
	@Override
	public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... params) {

		if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && eventType == EVENT_TYPE.AD_UNIT_READY)
		{
			if (! m_ready)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run() {	m_interstitialListener.onInterstitialLoaded(); }
				});
				m_ready = true;
			}
		}
		else if (eventType == EVENT_TYPE.AD_UNIT_DISMISSED)
		{
			// Dismissal is passed on for any ad unit, and it runs on the SDK's calling thread, not
			// through mHandler.
			m_interstitialListener.onInterstitialDismissed();
		}
	}
	
}
