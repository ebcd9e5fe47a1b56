/*
 * Stores, in the game's shared preferences, whether a Google Play Games sign-in should be tried,
 * for the platform layer to set and read.
 */
package com.calvotor.sonicboomandroid.plugin.social;

import android.content.SharedPreferences;

import com.calvotor.sharedplugin.social.IGPGCallbacks;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;

public class SocialCallbacks implements IGPGCallbacks
{
	private static final String GPG_TRY_LOGIN_KEY = "gpg_trylogin_key";
	
	@Override
	public void setTryLogin(boolean enable)
	{		
		SharedPreferences.Editor editor = ActivityGame.GetPreferences().edit();
		editor.putBoolean(GPG_TRY_LOGIN_KEY, enable);
		// commit writes to storage synchronously before returning.
		editor.commit();			
	}

	@Override
	public boolean getTryLogin()
	{
		SharedPreferences prefs = ActivityGame.GetPreferences();
		// The default is true, so a fresh install tries to sign in until false is stored.
		return prefs.getBoolean(GPG_TRY_LOGIN_KEY, true);
	}
}
