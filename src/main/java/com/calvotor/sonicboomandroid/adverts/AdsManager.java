package com.calvotor.sonicboomandroid.adverts;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.MoPub;
import com.calvotor.sonicboomandroid.ActivityGame;
import com.calvotor.sonicboomandroid.ApplicationLifecycle;
import com.calvotor.sonicboomandroid.HLDebug;
import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.VunglePub;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static hub that passes activity lifecycle calls to MoPub, Chartboost and Vungle and owns the
 * single interstitial zone. Its state outlives activity recreation.
 */
public class AdsManager
{
    /**
     * Name of the Unity GameObject that receives UnitySendMessage calls. It must match the object
     * in the scene.
     */
    private static final String PLUGIN_NAME = "Plugin Controller";
    /**
     * Replaced on every onCreate. The lifecycle forwarders all use it, so onCreate must run before
     * any of them.
     */
    private static Activity s_activity = null;
    /**
     * Null until the UI-thread setup has run. CacheInterstitial, DisplayInterstitial and
     * ChangeAddUnits dereference it, so they must not be called earlier.
     */
    private static MoPubAdZone s_interstitialZone = null;

    /**
     * Set only at the end of the UI-thread setup. It stops a recreated activity from initialising
     * the SDKs again.
     */
    private static boolean s_setup = false;
    /**
     * Set on the UI thread right after Chartboost.startWithAppId. Until then onStart skips all
     * Chartboost calls.
     */
    private static boolean s_cbInit = false;
    /**
     * Recorded by onStart even before Chartboost exists. The setup runnable can then replay the
     * missed onStart and caching.
     */
    private static boolean s_cbStart = false;

    /**
     * Empty until setup picks a unit. DisplayInterstitial treats empty as having no unit and shows
     * nothing.
     */
    private static String s_addUnit = "";

    // Scheduled Thread Pool Executor
    private static final ScheduledThreadPoolExecutor s_scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Stores the activity every time, but posts the SDK setup only while s_setup is still false.
     */
    public static void onCreate(Activity activity)
    {
        // Store the activity!
        s_activity = activity;

        // If we havent been setup before
        if(!s_setup)
        {
            // Run the setup thread on the UI thread
            s_activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Initialise MoPub rewarded videos
                        MoPub.initializeRewardedVideo(s_activity);
                        // The listener is set before the first loadRewardedVideo below, so the
                        // outcome of that load reaches it.
                        MoPub.setRewardedVideoListener(new RewardedVideoListener());

                        // Initialise MoPub
                        MoPub.onCreate(s_activity);

                        // Cache Rewarded Adverts - FIXME - Hard coded UID
                        MoPub.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");

                        // If ChartBoost hasnt been initialised
                        if( !s_cbInit )
                        {
                            // Init ChartBoost
                            Chartboost.startWithAppId(s_activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
                            Chartboost.setLoggingLevel(CBLogging.Level.NONE);
                            Chartboost.setImpressionsUseActivities(true);

                            // Init ChartBoost on create
                            Chartboost.onCreate(s_activity);

                            // Mark chartboost as initiliased
                            s_cbInit = true;

                            // If we've already received a start event
                            if(s_cbStart)
                            {
                                // Forward chartboost on start
                                Chartboost.onStart(s_activity);

                                // Cache any ads now that we're initialised
                                Chartboost.cacheMoreApps("Default");
                                Chartboost.cacheInterstitial("Home Screen");
                            }
                        }

                        // Init Vungle
                        VunglePub vunglePub = VunglePub.getInstance();
                        vunglePub.init(s_activity, "YOUR_VUNGLE_APP_ID");

                        // Init InMobi
                        InMobiSdk.init(s_activity, "YOUR_INMOBI_ACCOUNT_ID");
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);

                        // Set the correct ad unit for interstitials
                        s_addUnit = ActivityGame.IsTabletDevice() ? "YOUR_MOPUB_TABLET_AD_UNIT_ID" : "YOUR_MOPUB_PHONE_AD_UNIT_ID";

                        // Create the MoPub ad zone and cache the entity
                        s_interstitialZone = new MoPubAdZone(s_activity, s_addUnit);
                        // Starts loading at once so an interstitial may be ready by the first
                        // request. cache() only loads while the zone is Idle.
                        s_interstitialZone.cache();

                        // Everything is setup
                        s_setup = true;

                        // Log out that we've init the ad unit
                        HLDebug.Log("HL_ADS", "Initialised unit " + s_addUnit);
                        HLDebug.Log("HL_ADS", "Setup Complete, zones caching!");
                    }
                }
            );
        }
    }

    /**
     * MoPub is always forwarded. Chartboost is forwarded only once initialised, otherwise the
     * start is remembered for setup.
     */
    public static void onStart()
    {
        // Forward mopub on start
        MoPub.onStart(s_activity);

        // Forward chartboost on start
        if(s_cbInit)
        {
            Chartboost.onStart(s_activity);

            // Cache and ads now that we've started
            Chartboost.cacheMoreApps("Default");
            Chartboost.cacheInterstitial("Home Screen");
        }

        // Let the ads manager know we've started
        s_cbStart = true;
    }

    /**
     * Needs s_activity, which is set by onCreate.
     */
    public static void onResume()
    {
        // Forward messages
        MoPub.onResume(s_activity);
        Chartboost.onResume(s_activity);
        VunglePub.getInstance().onResume();
    }

    public static void onPause()
    {
        // Forward messages
        MoPub.onPause(s_activity);
        Chartboost.onPause(s_activity);
        VunglePub.getInstance().onPause();
    }

    public static void onStop()
    {
        // Forward messages
        MoPub.onStop(s_activity);
        Chartboost.onStop(s_activity);
    }

    public static void onDestroy()
    {
        // Forward messages
        MoPub.onDestroy(s_activity);
        Chartboost.onDestroy(s_activity);
    }

    /**
     * Chooses the tablet or phone unit. When it matches the current unit nothing happens and the
     * loaded ad is kept. Otherwise the zone's interstitial is destroyed and a new load starts.
     */
    public static void ChangeAddUnits(final String phoneAdUnit, final String tabletAdUnit)
    {
        // Run this on the UI thread
        s_activity.runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Work out what ad unit to use
                    String newAddUnit = (ActivityGame.IsTabletDevice())? tabletAdUnit : phoneAdUnit;

                    // If the new and old unit are the same
                    if(s_addUnit.equals(newAddUnit) )
                    {
                        // Log out nothing is changing
                        HLDebug.Log("HL_ADS", "No need to change unit " + s_addUnit);
                    }
                    else
                    {
                        // Store the new add unit
                        s_addUnit = newAddUnit;

                        // Change and recache
                        s_interstitialZone.ChangeAddUnit(s_addUnit);
                        s_interstitialZone.cache();

                        // Log out new ad unit
                        HLDebug.Log("HL_ADS", "Changing unit " + s_addUnit);
                    }
                }
            }
        );
    }

    public static void CacheInterstitial()
    {
        // Cache the ad
        s_interstitialZone.cache();
    }

    /**
     * Shows only when the zone reports ready and a unit is set. isReady may itself start a reload
     * after 10 s without an ad. The launch is registered before display so it is recorded before
     * the ad opens.
     */
    public static void DisplayInterstitial()
    {
        // If we have an ad to show and we have an ad unit
        if(s_interstitialZone.isReady() && !"".equals(s_addUnit))
        {
            // Register incoming activity
            ApplicationLifecycle.RegisterActivityLaunch();

            // Display
            s_interstitialZone.display();
        }
    }

    /**
     * This unit id must match the one loaded in setup and in RewardedVideoFailed.
     */
    public static boolean IsIncentivizedReady()
    {
        // FIXME - Hard coded UID
        return MoPub.hasRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
    }

    public static void DisplayIncentivized()
    {
        Chartboost.setImpressionsUseActivities(true);

        // Register incoming activity
        ApplicationLifecycle.RegisterActivityLaunch();

        // FIXME - Hard coded UID
        MoPub.showRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
    }

    /**
     * UnitySendMessage carries only a string, so the result is sent as "true" or "false".
     */
    public static void RewardedVideoEnded(boolean success)
    {
        String message = (success)? "true" : "false";

        // Send message to Unity
        UnityPlayer.UnitySendMessage(PLUGIN_NAME, "RewardedVideoEnded", message);
    }

    /**
     * Schedules one reload 60 s after each failure. Repeated failures each queue their own retry.
     * The single-thread executor only waits; the MoPub call is moved onto the UI thread.
     */
    public static void RewardedVideoFailed()
    {
        // Build a delayed runnable
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Run this on the UI thread
                s_activity.runOnUiThread
                (
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Log
                            HLDebug.Log("HL_ADS", "Re-trying caching rewarded ads after 60 seconds wait");

                            // Re-try
                            MoPub.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
                        }
                    }
                );
            }
        };

        // Schedule the runnable
        s_scheduledThreadPoolExecutor.schedule(runnable, 60, TimeUnit.SECONDS);
    }

    /**
     * Uses the same "Default" location that onStart and setup cache.
     */
    public static boolean IsMoreAppsReady()
    {
        // Return if the more apps is ready
        return Chartboost.hasMoreApps("Default");
    }

    public static void DisplayMoreGames()
    {
        // Run this on the UI thread
        ActivityGame.GetActivity().runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Register incoming activity
                    ApplicationLifecycle.RegisterActivityLaunch();
                    Chartboost.setImpressionsUseActivities(true);

                    // Post the more apps
                    Chartboost.showMoreApps("Default");
                }
            }
        );
    }

    /**
     * Shows the "Home Screen" interstitial only when Chartboost already has one. Otherwise it does
     * nothing and starts no caching.
     */
    public static void DisplayCrossPromo()
    {
        // Run this on the UI thread
        ActivityGame.GetActivity().runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // If chartboost has an interstitial available
                    if (Chartboost.hasInterstitial("Home Screen"))
                    {
                        // Register incoming activity
                        ApplicationLifecycle.RegisterActivityLaunch();
                        Chartboost.setImpressionsUseActivities(true);

                        // Show the interstitial
                        Chartboost.showInterstitial("Home Screen");
                    }
                }
            }
        );
    }
}
