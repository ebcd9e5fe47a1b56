/*
 * Extends the multidex application base and wraps its startup: onCreate logs, runs the DexBridge
 * pre-create hook, reaches the superclass onCreate through a static and a private helper, then
 * marks the application launch step in StartTimeStats.
 */
package com.calvotor.sonicboomandroid.plugin;

import android.support.multidex.MultiDexApplication;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DashBoomApplication extends MultiDexApplication {
    public static void callOnCreate(DashBoomApplication application) {
        application.superOnCreate();
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/calvotor/sonicboomandroid/plugin/DashBoomApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // The superclass onCreate runs only here, after the pre-create hook and before the launch
        // status is recorded.
        callOnCreate(this);
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.Application);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
