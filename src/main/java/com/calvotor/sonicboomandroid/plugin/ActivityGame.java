package com.calvotor.sonicboomandroid.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLUnityCore;

import com.calvotor.sonicboomandroid.plugin.social.SocialManager;

/**
 * The launcher activity: adds the plugin's activity modules and gives the plugin's static entry
 * points the running activity, its context and preferences.
 */
public class ActivityGame extends ActivityCore
{
	private static ActivityGame s_activity;
	private static SocialManager s_socialManager;

	public static ActivityGame GetActivity()
	{
		return s_activity;
	}

	public static Context GetAppContext()
	{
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
		return s_activity.getSharedPreferences( s_activity.getPackageName(), Context.MODE_PRIVATE );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		s_activity = this;
		s_socialManager = new SocialManager();
		AddActivityModule( new HLUnityCore() );
		super.onCreate( savedInstanceState );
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
		s_socialManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( !s_socialManager.onActivityResult( requestCode, resultCode, data ) )
			super.onActivityResult( requestCode, resultCode, data );
	}
}
