// Stand-in for Google Play Games' players client (the service can't be reached here): the
// current player and the friends come from the stand-in's data file.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
	public Task<Player> getCurrentPlayer()
	{
		return Tasks.forResult( PlayGamesData.Player() );
	}

	/** The first page of friends, at most a_pageSize of them. */
	public Task<AnnotatedData<PlayerBuffer>> loadFriends( int a_pageSize, boolean a_forceReload )
	{
		// Ignores a_forceReload, which in Play Games clears cached data and refetches.
		java.util.List<Player> l_friends = PlayGamesData.Friends();
		return Tasks.forResult( new AnnotatedData<>( new PlayerBuffer( l_friends.subList( 0, Math.min( a_pageSize, l_friends.size() ) ) ) ) );
	}
}
