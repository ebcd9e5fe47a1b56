/*
 * Tracks, in one static flag, that an activity launch is expected, so the next onPause call clears
 * the flag and is logged as ignored; onResume does nothing.
 */
package com.calvotor.sonicboomandroid.plugin;

import hardlight.hlcore.HLOutput;

public final class ApplicationLifecycle {
	private static boolean pauseTracking = false;	// flag set if we are tracking this pause request.

	public static void RegisterActivityLaunch() {
		pauseTracking = true;
		HLOutput.Log("HL_BILLING", "ApplicationLifecycle - Activity Launch!");
	}

    public static void onPause() {
		if( pauseTracking ) {
			pauseTracking = false;
			HLOutput.Log("HL_BILLING", "ApplicationLifecycle - onPause Ignored!");
		}
    }

    public static void onResume() {

    }

}
