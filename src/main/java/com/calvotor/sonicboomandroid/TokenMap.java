/*
 * Fixed identifier strings, plus one boolean switch, grouped by a name prefix for the service each
 * belongs to. All are static final compile-time constants, so Java copies their values into every
 * class that reads them, and those classes must be recompiled after a change.
 */
package com.calvotor.sonicboomandroid;

public class TokenMap {
	
	public static final String HLSDK_GAME_ID = "YOUR_HLSDK_GAME_ID";
	
	public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	
	public static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
	public static final String ADCOLONY_APP_SECRET = "YOUR_ADCOLONY_APP_SECRET";
	public static final String ADCOLONY_INCENTIVIZED_ZONE = "YOUR_ADCOLONY_INCENTIVIZED_ZONE";
	public static final String ADCOLONY_INTERSTITIAL_ZONE = "YOUR_ADCOLONY_INTERSTITIAL_ZONE";
	
	public static final String ADMOB_ADUNIT_ID = "YOUR_ADMOB_ADUNIT_ID";
	public static final String ADMOB_ADUNIT_NAME = "InterstitialAd";
	
	/**
	 * Being a constant false, any branch tested on it is settled at compile time.
	 */
	public static final boolean USE_MOPUB_TESTING = false;
	
	/**
	 * Phone and tablet get separate interstitial entries, so a caller has to choose one per
	 * device.
	 */
	public static final String MOPUB_INTERSTITIAL_ID_PHONE = "YOUR_MOPUB_INTERSTITIAL_ID_PHONE";
	public static final String MOPUB_INTERSTITIAL_ID_TABLET = "YOUR_MOPUB_INTERSTITIAL_ID_TABLET";
	public static final String MOPUB_REWARDED_ID = "YOUR_MOPUB_REWARDED_ID";
	public static final String MOPUB_INTERSTITIAL_ID_POSTITIAL = "YOUR_MOPUB_INTERSTITIAL_ID_POSTITIAL";
	
	// Take care with these test values. They can be different from the live ID's.
	public static final String MOPUB_INTERSTITIAL_ID_PHONE_TESTING = "YOUR_MOPUB_INTERSTITIAL_ID_PHONE_TESTING";
	public static final String MOPUB_INTERSTITIAL_ID_TABLET_TESTING = "YOUR_MOPUB_INTERSTITIAL_ID_TABLET_TESTING";
	public static final String MOPUB_REWARDED_ID_TESTING = "YOUR_MOPUB_REWARDED_ID_TESTING";
	
	public static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";
	
	public static final String UNITYADS_GAME_ID = "YOUR_UNITYADS_GAME_ID";
	public static final String UNITYADS_INTERSTITIAL_ZONE = "defaultZone";
	public static final String UNITYADS_REWARDED_ZONE = "rewardedVideoZone";
	
	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIG = "YOUR_CHARTBOOST_APP_SIG";
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Reuses the app's package name, as declared at the top of this file, as its value.
	 */
	public static final String VUNGLE_GAME_ID = "com.calvotor.sonicboomandroid";
}
