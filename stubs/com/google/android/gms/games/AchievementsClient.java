// Stand-in for Google Play Games' achievements client (the service can't be reached here): the
// achievements are the stand-in's data file's; increment adds steps to them, up to the total,
// and prints one line a change.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient
{
	/** The service's achievements screen. */
	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.ACHIEVEMENTS" ) );
	}

	public Task<AnnotatedData<AchievementBuffer>> load( boolean a_forceReload )
	{
		// The reload flag is ignored here, where Play Games uses it to bypass its cached data.
		return Tasks.forResult( new AnnotatedData<>( new AchievementBuffer( PlayGamesData.Achievements() ) ) );
	}

	/** An unknown id changes nothing. */
	public void increment( String a_id, int a_steps )
	{
		for( Achievement l_achievement : PlayGamesData.Achievements() )
			if( l_achievement.getAchievementId().equals( a_id ) )
			{
				int l_old = l_achievement.getCurrentSteps();
				l_achievement.Increment( a_steps );
				System.out.println( "PlayGames increment " + a_id + " " + l_old + " -> " + l_achievement.getCurrentSteps() );
			}
	}
}
