/*
 * Owns at most one GPGPlatform and passes lifecycle events and social requests to it. Until
 * initialise creates the platform, each request does nothing and each query returns false. If
 * block is called first, initialise never creates the platform.
 */
package com.calvotor.sonicboomandroid.plugin.social;

import android.app.Activity;
import android.content.Intent;

import com.calvotor.googleplugin.social.GPGPlatform;

import hardlight.hlcore.HLOutput;

public class SocialManager
{
	private GPGPlatform m_gpgPlatform = null;
	private boolean m_blocked = false;
	
	public void onStart() 
	{
	}
	
	public void onStop()
	{
	}
	
	/**
	 * Returning false tells the caller that this manager did not handle the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		HLOutput.Log("HL_SOCIAL","Social - onActivityResult " + requestCode);
		
		if (m_gpgPlatform == null)
			return false;
			
		return m_gpgPlatform.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onResume()
	{
		if (m_gpgPlatform == null)
			return;
		
		m_gpgPlatform.onResume();
	}
	
	public void onPause()
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void initialise(Activity activity)
	{ 		
		// initialise takes effect only once: a second call keeps the existing platform, and
		// calling block first keeps it null for good.
		if(m_blocked || m_gpgPlatform != null)
			return;
		
		m_gpgPlatform = new GPGPlatform();
		SocialCallbacks callbacks = new SocialCallbacks();		
		// SocialCallbacks lets the platform store and read the try-login flag.
		m_gpgPlatform.initialise(activity, callbacks);
	}
	
	public void block()
	{
		// This does not tear down a platform that already exists; it only stops later initialise
		// calls.
		m_blocked = true;
	}
	
	public void getFriends()
	{
		if (m_gpgPlatform == null)
			return;
				
		m_gpgPlatform.getFriends();
	}
	
	public void requestAvatar( String userPhotoUrl )
	{
		if (m_gpgPlatform == null)
			return;
				
		m_gpgPlatform.requestAvatar(userPhotoUrl);
	}
	
	public void reportAchievement(String achievementId, int percentage)
	{
		if (m_gpgPlatform == null)
			return;
		
		m_gpgPlatform.reportAchievement(achievementId, percentage);
	}
	
	public void signIn()
	{
		if (m_gpgPlatform == null)
			return;
		
		m_gpgPlatform.signIn();
	}
	
	public void signOut()
	{
		if (m_gpgPlatform == null)
			return;
		
		m_gpgPlatform.signOut();
	}
	
	public boolean isLoggedIn()
	{
		if (m_gpgPlatform == null)
			return false;
		
		return m_gpgPlatform.isLoggedIn();
	}
	
	public void showAchievements()
	{
		if (m_gpgPlatform == null)
			return;
		
		m_gpgPlatform.showAchievements();
	}
}
