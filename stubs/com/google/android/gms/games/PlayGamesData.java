// Stand-in for the Google Play Games service's records (the service can't be reached here): the
// signed-in player, the friends and the achievements, read once from a small tab-separated file
// named by the system property "playgames.data" (default stubs/play-games.tsv). The service
// keeps them while the process lives, as the real one keeps them beyond the app's activity.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PlayGamesData
{
	private static Player s_player;
	private static final List<Player> s_friends = new ArrayList<>();
	private static final List<Achievement> s_achievements = new ArrayList<>();

	/** Lines: "player ID NAME", "friend ID NAME [ICON_URI]", "achievement ID NAME TYPE TOTAL CURRENT". */
	private static synchronized void Read()
	{
		if( s_player != null )
			return;
		List<String> l_lines;
		try
		{
			l_lines = Files.readAllLines( Paths.get( System.getProperty( "playgames.data", "stubs/play-games.tsv" ) ) );
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
		for( String l_line : l_lines )
		{
			String[] f = l_line.split( "\t" );
			if( f[0].equals( "player" ) )
				s_player = new Player( f[1], f[2], null );
			else if( f[0].equals( "friend" ) )
				s_friends.add( new Player( f[1], f[2], f.length > 3 ? f[3] : null ) );
			else if( f[0].equals( "achievement" ) )
				s_achievements.add( new Achievement( f[1], f[2], f[3].equals( "incremental" ) ? Achievement.TYPE_INCREMENTAL : 0,
					Integer.parseInt( f[4] ), Integer.parseInt( f[5] ) ) );
		}
	}

	public static Player Player()
	{
		Read();
		return s_player;
	}

	static List<Player> Friends()
	{
		Read();
		return s_friends;
	}

	/** The service's own records: increments change them. */
	static List<Achievement> Achievements()
	{
		Read();
		return s_achievements;
	}
}
