// Stand-in for Google Play Games' player list (the service can't be reached here).
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerBuffer implements Iterable<Player>
{
	private final List<Player> m_players;

	PlayerBuffer( List<Player> a_players )
	{
		m_players = new ArrayList<>( a_players );
	}

	@Override
	public Iterator<Player> iterator()
	{
		return m_players.iterator();
	}

	public void release()
	{
		m_players.clear();
	}
}
