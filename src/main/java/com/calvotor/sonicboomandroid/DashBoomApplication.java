/*
 * Application subclass whose onCreate adds nothing beyond the superclass startup.
 */
package com.calvotor.sonicboomandroid;

import android.app.Application;

public class DashBoomApplication extends Application {
	 public void onCreate() {
		    super.onCreate();
	 }
}
