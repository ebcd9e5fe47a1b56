package com.calvotor.sonicboomandroid;

import com.calvotor.sonicboomandroid.analytics.HLAnalyticsInterface;

public final class ApplicationLifecycle {

    // We want to ignore onPause() events when we launch a browser to open a URL
    private static boolean pauseTracking = false;
    /**
     * Call this before startActivity, so the pause caused by that launch is the one skipped rather
     * than a later real pause.
     */
    public static void RegisterActivityLaunch() { pauseTracking = true; HLDebug.Log(HLDebug.TAG_BILLING, "ApplicationLifecycle - Activity Launch!"); }


    // Called by the activity
    public static void onPause()
    {
        if(pauseTracking) // Sometimes we want to ignore this cause the user is simply launching the browser
        {
            // Reset so that only one pause is skipped; the next real pause ends the session.
            pauseTracking = false;
            HLDebug.Log(HLDebug.TAG_BILLING, "ApplicationLifecycle - onPause Ignored!");
        }
        else // The user must have actually got sent to the background
        {
            HLAnalyticsInterface.EndSession();
        }
    }

    // Called by the activity
    public static void onResume()
    {
        // A session is started on every resume, including after a skipped pause.
        HLAnalyticsInterface.StartSession();
    }


}
