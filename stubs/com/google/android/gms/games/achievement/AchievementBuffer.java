// Stand-in for Google Play Games' loaded achievements (the service can't be reached here): a
// copy of the service's achievements as they were when loaded.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer
{
	private final List<Achievement> m_achievements = new ArrayList<>();

	public AchievementBuffer( List<Achievement> a_achievements )
	{
		for( Achievement a : a_achievements )
			m_achievements.add( new Achievement( a.getAchievementId(), a.getName(), a.getType(), a.getTotalSteps(), a.getCurrentSteps() ) );
	}

	public int getCount()
	{
		return m_achievements.size();
	}

	public Achievement get( int a_index )
	{
		return m_achievements.get( a_index );
	}

	public void release()
	{
		m_achievements.clear();
	}
}
