/*
 * Static entry points that pass social and Google Play Games requests to the SocialManager held by
 * ActivityGame. Each forwarding call relies on that manager, which ignores requests until
 * SocialInitialise has set it up.
 */
package com.calvotor.sonicboomandroid.plugin.social;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

public class HLSocialInterface
{
	public static void SocialAuthenticate()
	{
	}
	
	public static void SocialRequestFriendsList(String platform)
	{
		// Requests tagged "fb" are dropped, and any other platform string, null included, goes to
		// the manager.
		if ("fb".equals(platform))
			return;

		ActivityGame.GetSocialManager().getFriends();
	}
	
	public static void SocialRequestAvatarImage(String platform, String userPhoto)
	{
		if ("fb".equals(platform))
			return;

		ActivityGame.GetSocialManager().requestAvatar(userPhoto);
	}
	
	public static void SocialShare(String title, String content)
	{
	}
	
	public static void SocialInviteFriend(String message, String clip, String userId, String analytic)
	{
	}
	
	public static void ShareScreenshot(String message, String userId, String analytic)
	{
	}
	
	public static int SocialIsLoggedIn()
	{
		return 0;
	}
	
	public static void SocialInitialise()
	{
		// The manager ignores later calls once it is set up, so calling this again is harmless.
		ActivityGame.GetSocialManager().initialise(ActivityGame.GetActivity());
	}
	
	public static void SocialLogout()
	{
	}
	
	public static void SocialReportAchievement(String achievementId, float percentageComplete)
	{
		// The cast truncates toward zero, so 99.9 is reported as 99 and a report never rounds up
		// to 100.
		ActivityGame.GetSocialManager().reportAchievement(achievementId, (int)percentageComplete);
	}
	
	public static void GooglePlaySignin()
	{
		ActivityGame.GetSocialManager().signIn();
	}
	
	public static void GooglePlaySignout()
	{
		ActivityGame.GetSocialManager().signOut();
	}
	
	public static boolean IsGooglePlayLoggedIn()
	{
		return ActivityGame.GetSocialManager().isLoggedIn();
	}
	
	public static void DisplayAchievements()
	{
		ActivityGame.GetSocialManager().showAchievements();
	}
}
