// Stand-in for the AppLovin SDK's privacy settings (an ad service that can't run here): it keeps
// the last value of each setting for tests to read.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings
{
	public static boolean hasUserConsent;
	public static boolean isAgeRestrictedUser;
	public static boolean isDoNotSell;

	public static void setHasUserConsent( boolean a_hasUserConsent, Context a_context )
	{
		hasUserConsent = a_hasUserConsent;
	}

	public static void setIsAgeRestrictedUser( boolean a_isAgeRestrictedUser, Context a_context )
	{
		isAgeRestrictedUser = a_isAgeRestrictedUser;
	}

	public static void setDoNotSell( boolean a_doNotSell, Context a_context )
	{
		isDoNotSell = a_doNotSell;
	}
}
