/*
 * Launcher activity that publishes itself and one SocialManager through statics, so static plugin
 * calls can reach them. It registers the Unity core, advertisement, web view and notification
 * modules, and relays each lifecycle step to ApplicationLifecycle, the store and the social
 * manager. Both statics are overwritten on every onCreate, so a recreated activity replaces the
 * previous one for all callers.
 */
package com.calvotor.sonicboomandroid.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calvotor.sonicboomandroid.plugin.notifications.HLNotificationInterface;
import com.calvotor.sonicboomandroid.plugin.social.SocialManager;
import com.calvotor.sonicboomandroid.plugin.store.HLStoreInterface;
import com.calvotor.sonicboomandroid.plugin.webview.HLWebView;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLUnityCore;
import hardlight.hladvertisement.HLAdvertisement;
import hardlight.hlnotifications.HLNotifications;

/**
 * The launcher activity: adds the plugin's activity modules and gives the plugin's static entry
 * points the running activity, its context and preferences.
 */
public class ActivityGame extends ActivityCore
{
	/**
	 * Set in onCreate and never cleared, so after onDestroy it still points at the destroyed
	 * activity until a new one is created.
	 */
	private static ActivityGame s_activity;
	private static SocialManager s_socialManager;

	public static ActivityGame GetActivity()
	{
		return s_activity;
	}

	public static Context GetAppContext()
	{
		// s_activity is null until the first onCreate, so calling this earlier throws
		// NullPointerException.
		return s_activity.getApplicationContext();
	}

	public static SocialManager GetSocialManager()
	{
		return s_socialManager;
	}

	/**
	 * Private preferences file named after the package.
	 */
	public static SharedPreferences GetPreferences()
	{
		// Each call looks the file up again by package name, so every caller shares the same
		// preferences, and MODE_PRIVATE keeps them to this app's user id.
		return s_activity.getSharedPreferences( s_activity.getPackageName(), Context.MODE_PRIVATE );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The statics are set before super.onCreate, so any code that runs from the base onCreate
		// can already reach the activity and the social manager.
		s_activity = this;
		s_socialManager = new SocialManager();
		AddActivityModule( new HLUnityCore() );
		AddActivityModule( new HLAdvertisement() );
		AddActivityModule( new HLWebView() );
		AddActivityModule( new HLNotifications() );
		super.onCreate( savedInstanceState );
		// Billing and notifications are set up only after super.onCreate, once the modules have
		// been added and the base activity is created.
		HLStoreInterface.initialiseBilling( this );
		HLNotificationInterface.Initialize( this );
		// getExtras returns null when the launch intent carries no extras, so ParseBundle can
		// receive null.
		HLNotificationInterface.ParseBundle( getIntent().getExtras() );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		s_socialManager.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ApplicationLifecycle.onResume();
		HLStoreInterface.Resume();
		s_socialManager.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ApplicationLifecycle.onPause();
		s_socialManager.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		s_socialManager.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The social manager and the store are shut down before super.onDestroy, while the
		// activity is still valid.
		s_socialManager.onDestroy();
		HLStoreInterface.ShutDown();
		super.onDestroy();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The social manager sees each result first; the base class receives it only when the
		// social manager returns false.
		if( !s_socialManager.onActivityResult( requestCode, resultCode, data ) )
			super.onActivityResult( requestCode, resultCode, data );
	}
}
