// Stand-in for Google Play Games' entry point (the service can't be reached here): it hands out
// the stand-in clients for the signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	public static PlayersClient getPlayersClient( Activity a_activity, GoogleSignInAccount a_account )
	{
		return new PlayersClient();
	}

	public static AchievementsClient getAchievementsClient( Activity a_activity, GoogleSignInAccount a_account )
	{
		return new AchievementsClient();
	}

	public static GamesClient getGamesClient( Activity a_activity, GoogleSignInAccount a_account )
	{
		return new GamesClient();
	}
}
